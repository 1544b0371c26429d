/*
 * Reads a radio station's settings over a line-based TCP session on port 2323 and copies them into
 * matching StationParameter objects. The public read indexes the given parameters by simple class
 * name plus ":" plus ID, then the private read logs in and sends four commands in a fixed order:
 * channels dump, gensets dump, roip dump and lic serial. Each reply line is split into KEY:value
 * fields, and handleChannelString, handleGensetsString or handleRoIPString set the matching
 * parameters. A ProgressController must be set first; it receives progress and can stop the
 * session between commands. The frequency key prefixes found by getRxFrequency and getTxFrequency
 * stay cached on the instance across reads.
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
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import callanex.core.ParametersReader;
import callanex.core.ProgressController;
import callanex.core.StationParameter;
import callanex.core.parameters.RoIPSiteSettingsDR1000StationParameter;
import callanex.core.parameters.RxCcDR1000StationParameter;
import callanex.utils.FrequencyParser;

public class ParametersReaderDR25DMR implements ParametersReader {
    private final String addr, user, pwd;
    private ProgressController progressController = null;

    /**
     * Holds one channel line's numeric fields; -1 means the key was absent from the line, so that
     * setting is left unchanged.
     */
    private class ChannelParams {

        public int ch = -1, on = -1, rxf = -1, txf = -1, rdcs = -1, rpl = -1, rcc = -1, tdcs = -1, tpl = -1, tcc = -1, pw = -1, nw = -1, mode = -1, rptr = -1;
    }

    /**
     * The user and password are sent to the device as plain text lines during login; addr is the
     * host that is contacted on port 2323.
     */
    public ParametersReaderDR25DMR(String addr, String user, String pwd) {
        this.addr = addr;
        this.user = user;
        this.pwd = pwd;
    }

    @Override
    public void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }

    /**
     * Cached parameter-name prefixes for frequencies. Each is set by the first lookup that finds a
     * match and then kept for the life of the instance, so later reads on this instance use the
     * same parameter family.
     */
    private String rxFreqKey = null, txFreqKey = null;

    /**
     * Tries three prefixes in order (UHF DR1000, UHF0 DR25, VHF DR25); the first hit fixes the
     * prefix. Example: if the set holds VHFRxFrequencyDR25StationParameter:3, a call with idx 3
     * caches that prefix and a later idx 4 looks up VHFRxFrequencyDR25StationParameter:4 directly.
     * If nothing matches, it returns null and tries all three again on the next call.
     */
    private StationParameter getRxFrequency(Map<String, StationParameter> map, int idx) {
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
        if (rxFreqKey == null) {
            return null;
        }
        return map.get(rxFreqKey + idx);
    }

    /**
     * Same search as getRxFrequency for the transmit frequency; its cache is separate, so receive
     * and transmit may settle on different families.
     */
    private StationParameter getTxFrequency(Map<String, StationParameter> map, int idx) {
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
        if (txFreqKey == null) {
            return null;
        }
        return map.get(txFreqKey + idx);
    }

    /**
     * Parses one roip dump line, such as ROIP:2,PORT:5000,MODE:1, into the RoIP settings parameter
     * whose ID equals the ROIP value.
     */
    private void handleRoIPString(String ch, Map<String, StationParameter> map) {
        String d_roip = null, d_addr = null, d_port = null, d_mode = null;

        // Spaces and tabs are removed first so that "ADDR: x" and "ADDR:x" parse alike.
        ch = ch.replaceAll(" ", "");
        ch = ch.replaceAll("\t", "");
        String params[] = ch.split(",");
        for (String s : params) {
            String p[] = s.split(":");
            // A pair that does not split into exactly two parts is skipped: a value that itself
            // holds a colon is dropped, and so is an empty value, because split drops the trailing
            // empty string and leaves one part.
            if (p.length != 2) {
                continue;
            }
            switch (p[0]) {
                case "ADDR":
                    d_addr = p[1];
                    break;
                case "PORT":
                    d_port = p[1];
                    break;
                case "MODE":
                    d_mode = p[1];
                    break;
                case "ROIP":
                    d_roip = p[1];
                    break;
            }
        }

        // Without a ROIP field there is no site to update, so the line is ignored. This includes
        // the echoed command line.
        if (d_roip == null) {
            return;
        }
        // The device numbers RoIP sites 1..10, as the writer sends them.
        int roip_num = Integer.parseInt(d_roip);
        // A non-numeric ROIP value throws NumberFormatException, which the public read turns into
        // an IOException.
        StationParameter sp = map.get("RoIPSiteSettingsDR1000StationParameter:" + roip_num);
        // The instanceof test is also false for null, so a site number with no matching parameter
        // is skipped.
        if (!(sp instanceof RoIPSiteSettingsDR1000StationParameter)) {
            return;
        }

        RoIPSiteSettingsDR1000StationParameter ssettings = (RoIPSiteSettingsDR1000StationParameter) sp;
        if (d_addr != null) {
            // Address and port are stored together as one addr:port string.
            ssettings.setAddrValue(d_addr + ":" + d_port);
        }
        if (d_mode != null) {
            ssettings.setModeValue(d_mode);
        }

    }

    /**
     * Applies one gensets dump line to the system-wide parameters. Only the keys present in the
     * line are set, so a later line can override an earlier one for the same key.
     */
    private void handleGensetsString(String ch, Map<String, StationParameter> map) {
        String d_addr = null, d_gw = null, d_mask = null, d_login = null, d_pwd = null, d_dev_name = null, d_dhcp = null, d_voip_retr = null, d_sql = null,
                d_beac_tmt = null, d_beac_dur = null;

        ch = ch.replaceAll(" ", "");
        ch = ch.replaceAll("\t", "");
        String params[] = ch.split(",");
        for (String s : params) {
            // A value containing a colon, for example a password, fails the two-part test and is
            // not applied.
            String p[] = s.split(":");
            if (p.length != 2) {
                continue;
            }
            switch (p[0]) {
                case "ADDR":
                    d_addr = p[1];
                    break;
                case "GW":
                    d_gw = p[1];
                    break;
                case "MASK":
                    d_mask = p[1];
                    break;
                case "DHCP":
                    d_dhcp = p[1];
                    break;
                case "LOGIN":
                    d_login = p[1];
                    break;
                case "PWD":
                    d_pwd = p[1];
                    break;
                case "DEVICE_NAME":
                    d_dev_name = p[1];
                    break;
                case "VOIP_RETR":
                    d_voip_retr = p[1];
                    break;
                case "SQL":
                    d_sql = p[1];
                    break;
                case "ROAM_BEAC_TMT":
                    d_beac_tmt = p[1];
                    break;
                case "ROAM_BEAC_DUR":
                    d_beac_dur = p[1];
                    break;

            }
        }

        // Every system parameter is looked up with ID 1, since each exists once per station.
        StationParameter DeviceName = map.get("DeviceNameDR1000StationParameter:1");
        StationParameter IpAddr = map.get("IpAddrDR1000StationParameter:1");
        StationParameter GwIpAddr = map.get("GwIpAddrDR1000StationParameter:1");
        StationParameter Mask = map.get("MaskDR1000StationParameter:1");
        StationParameter Dhcp = map.get("DhcpDR1000OnStationParameter:1");
        StationParameter UserName = map.get("UserNameDR1000StationParameter:1");
        StationParameter UserPwd = map.get("UserPwdDR1000StationParameter:1");
        StationParameter voipRetr = map.get("VoIPRetransmissionStationParameter:1");
        StationParameter sql = map.get("SQLLevel15StationParameter:1");
        StationParameter beaconTimeout = map.get("BeaconTimeoutStationParameter:1");
        StationParameter beaconDuration = map.get("BeaconDurationStationParameter:1");


        // Each value is stored only when both the parameter and the field exist, and it is passed
        // on as the raw string.
        if (DeviceName != null && d_dev_name != null) {
            DeviceName.setValue(d_dev_name);
        }
        if (IpAddr != null && d_addr != null) {
            IpAddr.setValue(d_addr);
        }
        if (GwIpAddr != null && d_gw != null) {
            GwIpAddr.setValue(d_gw);
        }
        if (Mask != null && d_mask != null) {
            Mask.setValue(d_mask);
        }

        if (Dhcp != null && d_dhcp != null) {
            Dhcp.setValue(d_dhcp);
        }
        if (UserName != null && d_login != null) {
            UserName.setValue(d_login);
        }
        if (UserPwd != null && d_pwd != null) {
            UserPwd.setValue(d_pwd);
        }

        if (voipRetr != null && d_voip_retr != null) {
            voipRetr.setValue(d_voip_retr);
        }

        if (sql != null && d_sql != null) {
            sql.setValue(d_sql);
        }

        if (beaconTimeout != null && d_beac_tmt != null) {
            beaconTimeout.setValue(d_beac_tmt);
        }

        if (beaconDuration != null && d_beac_dur != null) {
            beaconDuration.setValue(d_beac_dur);
        }
        // Every handled line adds a 200 ms pause, so a dump of 20 lines takes at least 4 seconds.
        // An interrupt is only logged and the read goes on.
        try {
            Thread.sleep(200);
        } catch (InterruptedException ex) {
            Logger.getLogger(ParametersReaderDR25DMR.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Parses one channels dump line of KEY:value pairs into the parameters for that channel. A
     * non-numeric value throws NumberFormatException, which aborts the whole read.
     */
    private void handleChannelString(String ch, Map<String, StationParameter> map) {
        ChannelParams chp = new ChannelParams();
        ch = ch.replaceAll(" ", "");
        ch = ch.replaceAll("\t", "");
        String params[] = ch.split(",");
        for (String s : params) {
            String p[] = s.split(":");
            if (p.length != 2) {
                continue;
            }
            switch (p[0]) {
                case "CH":
                    chp.ch = Integer.parseInt(p[1]);
                    break;
                case "ON":
                    chp.on = Integer.parseInt(p[1]);
                    break;
                case "RXF":
                    chp.rxf = Integer.parseInt(p[1]);
                    break;
                case "TXF":
                    chp.txf = Integer.parseInt(p[1]);
                    break;
                case "RDCS":
                    chp.rdcs = Integer.parseInt(p[1]);
                    break;
                case "RPL":
                    chp.rpl = Integer.parseInt(p[1]);
                    break;
                case "RCC":
                    chp.rcc = Integer.parseInt(p[1]);
                    break;
                case "TDCS":
                    chp.tdcs = Integer.parseInt(p[1]);
                    break;
                case "TPL":
                    chp.tpl = Integer.parseInt(p[1]);
                    break;
                case "TCC":
                    chp.tcc = Integer.parseInt(p[1]);
                    break;
                case "PW":
                    chp.pw = Integer.parseInt(p[1]);
                    break;
                case "NW":
                    chp.nw = Integer.parseInt(p[1]);
                    break;
                case "MODE":
                    chp.mode = Integer.parseInt(p[1]);
                    break;
                case "RPTR":
                    chp.rptr = Integer.parseInt(p[1]);
                    break;
            }
        }

        // Lines without a CH field, such as the echoed command, change nothing.
        if (chp.ch == -1) {
            return;
        }
        chp.ch++; // parameter IDs are one above the channel number reported by the device
        StationParameter rxFrequency = getRxFrequency(map, chp.ch);
        StationParameter txFrequency = getTxFrequency(map, chp.ch);
        StationParameter RxTone = map.get("RxToneDR1000StationParameter:" + chp.ch);
        StationParameter TxTone = map.get("TxToneDR1000StationParameter:" + chp.ch);
        // The DR25 DMR colour-code parameter is preferred; the DR1000 one is only used when the
        // DR25 one is absent.
        StationParameter RxCc = map.getOrDefault("RxCcDR25DMRStationParameter:" + chp.ch, map.get("RxCcDR1000StationParameter:" + chp.ch));
        StationParameter TxCc = map.getOrDefault("TxCcDR25DMRStationParameter:" + chp.ch, map.get("TxCcDR1000StationParameter:" + chp.ch));
        // Wire code n: DMR colour code n-1; DR1000 list index n (0 is Auto, n is code n-1).
        int ccShift = (RxCc instanceof RxCcDR1000StationParameter) ? 0 : 1;
        // Example of the colour-code shift above: RCC:3 stores "2" in a DR25 DMR parameter but "3"
        // in a DR1000 parameter.
        StationParameter TxPower = map.get("TxPowerHighMidLowStationParameter:" + chp.ch);
        StationParameter ChannelMode = map.get("ChannelModeDR1000StationParameter:" + chp.ch);
        StationParameter ChannelBW = map.get("ChannelBWStationParameter:" + chp.ch);
        StationParameter RptrMode = map.get("ChannelRepeaterModeDR1000StationParameter:" + chp.ch);

        if (chp.rxf != -1 && rxFrequency != null) {
            // RXF is an int count of hertz converted to a MHz string by FrequencyParser. A value
            // above Integer.MAX_VALUE would already have failed in parseInt.
            rxFrequency.setValue(FrequencyParser.hzToFormat(FrequencyParser.MHZ, chp.rxf));
        }
        if (chp.txf != -1 && txFrequency != null) {
            txFrequency.setValue(FrequencyParser.hzToFormat(FrequencyParser.MHZ, chp.txf));
        }
        if (chp.rpl != -1 && RxTone != null) {
            RxTone.setValue(Integer.toString(chp.rpl));
        }
        if (chp.rcc != -1 && RxCc != null) {
            RxCc.setValue(Integer.toString(chp.rcc - ccShift));
        }

        if (chp.tpl != -1 && TxTone != null) {
            TxTone.setValue(Integer.toString(chp.tpl));
        }
        if (chp.tcc != -1 && TxCc != null) {
            TxCc.setValue(Integer.toString(chp.tcc - ccShift));
        }
        if (chp.pw != -1 && TxPower != null) {
            TxPower.setValue(Integer.toString(chp.pw));
        }
        if (chp.nw != -1 && ChannelBW != null) {
            // NW is inverted for the bandwidth parameter: NW:0 stores "1" and any other value
            // stores "0".
            ChannelBW.setValue(Integer.toString(chp.nw == 0 ? 1 : 0));
        }
        if (chp.mode != -1 && ChannelMode != null) {
            ChannelMode.setValue(Integer.toString(chp.mode));
        }
        if (chp.rptr != -1 && RptrMode != null) {
            RptrMode.setValue(Integer.toString(chp.rptr));
        }

        try {
            Thread.sleep(200);
        } catch (InterruptedException ex) {
            Logger.getLogger(ParametersReaderDR25DMR.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Drives the whole session. Each stage must see its expected prompt or end marker before the
     * next command is sent.
     */
    private void read(String path, Map<String, StationParameter> map) throws IOException {
        int progress = 0;
        byte rx[] = new byte[1024];
        String answ;

        // Try-with-resources closes the socket on every exit, including an early return after a
        // stop and any exception.
        try (Socket tcpSoc = new Socket()) {
            SocketAddress saddr = new InetSocketAddress(addr, 2323);
            tcpSoc.connect(saddr, 2000);
            // Reads that wait more than 1000 ms throw SocketTimeoutException. The dump loops catch
            // it and keep waiting, while the login reads and the serial read let it escape.
            tcpSoc.setSoTimeout(1000);
            InputStream tcpIs = tcpSoc.getInputStream();
            OutputStreamWriter osw = new OutputStreamWriter(tcpSoc.getOutputStream());

            // The buffer is zeroed before each raw read so that text left from an earlier reply
            // cannot satisfy a later contains check.
            Arrays.fill(rx, (byte) 0);
            int rxed = tcpIs.read(rx);
            // The greeting must be exactly 3 bytes; any other count, including -1 at end of
            // stream, aborts the read.
            if (rxed != 3) {
                throw new IOException("No response, please check connection.");
            }

            // An empty line is sent to get the login prompt.
            osw.write("\r\n");
            osw.flush();

            Arrays.fill(rx, (byte) 0);
            rxed = tcpIs.read(rx);
            // The whole 1024-byte buffer is decoded with the platform charset; the zero fill after
            // the reply cannot match the prompts searched for.
            answ = new String(rx);
            if (!answ.contains("login:")) {
                throw new IOException("No response, please check connection.");
            }

            osw.write(user + "\r\n");
            osw.flush();
            Arrays.fill(rx, (byte) 0);
            rxed = tcpIs.read(rx);
            answ = new String(rx);
            // Getting the login prompt again right after the user name is also treated as a
            // refused login.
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
            // The login counts as successful only when the reply holds "Ok".
            if (!answ.contains("Ok")) {
                throw new IOException("No response, please check connection.");
            }

            /**
             * Get channel parameters
             */
            osw.write("channels dump\r\n");
            osw.flush();
            // A single reader wraps the stream for all later stages. Lines it has buffered ahead
            // are then still read by the next stage rather than lost.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(tcpIs));
            // The loop ends on the channels:Ok marker, on a stop request or on an exception.
            // Timeouts are swallowed, so a silent device keeps it waiting until stopped.
            while (tcpSoc.isConnected() && !progressController.isStopped()) {
                try {
                    String line = bufferedReader.readLine();
                    // A null line means the device closed the stream.
                    if (line == null) {
                        throw new IOException("No response, please check connection.");
                    }
                    // Progress rises 10 per line and is capped at 99, so after ten lines it stays
                    // at 99 until the public read sets 100.
                    progress = Math.min(progress + 10, 99);
                    progressController.updateProgress(progress);
                    if (line.contains("channels:Ok")) {
                        break;
                    }
                    if (line.contains("WORK_CH:")) {
                        // The current channel, as the writer sends it in w_ch: 0 is channel 1.
                        StationParameter workCh = map.get("ChannelDR1000StationParameter:1");
                        if (workCh != null) {
                            // All digits in the line are joined into one index: WORK_CH:5 picks
                            // getSuggest()[5]. An index outside the suggestion array throws and
                            // fails the read.
                            workCh.setValue(workCh.getSuggest()[Integer.parseInt(line.replaceAll("[^0-9]", ""))]);
                        }
                    } else {
                        // Every other line goes to the channel parser, which ignores lines without
                        // a CH field.
                        handleChannelString(line, map);
                    }
                } catch (SocketTimeoutException e) {
                }
            }

            // A cancelled read sends no further command.
            if (progressController.isStopped()) {
                return;
            }
            /**
             * Get system params
             */
            osw.write("gensets dump\r\n");
            osw.flush();
            while (tcpSoc.isConnected() && !progressController.isStopped()) {
                try {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        throw new IOException("No response, please check connection.");
                    }
                    progress = Math.min(progress + 10, 99);
                    progressController.updateProgress(progress);
                    if (line.contains("gensets:Ok")) {
                        break;
                    }
                    handleGensetsString(line, map);
                } catch (SocketTimeoutException e) {
                }
            }

            // A stop during the settings stage likewise sends no further command.
            if (progressController.isStopped()) {
                return;
            }
            /**
             * Get RoIP params
             */
            osw.write("roip dump\r\n");
            osw.flush();
            while (tcpSoc.isConnected() && !progressController.isStopped()) {
                try {
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        throw new IOException("No response, please check connection.");
                    }
                    progress = Math.min(progress + 10, 99);
                    progressController.updateProgress(progress);
                    if (line.contains("roip:Ok")) {
                        break;
                    }
                    handleRoIPString(line, map);
                } catch (SocketTimeoutException e) {
                }
            }
            
            // A stop during the RoIP stage skips the serial request.
            if (progressController.isStopped()) {
                return;
            }
            /**
             * get serial number
             */
            osw.write("lic serial\r\n");
            osw.flush();
            String line = bufferedReader.readLine();
            StationParameter Serial = map.get("SerialDR1000StationParameter:1");
            if(Serial != null){
                Serial.setValue(line);
            }
        }

    }

    @Override
    public void read(String path, Set<StationParameter> pl) throws IOException {
        if (progressController == null) {
            return;
        }

        try {
            progressController.updateProgress(0);
            Map<String, StationParameter> map = new HashMap<String, StationParameter>();
            pl.forEach(p -> map.put(p.getClass().getSimpleName() + ":" + p.getID(), p));
            read(path, map);
        } catch (Exception ex) {
            progressController.updateProgress(100);
            throw new IOException(ex.getMessage(), ex);
        }

        // A normal or stopped run also ends at 100.
        progressController.updateProgress(100);
    }

}
