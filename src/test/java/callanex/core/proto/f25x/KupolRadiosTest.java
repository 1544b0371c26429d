package callanex.core.proto.f25x;

import static callanex.RadioTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.After;
import org.junit.Test;

import callanex.core.ExchangeProtocol;
import radiostubs.KupolRadio;

/**
 * F25H and F24K: choosing the port makes the radio tell its model, which picks the tabs; values
 * written to the stand-in come back through the reader into fresh tabs.
 */
public class KupolRadiosTest {

    private Process socat;
    private ExchangeProtocol protocol;

    private ExchangeProtocol connect(String model, boolean radioOn) throws Exception {
        // Listed among the ports, as F2x opens only listed ones.
        String near = "/dev/ttyUSB6" + ("F25H".equals(model) ? 1 : 2), far = "/tmp/ttyKupolTest" + model;
        socat = ptyPair(near, far);
        if (radioOn) {
            FileInputStream in = new FileInputStream(far);
            FileOutputStream out = new FileOutputStream(far);
            serveInBackground(() -> new KupolRadio(model, in, out).serve());
        }
        protocol = open("F25H".equals(model) ? "F24K" : "F25H");
        choosePort(protocol, near);
        // As a user would, let the keep-alive loop see the radio before pressing Read or Write.
        Thread.sleep(2500);
        return protocol;
    }

    private void roundTrip(String model, String[][] values) throws Exception {
        ExchangeProtocol p = connect(model, true);
        // The model the radio reports, not the one chosen, names the radio and its tabs.
        assertEquals("F25H".equals(model) ? "RK-201" : "RK-301", p.getRadioName());
        String tag = tag(p.getStationConfiguration());
        rebuild(p, model);
        callanex.RadioTestSupport.roundTrip(p, model, tag, values);
    }

    @After
    public void tearDown() {
        if (protocol != null) protocol.deInit();
        if (socat != null) socat.destroy();
    }

    @Test
    public void f25hMobileAllChannels() throws Exception {
        roundTrip("F25H", new String[][]{
            {"ChannelNameStationParameter:1", "ДОЗОР-01"}, {"VHFRxFrequencyStationParameter:1", "146,5 МГц"},
            {"ChannelNameStationParameter:96", "КАНАЛ-96"}, {"VHFRxFrequencyStationParameter:96", "172,5 МГц"},
            {"VHFTxFrequencyStationParameter:96", "147,0125 МГц"}, {"TxPowerStationParameter:96", "#2"},
            {"ChannelOnStationParameter:96", "#1"}, {"ChannelBWStationParameter:85", "#1"},
            {"RxToneStationParameter:90", "#4"}, {"ChannelScanListStationParameter:90", "#3"},
            {"KeyFunc03MobileStationParameter:1", "#4"}, {"KeyToneStationParameter:1", "1450"},
            {"ScanPriorityChannelStationParameter:1", "96"}, {"ScanModeStationParameter:1", "#2"}});
    }

    @Test
    public void f24kHandheld() throws Exception {
        roundTrip("F24K", new String[][]{
            {"VHFRxFrequencyF140T174StationParameter:1", "150,025"}, {"VHFTxFrequencyF140T174StationParameter:16", "173,9875"},
            {"RxToneStationParameter:16", "#7"}, {"ChannelOnStationParameter:16", "#1"}, {"BusyLockStationParameter:2", "#1"},
            {"ChannelBWStationParameter:2", "#1"}, {"TxPowerStationParameter:3", "#1"}, {"ChannelSQLLevelStationParameter:3", "#5"},
            {"KeyFunc02HandheldStationParameter:1", "#7"}, {"KeyToneStationParameter:1", "1000"},
            {"KeyToneDurationStationParameter:1", "#4"}, {"EnergySaveStationParameter:1", "#1"}});
    }

    @Test
    public void readWithTheRadioSilentEndsInAnError() throws Exception {
        ExchangeProtocol p = connect("F25H", false);
        // An unknown model clears the remembered one: no picture, and no error.
        p.getNewStationConfiguration("F99");
        assertNull(p.getImage());
        rebuild(p, "F25H");
        try {
            read(p, "VHFMobileRadio");
            fail("a read with no radio on the line succeeded");
        } catch (IOException ex) {
            assertEquals("Ошибка входа в режим программирования!", ex.getMessage());
        }
    }
}
