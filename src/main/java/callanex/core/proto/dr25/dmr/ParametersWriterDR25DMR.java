/*
 * Writes a station's parameters to the radio over a line-based text session on TCP port 2323. The
 * public write indexes the parameter set by "SimpleClassName:ID" and hands the map to the private
 * write. That method logs in, then sends up to ten "channels" commands, one "gensets" command, up
 * to ten "roip" commands and finally "conf save". It expects a reply line containing "Ok" after
 * each command. A progress controller must be set first, because the loops report progress to it
 * and stop early when it says so. Frequency key prefixes are cached in fields on first match and
 * then reused by later lookups on the same instance.
 */
package callanex.core.proto.dr25.dmr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import callanex.core.ParametersWriter;
import callanex.core.ProgressController;
import callanex.core.StationParameter;
import callanex.core.parameters.RoIPSiteSettingsDR1000StationParameter;
import callanex.core.parameters.RxCcDR1000StationParameter;

/**
 * Запись параметров для рации
 * 
 */
public class ParametersWriterDR25DMR implements ParametersWriter {

    /**
     * Host name or address that is connected on port 2323; user and pwd are sent as the login and
     * password replies.
     */
    private final String addr;
    private final String user;
    private final String pwd;

    /**
     * Must be set before write: the public write throws IllegalStateException while it is null,
     * and the channel and RoIP loops poll isStopped on it.
     */
    private ProgressController progressController = null;
    @Override public void setProgressController(ProgressController progressController){ this.progressController = progressController; }
    
    public ParametersWriterDR25DMR(String addr, String user, String pwd) {
        this.addr = addr;
        this.user = user;
        this.pwd = pwd;
    }

    /**
     * Cached key prefixes for the frequency parameters, null until a lookup first finds a match;
     * once set they are kept for every later lookup and later write on this instance.
     */
    private String rxFreqKey = null, txFreqKey = null;

    /**
     * Tries three prefixes in a fixed order for index idx, caches the first one that hits and
     * returns its parameter; afterwards only the cached prefix is looked up. If none hits, the
     * cache stays null and the next index retries all three. Example: a map holding only
     * "VHFRxFrequencyDR25StationParameter:1" misses twice, hits on the third try and caches
     * "VHFRx…:"; index 2 is then looked up only as "VHFRxFrequencyDR25StationParameter:2".
     */
    private StationParameter getRxFrequency(Map<String, StationParameter> map, int idx) {
        // Определение класса параметра RxFrequency
        if (rxFreqKey == null) {
            StationParameter rxFrequency = map.get("UHFRxFrequencyDR1000StationParameter:" + idx);
            if (rxFrequency != null) {
                rxFreqKey = "UHFRxFrequencyDR1000StationParameter:";
                return rxFrequency;
            }
            rxFrequency = map.get("UHF0RxFrequencyDR25StationParameter:" + idx);
            if (rxFrequency != null) {
                rxFreqKey = "UHF0RxFrequencyDR25StationParameter:";
                return rxFrequency;
            }
            rxFrequency = map.get("VHFRxFrequencyDR25StationParameter:" + idx);
            if (rxFrequency != null) {
                rxFreqKey = "VHFRxFrequencyDR25StationParameter:";
                return rxFrequency;
            }
        }
        if (rxFreqKey == null)
            return null;
        return map.get(rxFreqKey + idx);
    }

    /**
     * Same search as getRxFrequency but with its own cache, so the receive and transmit
     * frequencies may resolve to different parameter families.
     */
    private StationParameter getTxFrequency(Map<String, StationParameter> map, int idx) {
        // Определение класса параметра TxFrequency
        if (txFreqKey == null) {
            StationParameter txFrequency = map.get("UHFTxFrequencyDR1000StationParameter:" + idx);
            if (txFrequency != null) {
                txFreqKey = "UHFTxFrequencyDR1000StationParameter:";
                return txFrequency;
            }
            txFrequency = map.get("UHF0TxFrequencyDR25StationParameter:" + idx);
            if (txFrequency != null) {
                txFreqKey = "UHF0TxFrequencyDR25StationParameter:";
                return txFrequency;
            }
            txFrequency = map.get("VHFTxFrequencyDR25StationParameter:" + idx);
            if (txFrequency != null) {
                txFreqKey = "VHFTxFrequencyDR25StationParameter:";
                return txFrequency;
            }
        }
        if (txFreqKey == null)
            return null;
        return map.get(txFreqKey + idx);
    }

