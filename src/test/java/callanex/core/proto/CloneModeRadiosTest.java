package callanex.core.proto;

import static callanex.RadioTestSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import callanex.core.ExchangeProtocol;
import radiostubs.CloneRadio;

/**
 * Each clone-mode model: values typed into the tabs, written through the program's writer to the
 * stand-in, come back through its reader into freshly built tabs.
 */
public class CloneModeRadiosTest {

    /**
     * Kept in fields so that tearDown can release them after each test, including one that fails.
     */
    private Process socat;
    private ExchangeProtocol protocol;

    private ExchangeProtocol connect(String id, String standInModel, File image) throws Exception {
        String near = "/tmp/ttyCloneTest" + id, far = near + ".radio";
        socat = ptyPair(near, far);
        FileInputStream in = new FileInputStream(far);
        FileOutputStream out = new FileOutputStream(far);
        // Exceptions from serve are swallowed on its daemon thread, because the line is closed
        // when the test ends.
        serveInBackground(() -> new CloneRadio(standInModel, in, out, image).serve());
        protocol = open(id);
        // The port is set directly, without waiting for the protocol to list it, since the link
        // already exists.
        protocol.setExchangePort(near);
        return protocol;
    }

    private void roundTrip(String id, String[][] values) throws Exception {
        callanex.RadioTestSupport.roundTrip(connect(id, id, null), id, null, values);
    }

    @After
    public void tearDown() {
        if (protocol != null) protocol.deInit();
        if (socat != null) socat.destroy();
    }

    @Test
    public void a23n() throws Exception {
        // "#n" picks entry n of the parameter's suggestion list; any other value is typed in as
        // text.
        roundTrip("A23N", new String[][]{
            {"UHFRxFrequencyStationParameter:3", "446,00625"}, {"UHFTxFrequencyStationParameter:3", "446,0125"},
            {"RxToneDCSStationParameter:3", "#5"}, {"TxToneDCSStationParameter:3", "#9"},
            {"ChannelBWStationParameter:3", "#1"}, {"TxPowerHighLowStationParameter:3", "#1"},
            {"BusyLockStationParameter:16", "#1"}, {"ChannelScanOnOffStationParameter:16", "#1"},
            {"BeepStationParameter:1", "#1"}, {"VOXLevelStationParameter:1", "7"}, {"AlarmLanguageStationParameter:1", "#1"}});
    }

    @Test
    public void a23nv() throws Exception {
        roundTrip("A23NV", new String[][]{
            {"VHFRxFrequencyF140T174StationParameter:2", "145,5"}, {"VHFTxFrequencyF140T174StationParameter:2", "150,025"},
            {"TxToneDCSStationParameter:2", "#20"}, {"FMReturnStationParameter:1", "#1"}, {"VOXDelayStationParameter:1", "#2"}});
    }

    @Test
    public void a53() throws Exception {
        roundTrip("A53", new String[][]{
            {"UHFRxFrequencyStationParameter:16", "470,5"}, {"UHFTxFrequencyStationParameter:16", "470,5"},
            {"BusyLockQTDQTStationParameter:16", "#2"}, {"CompandOnOffStationParameter:1", "#1"},
            {"VOXLevelExtendedStationParameter:1", "12"}, {"KeyFuncArgutA53StationParameter:1", "#2"},
            {"CallToneArgutA53StationParameter:1", "#3"}});
    }

    @Test
    public void g44() throws Exception {
        roundTrip("G44", new String[][]{
            {"UHFRxFrequencyStationParameter:1", "433,1"}, {"UHFTxFrequencyStationParameter:1", "433,1"},
            {"ChannelScanOnOffStationParameter:4", "#1"}, {"VOXLevelZTV68StationParameter:1", "4"},
            {"VoiceOnOffStationParameter:1", "#1"}, {"KeyFuncArgutZTV68StationParameter:1", "#2"}});
    }

    @Test
    public void a24n() throws Exception {
        roundTrip("A24N", new String[][]{
            {"UHFRxFrequencyStationParameter:128", "460,0125"}, {"UHFTxFrequencyStationParameter:128", "460,0125"},
            {"RxToneDCSStationParameter:128", "#0"}, {"TxToneDCSStationParameter:128", "#0"},
            {"RxToneDCSStationParameter:2", "#7"}, {"BusyLockStationParameter:2", "#1"},
            {"PriorityChannelX679StationParameter:1", "128"}, {"SelectedChannelStationParameter:1", "128"},
            {"ScanModeX679StationParameter:1", "#2"}, {"APOStationParameter:1", "#1"}});
    }

    @Test
    public void a44() throws Exception {
        roundTrip("A44", new String[][]{
            {"UHFRxFrequencyStationParameter:192", "440,5"}, {"UHFTxFrequencyStationParameter:192", "440,5"},
            {"TxPowerHighMidLowStationParameter:7", "#1"}, {"BusyLockStationParameter:7", "#1"},
            {"LEDStationParameter:1", "#2"}, {"KeyLockStationParameter:1", "#1"}, {"CallToneArgutA44StationParameter:1", "#4"},
            {"BeepStationParameter:1", "#0"}});
    }

    /**
     * A progress window whose cancel button is pressed once progress reaches the given value.
     */
    private static Progress cancelAt(int percent) {
        // Progress records the last percentage reported, so the cancel state turns true at the
        // first report at or above the given value.
        return new Progress() {
            @Override
            public boolean isStopped() {
                return last >= percent;
            }
        };
    }

    @Test
    public void cancelledReadsEndQuietly() throws Exception {
        // Each model's read is cancelled at 5%; reaching tearDown without an exception is the
        // check.
        for (String id : new String[]{"A44", "A53", "A23N"}) {
            callanex.core.ParametersReader r = connect(id, id, null).getParametersReader(null);
            r.setProgressController(cancelAt(5));
            r.read(null, callanex.core.ParametersHashSet.getInstance());
            tearDown();
        }
    }

    @Test
    public void cancelledWritesStopBeforeTheSettingsBlocks() throws Exception {
        String[][] settingsAt = {{"A44", "fc0"}, {"A53", "170"}, {"A23NV", "170"}};
        for (String[] model : settingsAt) {
            File image = File.createTempFile("radio", ".img");
            // The 64 KiB image is filled with 0xFF, so any byte the write never reached stays
            // 0xFF.
            byte[] blank = new byte[0x10000];
            java.util.Arrays.fill(blank, (byte) 0xFF);
            Files.write(image.toPath(), blank);
            callanex.core.ParametersWriter w = connect(model[0], model[0], image).getParametersWriter(null);
            // The write is cancelled at 21%, before it reaches the settings blocks.
            w.setProgressController(cancelAt(21));
            w.write(null, callanex.core.ParametersHashSet.getInstance());
            tearDown();
            // The 16 bytes starting at the settings address must still match the blank image; for
            // A44 that is 4032 to 4047.
            int at = Integer.parseInt(model[1], 16);
            byte[] memory = Files.readAllBytes(image.toPath());
            assertArrayEquals(model[0], java.util.Arrays.copyOfRange(blank, at, at + 16), java.util.Arrays.copyOfRange(memory, at, at + 16));
            image.delete();
        }
    }

    @Test
    public void wrongModelEndsInAnError() throws Exception {
        ExchangeProtocol p = connect("A23N", "G44", null);
        try {
            // The read must throw an IOException; the assertNotNull only marks that the catch was
            // reached.
            read(p, null);
            fail("a G44 answering an A23N read was accepted");
        } catch (java.io.IOException ex) {
            assertNotNull(ex);
        }
    }
}
