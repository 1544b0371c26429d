package callanex.core.proto.dr25;

import static callanex.RadioTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

import callanex.core.ExchangeProtocol;
import callanex.core.parameters.RoIPSiteSettingsDR1000StationParameter;
import radiostubs.DR25Radio;

/**
 * The DR-25 radios over TCP: the connection window pointed at the stand-in on this machine,
 * channels, general settings and RoIP sites written, then read back into fresh tabs.
 */
public class DR25RadiosTest {

    private DR25Radio radio;
    private ExchangeProtocol protocol;

    private static void fields(Container c, List<JTextField> out) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextField) {
                out.add((JTextField) child);
            } else if (child instanceof Container) {
                fields((Container) child, out);
            }
        }
    }

    /**
     * Types address, login and password into the protocol's connection settings window.
     */
    private ExchangeProtocol connect(String id, String band, String pwd) throws Exception {
        radio = new DR25Radio(band, "admin", "secret", 2323);
        serveInBackground(radio::serve);
        protocol = open(id);
        onEdt(() -> {
            List<JTextField> f = new ArrayList<>();
            fields(protocol.getAdditionalSettingsFrame().getContentPane(), f);
            f.get(0).setText("127.0.0.1");
            f.get(1).setText("admin");
            f.get(2).setText(pwd);
            ((RoIPSiteSettingsDR1000StationParameter) param("RoIPSiteSettingsDR1000StationParameter:3")).setAddrValue("192.168.1.50:5060");
            ((RoIPSiteSettingsDR1000StationParameter) param("RoIPSiteSettingsDR1000StationParameter:3")).setModeValue("1");
        });
        return protocol;
    }

    private void roundTrip(String id, String band, String rx, String tx, String cc) throws Exception {
        ExchangeProtocol p = connect(id, band, "secret");
        callanex.RadioTestSupport.roundTrip(p, id, null, new String[][]{
            {rx + ":8", "#1001"}, {tx + ":8", "#1201"}, {cc + ":8", "#5"}, {"ChannelModeDR1000StationParameter:8", "#2"},
            {"ChannelBWStationParameter:8", "#1"}, {"ChannelRepeaterModeDR1000StationParameter:8", "#2"},
            {"TxToneDR1000StationParameter:2", "#9"}, {"ChannelDR1000StationParameter:1", "#5"},
            {"DeviceNameDR1000StationParameter:1", "DR25-TEST"}, {"SQLLevel15StationParameter:1", "#12"},
            {"BeaconTimeoutStationParameter:1", "#4"}});
        RoIPSiteSettingsDR1000StationParameter site = (RoIPSiteSettingsDR1000StationParameter) param("RoIPSiteSettingsDR1000StationParameter:3");
        assertEquals("192.168.1.50:5060", site.toString());
        assertEquals(1, (int) site.getMode());
        assertEquals("DR25-000123", param("SerialDR1000StationParameter:1").toString());
    }

    @After
    public void tearDown() throws IOException {
        if (protocol != null) protocol.deInit();
        if (radio != null) radio.close();
    }

    @Test
    public void dr25() throws Exception {
        roundTrip("DR25", "UHF", "UHFRxFrequencyDR1000StationParameter", "UHFTxFrequencyDR1000StationParameter", "RxCcDR1000StationParameter");
    }

    @Test
    public void dr25Dmr() throws Exception {
        roundTrip("DR25-DMR", "UHF", "UHFRxFrequencyDR1000StationParameter", "UHFTxFrequencyDR1000StationParameter", "RxCcDR25DMRStationParameter");
    }

    @Test
    public void dr25DmrU0() throws Exception {
        roundTrip("DR25-DMRU0", "U0", "UHF0RxFrequencyDR25StationParameter", "UHF0TxFrequencyDR25StationParameter", "TxCcDR25DMRStationParameter");
    }

    @Test
    public void dr25DmrV() throws Exception {
        roundTrip("DR25-DMRV", "VHF", "VHFRxFrequencyDR25StationParameter", "VHFTxFrequencyDR25StationParameter", "RxCcDR25DMRStationParameter");
    }

    @Test
    public void aDeviceThatHangsUpDuringTheChannelsIsNotAnswering() throws Exception {
        ExchangeProtocol p = connect("DR25-DMR", "UHF", "secret");
        radio.close();
        // In its place, once the port is free, a device that logs the user in and hangs up at the
        // first channel command.
        ServerSocket device = new ServerSocket();
        for (int tries = 20; !device.isBound(); tries--) {
            try {
                device.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 2323));
            } catch (BindException ex) {
                if (tries == 0) throw ex;
                Thread.sleep(100);
            }
        }
        serveInBackground(() -> {
            try (ServerSocket s = device; Socket c = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream()));
                for (String prompt : new String[]{"\u00ff\u00fb\u0001", "login:", "pwd:", "Ok\r\n"}) {
                    c.getOutputStream().write(prompt.getBytes(StandardCharsets.ISO_8859_1));
                    in.readLine();
                }
            }
        });
        try {
            write(p, null);
            fail("a write to a device that hung up succeeded");
        } catch (IOException ex) {
            assertEquals("No response, please check connection.", ex.getMessage());
        }
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        ExchangeProtocol p = connect("DR25-DMR", "UHF", "wrong");
        try {
            read(p, null);
            fail("a wrong password was accepted");
        } catch (IOException ex) {
            assertEquals("Password incorrect!", ex.getMessage());
        }
    }
}