    private void write(String path, Map<String, StationParameter> map
            ) throws IOException {
        int progress = 0;
        // try-with-resources closes the socket on every exit, including the early return when the
        // network parameters are incomplete and any thrown IOException.
        try (Socket tcpSoc = new Socket()) {
            byte[] rx = new byte[1024];
            final SocketAddress saddr = new InetSocketAddress(addr, 2323);
            // Connect gives up after 2000 ms; after that, each read blocks at most 5000 ms and a
            // timeout surfaces as an IOException that ends the write.
            tcpSoc.connect(saddr, 2000);
            tcpSoc.setSoTimeout(5000);
            final InputStream tcpIs = tcpSoc.getInputStream();
            final OutputStreamWriter osw = new OutputStreamWriter(tcpSoc.getOutputStream());
            // login:
            Arrays.fill(rx, (byte) 0);
            // The first read must return exactly 3 bytes; any other count, including -1 on a
            // closed stream, is treated as no response.
            int rxed = tcpIs.read(rx);
            if (rxed != 3) {
                throw new IOException("No response, please check connection.");
            }
            // A bare CRLF is sent to make the device show its login prompt.
            osw.write("\r\n");
            osw.flush();
            // Zeroing the buffer before each read matters because new String(rx) decodes all 1024
            // bytes; otherwise leftovers of an earlier, longer reply could satisfy the contains
            // checks.
            Arrays.fill(rx, (byte) 0);
            rxed = tcpIs.read(rx);
            String answ = new String(rx);
            if (!answ.contains("login:")) {
                throw new IOException("No response, please check connection.");
            }
            osw.write(user + "\r\n");
            osw.flush();
            Arrays.fill(rx, (byte) 0);
            rxed = tcpIs.read(rx);
            answ = new String(rx);
            // A login prompt returned right after the user name means the login was refused.
            if (answ.contains("login:")) {
                throw new IOException("Password incorrect!");
            }
            if (!answ.contains("pwd:")) {
                throw new IOException("No response, please check connection.");
            }
            osw.write(pwd + "\r\n");
            osw.flush();
            Arrays.fill(rx, (byte) 0);
            rxed = tcpIs.read(rx);
            answ = new String(rx);
            // A login prompt again after the password means the password was refused.
            if (answ.contains("login:")) {
                throw new IOException("Password incorrect!");
            }
            // Login succeeds only if the reply to the password contains "Ok".
            if (!answ.contains("Ok")) {
                throw new IOException("No response, please check connection.");
            }
            // configuration
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(tcpIs));
            // From here replies are read as lines through bufferedReader, which may buffer ahead,
            // so tcpIs must not be read directly again. A stop request skips the remaining
            // channels, but the gensets, roip and save steps still run.
            for (int i = 1; i <= 10 && !progressController.isStopped(); ++i) {
                final StationParameter rxFrequency = getRxFrequency(map, i);
                final StationParameter txFrequency = getTxFrequency(map, i);
                final StationParameter RxTone = map.get("RxToneDR1000StationParameter:" + i);
                final StationParameter TxTone = map.get("TxToneDR1000StationParameter:" + i);
                // The DR25DMR colour-code parameter wins when present; the DR1000 one is the
                // fallback.
                final StationParameter RxCc = map.getOrDefault("RxCcDR25DMRStationParameter:" + i, map.get("RxCcDR1000StationParameter:" + i));
                final StationParameter TxCc = map.getOrDefault("TxCcDR25DMRStationParameter:" + i, map.get("TxCcDR1000StationParameter:" + i));
                // DR1000 codes are sent as their list index (0 is Auto, n is code n-1).
                final int ccShift = (RxCc instanceof RxCcDR1000StationParameter) ? 0 : 1;
                final StationParameter TxPower = map.get("TxPowerHighMidLowStationParameter:" + i);
                final StationParameter ChannelMode = map.get("ChannelModeDR1000StationParameter:" + i);
                final StationParameter ChannelBW = map.get("ChannelBWStationParameter:" + i);
                final StationParameter RptrMode = map.get("ChannelRepeaterModeDR1000StationParameter:" + i);
                // A channel that lacks any one of these parameters is skipped whole: no command is
                // sent and no progress is added.
                if (rxFrequency == null ||
                        txFrequency == null ||
                        RxTone == null ||
                        TxTone == null ||
                        RxCc == null ||
                        TxCc == null ||
                        TxPower == null ||
                        ChannelMode == null ||
                        ChannelBW == null ||
                        RptrMode == null) {
                    continue;
                }
                // getValue must return an Integer for each of these casts; any other type throws
                // ClassCastException, which is not caught here.
                final int rxf = (int) rxFrequency.getValue();
                final int txf = (int) txFrequency.getValue();
                final int rpl = (int) RxTone.getValue();
                final int tpl = (int) TxTone.getValue();
                final int rcc = (int) RxCc.getValue();
                final int tcc = (int) TxCc.getValue();
                final int mode = (int) ChannelMode.getValue();
                final int pwr = (int) TxPower.getValue();
                final int rptr = (int) RptrMode.getValue();
                // The bandwidth flag is carried by the choice of key: true sends the receive
                // frequency as rxf, false as rxfn.
                final String rxf_n = (((Boolean) ChannelBW.getValue())) ? " rxf=" : " rxfn=";
                // Channels are sent zero-based (i = 1 gives ch=0). ccShift is chosen from RxCc's
                // class alone and added to both codes, so a DR25DMR code of value 3 goes out as
                // rcc=4, while a DR1000 value of 3 stays 3.
                String out = "channels" + "  ch=" + (i - 1) + " mode=" + mode + " rpl=" + rpl
                        + " tpl=" + tpl + " rcc=" + (rcc + ccShift) + " tcc=" + (tcc + ccShift)
                        + rxf_n + rxf + " txf=" + txf + " pwr=" + pwr + " rptr=" + rptr + " rdcs=0 tdcs=0" + "\r\n";
                osw.write(out);
                osw.flush();
                // Each command is answered with one line; a null line (connection closed) or a
                // line without "Ok" aborts the whole write.
                String line = bufferedReader.readLine();
                if (line == null || !line.contains("Ok")) {
                    throw new IOException("No response, please check connection.");
                }
                // Each written channel adds 10, so ten written channels reach 100 before gensets
                // is sent; skipped channels add nothing.
                progress += 10;
                progressController.updateProgress(progress);
                // A 200 ms pause follows each channel command; an interruption is only logged and
                // the loop goes on.
                try { Thread.sleep(200); } catch (InterruptedException ex) {
                    Logger.getLogger(ParametersWriterDR25DMR.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
            // All global settings are read from ID 1.
            final StationParameter DeviceName = map.get("DeviceNameDR1000StationParameter:1");
            final StationParameter IpAddr = map.get("IpAddrDR1000StationParameter:1");
            final StationParameter GwIpAddr = map.get("GwIpAddrDR1000StationParameter:1");
            final StationParameter Mask = map.get("MaskDR1000StationParameter:1");
            final StationParameter Dhcp = map.get("DhcpDR1000OnStationParameter:1");
            final StationParameter UserName = map.get("UserNameDR1000StationParameter:1");
            final StationParameter UserPwd = map.get("UserPwdDR1000StationParameter:1");
            final StationParameter voipRetr = map.get("VoIPRetransmissionStationParameter:1");
            final StationParameter sql = map.get("SQLLevel15StationParameter:1");
            final StationParameter w_ch = map.get("ChannelDR1000StationParameter:1");
            final StationParameter beaconTimeout = map.get("BeaconTimeoutStationParameter:1");
            final StationParameter beaconDuration = map.get("BeaconDurationStationParameter:1");
            // If any global setting is missing, the method returns before gensets, roip and "conf
            // save" are sent, although channel commands may already have been accepted.
            if (DeviceName == null ||
                    IpAddr == null ||
                    GwIpAddr == null ||
                    Mask == null ||
                    Dhcp == null ||
                    UserName == null ||
                    UserPwd == null ||
                    voipRetr == null ||
                    sql == null ||
                    w_ch == null ||
                    beaconTimeout == null ||
                    beaconDuration == null) {
                return;
            }
            // Addresses, credentials and device name are sent as the parameters' toString(), not
            // their getValue().
            final String d_addr = IpAddr.toString();
            final String d_gw = GwIpAddr.toString();
            final String d_mask = Mask.toString();
            final String d_login = UserName.toString();
            final String d_pwd = UserPwd.toString();
            final String d_dev_name = DeviceName.toString();
            final Boolean d_dhcp = (Boolean) Dhcp.getValue();
            final Integer d_voip_retr = (Integer) voipRetr.getValue();
            final Integer d_sql = (Integer) sql.getValue();
            final Integer d_w_ch = (Integer) w_ch.getValue();
            // dhcp is sent as 1 or 0. The beacon parameters are concatenated directly, so they
            // also go out as their toString().
            String out = "gensets" + "  addr=" + d_addr + " gw=" + d_gw + " mask=" + d_mask +
                    " login=" + d_login + " pwd=" + d_pwd + " dname=" + d_dev_name +
                    " dhcp=" + ((d_dhcp) ? "1" : "0") + " voip_retr=" + d_voip_retr + " sql=" + d_sql +
                    " w_ch=" + d_w_ch + " beacon_tmt=" + beaconTimeout + " beacon_dur=" + beaconDuration + "\r\n";
            osw.write(out);
            osw.flush();
            String line = bufferedReader.readLine();
            if (line == null || !line.contains("Ok")) {
                throw new IOException("No response, please check connection.");
            }
            // RoIP
            for (int i = 1; i <= 10 && !progressController.isStopped(); ++i) {
                final StationParameter sp = map.get("RoIPSiteSettingsDR1000StationParameter:" + i);
                if (sp != null && sp instanceof RoIPSiteSettingsDR1000StationParameter) {
                    final RoIPSiteSettingsDR1000StationParameter RoIP = (RoIPSiteSettingsDR1000StationParameter) sp;
                    final Integer d_mode = RoIP.getMode();
                    final String d_roip = RoIP.toString();
                    // sock carries the parameter's toString() and mode carries getMode().
                    out = "roip" + " num=" + i + " sock=" + d_roip + " mode=" + d_mode + "\r\n";
                    osw.write(out);
                    osw.flush();
                    line = bufferedReader.readLine();
                    if (line == null || !line.contains("Ok")) {
                        throw new IOException("No response, please check connection.");
                    }
                }
            }
            // save
            osw.write("conf save\r\n");
            osw.flush();
            // The "conf save" command is sent even after a stop request, and its reply must also
            // contain "Ok".
            line = bufferedReader.readLine();
            if (line == null || !line.contains("Ok")) {
                throw new IOException("No response, please check connection.");
            }
        }
    }

    /**
     * Requires a progress controller and resets progress to 0. It builds keys such as
     * "RxToneDR1000StationParameter:3" from the simple class name and getID(), and a later
     * parameter with the same key replaces an earlier one. Progress is set to 100 after any normal
     * return, including the early return for missing global settings, but not when an IOException
     * escapes.
     */
    @Override
    public void write(
            String path,
            Set<StationParameter> pl) throws IOException {
        if (progressController == null) throw new IllegalStateException("Внутренняя ошибка чтения");
        progressController.updateProgress(0);
        final Map<String, StationParameter> map = new HashMap<>();
        for (StationParameter param : pl) {
            map.put(param.getClass().getSimpleName() + ":" + param.getID(), param);
        }
        write(path, map);
        progressController.updateProgress(100);
    }
}
