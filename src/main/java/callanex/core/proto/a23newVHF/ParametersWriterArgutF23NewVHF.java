/*
 * Programs a VHF radio station over a serial port from a set of station parameters. write first
 * packs the parameters into an image of up to sixteen 16-byte channel records followed by three
 * 16-byte trailing blocks, plus a separate 16-byte scan block. It then opens the port, enters
 * programming mode with repeated "PROGRAM" commands, checks the model reply and an echo, and
 * streams the image in 16-byte 'W' frames, each acknowledged with 0x06. The stream fields are set
 * by open and cleared by close, so the private exchange helpers work only between those two calls.
 */
package callanex.core.proto.a23newVHF;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.RXTXPort;
import gnu.io.SerialPort;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import callanex.core.ParametersWriter;
import callanex.core.ProgressController;
import callanex.core.StationParameter;
import callanex.core.proto.a23new.ArgutUtils;
import callanex.core.proto.a23new.ParametersReaderArgutF23New;

public class ParametersWriterArgutF23NewVHF implements ParametersWriter {

    /**
     * Chosen once at class load from the os.name property; open uses it to decide whether the port
     * is looked up by name through CommPortIdentifier or opened directly as a device path.
     */
    private static final boolean isWindows;
    /**
     * Baud rate, used with 8 data bits, 1 stop bit and no parity in open.
     */
    private static final int PORT_SPEED = 9600;

    static {
        String osName = System.getProperty("os.name");
        isWindows = osName.contains("Windows") || osName.contains("windows");
    }
    /**
     * Port name on Windows, or a device file path elsewhere, exactly as passed to the constructor.
     */
    private final String port;
    /**
     * Polled for cancellation throughout write and fed progress percentages; if it is still null
     * when write runs, write fails with an IOException before any work.
     */
    private ProgressController progressController = null;
    /**
     * These three are non-null only between a successful open and the next close; the exchange
     * helpers use in and out without null checks.
     */
    private SerialPort serialPort;
    private OutputStream out = null;
    private InputStream in = null;

    /**
     * A second call finds serialPort already null and only clears the streams again, so calling it
     * twice is harmless; write calls it on success and again in its finally block.
     */
    public void close() {
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
        out = null;
        in = null;
    }

    /**
     * On Windows the lookup waits up to 2000 ms to take the port under this class's name.
     * Elsewhere a missing device file is reported as NoSuchPortException before RXTX is used. A
     * port that is not a SerialPort is refused with an IOException.
     */
    private void open() throws Exception {
        CommPort commPort;
        if (isWindows) {
            CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(port);
            commPort = portIdentifier.open(this.getClass().getName(), 2000);
        } else {
            File dev = new File(port);
            if (!dev.exists()) {
                throw new NoSuchPortException();
            }
            commPort = new RXTXPort(port);
        }
        if (commPort instanceof SerialPort) {
            serialPort = (SerialPort) commPort;
            serialPort.setSerialPortParams(PORT_SPEED, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            out = serialPort.getOutputStream();
            in = serialPort.getInputStream();
            // Data-available events stay off; every read here polls in.available after a fixed
            // sleep instead.
            serialPort.notifyOnDataAvailable(false);
        } else {
            throw new IOException("Не удается открыть порт: " + port);
        }
    }

    /**
     * Waits tmt milliseconds, then requires the first pending byte to be 0x06. No reply, or any
     * other byte, raises IllegalStateException, which the PROGRAM loop in write catches to retry
     * with a shorter wait. Only one byte is consumed, so any further reply bytes stay buffered.
     */
    private void ok_wait(long tmt) throws IOException, InterruptedException {
        Thread.sleep(tmt);
        if (in.available() < 1) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        int ret = in.read();
        if (ret != 0x06) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
    }

    /**
     * Sends 0x02 and, 100 ms later, needs at least eight reply bytes. The first six must match a
     * fixed model string, and the last two are read but not checked.
     */
    private void model_test() throws IOException, InterruptedException {
        out.write(0x02);
        out.flush();
        Thread.sleep(100);
        if (in.available() < 8) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        byte[] data = new byte[8];
        in.read(data);
        if (data[0] != 'P' || data[1] != '3' || data[2] != '2' || data[3] != '0' || data[4] != '7' || data[5] != '3') {
            throw new IllegalStateException("Ошибка обмена! [Неверный тип станции]");
        }
    }

    /**
     * Sends 0x06 and expects the same byte back within 50 ms; it runs after the model check and
     * before any memory write.
     */
    private void echo_test() throws IOException, InterruptedException {
        out.write(0x06);
        out.flush();
        Thread.sleep(50);
        if (in.available() < 1) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        int ret = in.read();
        if (ret != 0x06) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
    }

    /**
     * Frame layout is 'W', address high byte, address low byte, one length byte, then length
     * payload bytes taken from data starting at buf_offset. Only the low 8 bits of each header
     * value are sent, so addresses fit 16 bits. For example, mem_offset 0x0150 sends 0x01 then
     * 0x50. Both callers pass a length of 16.
     */
    private void write_memory(int mem_offset, byte[] data, int buf_offset, int length) throws IOException, InterruptedException {
        out.write('W');
        out.write((mem_offset >> 8) & 0xFF);
        out.write((mem_offset) & 0xFF);
        out.write(length);
        out.write(data, buf_offset, length);
        out.flush();
        ok_wait(100);
    }

    public ParametersWriterArgutF23NewVHF(String port) {
        this.port = port;
    }

    @Override
    public void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }

    /**
     * The receive tone goes through ArgutUtils.setTone_V1 with 8 as its first argument, and the
     * transmit tone below with 10; both pass the parameter's toString form.
     */
    private void setRxCTCSSFreq(byte[] data, String CTCSS) {
        ArgutUtils.setTone_V1(8, data, CTCSS);
    }

    private void setTxCTCSSFreq(byte[] data, String CTCSS) {
        ArgutUtils.setTone_V1(10, data, CTCSS);
    }

    /**
     * Packs the scan flags of channels 1 to 16 into scan[14] for channels 1–8 and scan[15] for
     * channels 9–16, with channel n at bit (n-1) mod 8. For example, channel 11 sets 0x04 in
     * scan[15]. Bits are only ORed in, so the caller must zero both bytes first. A missing or
     * false parameter leaves its bit clear, and a non-Boolean value throws ClassCastException.
     */
    private void fillScan(Map<String, StationParameter> map, byte[] scan) {
        StationParameter channelScanOnOff;
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:1");
        if (channelScanOnOff != null) {
            scan[14] |= ((Boolean) channelScanOnOff.getValue()) ? 0x01 : 0x00;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:2");
        if (channelScanOnOff != null) {
            scan[14] |= ((Boolean) channelScanOnOff.getValue()) ? 0x02 : 0x00;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:3");
        if (channelScanOnOff != null) {
            scan[14] |= ((Boolean) channelScanOnOff.getValue()) ? 0x04 : 0x00;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:4");
        if (channelScanOnOff != null) {
            scan[14] |= ((Boolean) channelScanOnOff.getValue()) ? 0x08 : 0x00;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:5");
        if (channelScanOnOff != null) {
            scan[14] |= ((Boolean) channelScanOnOff.getValue()) ? 0x10 : 0x00;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:6");
        if (channelScanOnOff != null) {
            scan[14] |= ((Boolean) channelScanOnOff.getValue()) ? 0x20 : 0x00;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:7");
        if (channelScanOnOff != null) {
            scan[14] |= ((Boolean) channelScanOnOff.getValue()) ? 0x40 : 0x00;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:8");
        if (channelScanOnOff != null) {
            scan[14] |= ((Boolean) channelScanOnOff.getValue()) ? 0x80 : 0x00;
        }

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:9");
        if (channelScanOnOff != null) {
            scan[15] |= ((Boolean) channelScanOnOff.getValue()) ? 0x01 : 0x00;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:10");
        if (channelScanOnOff != null) {
            scan[15] |= ((Boolean) channelScanOnOff.getValue()) ? 0x02 : 0x00;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:11");
        if (channelScanOnOff != null) {
            scan[15] |= ((Boolean) channelScanOnOff.getValue()) ? 0x04 : 0x00;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:12");
        if (channelScanOnOff != null) {
            scan[15] |= ((Boolean) channelScanOnOff.getValue()) ? 0x08 : 0x00;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:13");
        if (channelScanOnOff != null) {
            scan[15] |= ((Boolean) channelScanOnOff.getValue()) ? 0x10 : 0x00;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:14");
        if (channelScanOnOff != null) {
            scan[15] |= ((Boolean) channelScanOnOff.getValue()) ? 0x20 : 0x00;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:15");
        if (channelScanOnOff != null) {
            scan[15] |= ((Boolean) channelScanOnOff.getValue()) ? 0x40 : 0x00;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:16");
        if (channelScanOnOff != null) {
            scan[15] |= ((Boolean) channelScanOnOff.getValue()) ? 0x80 : 0x00;
        }
    }

    @Override
    public void write(String path, Set<StationParameter> parameters) throws IOException {
        try {
            if (progressController == null) {
                throw new IllegalStateException("Внутренняя ошибка чтения");
            }
            // Keys are the parameter's simple class name, a colon and its ID, such as
            // BusyLockStationParameter:3. Parameters with the same class and ID overwrite each
            // other, and the last one iterated wins.
            Map<String, StationParameter> map = new HashMap<>();
            for (StationParameter p : parameters) {
                map.put(p.getClass().getSimpleName() + ":" + p.getID(), p);
            }

            int ChID = 1;
            int k = 0x0;
            Integer v;
            StationParameter onOff;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Builds one 16-byte record per channel, with ChID running from 1 to 16 as k steps by
            // 16 up to 256. Cancellation ends the loop early, leaving fewer records.
            while (k < 16 * 16 && !progressController.isStopped()) {
                byte data[] = new byte[16];
                Arrays.fill(data, (byte) 0);
                onOff = map.get("ChannelStateStationParameter:" + ChID);
                if (onOff != null) {
                    v = (Integer) onOff.getValue();
                    // a non-zero channel state writes an empty (all 0xFF) record
                    if (v != 0) {
                        Arrays.fill(data, (byte) 0xFF);
                        outputStream.write(data);
                        ++ChID;
                        k += 16;
                        continue;
                    }
                }

                {
                    StationParameter RxTone = map.get("RxToneDCSStationParameter:" + ChID);
                    if (RxTone != null) {
                        setRxCTCSSFreq(data, RxTone.toString());
                    }
                    StationParameter TxTone = map.get("TxToneDCSStationParameter:" + ChID);
                    if (TxTone != null) {
                        setTxCTCSSFreq(data, TxTone.toString());
                    }
                    StationParameter VHFRxFrequency = map.get("VHFRxFrequencyF140T174StationParameter:" + ChID);
                    if (VHFRxFrequency != null) {
                        ArgutUtils.setRxFreq(data, (Integer) VHFRxFrequency.getValue());
                    }
                    StationParameter VHFTxFrequency = map.get("VHFTxFrequencyF140T174StationParameter:" + ChID);
                    if (VHFTxFrequency != null) {
                        ArgutUtils.setTxFreq(data, (Integer) VHFTxFrequency.getValue());
                    }
                    // Byte 13 bit 0x10 holds bandwidth and bit 0x20 holds high/low power, while
                    // byte 12 bit 0x08 holds busy lock. Because the record starts zeroed, the
                    // clearing branches leave their byte unchanged.
                    StationParameter channelBW = map.get("ChannelBWStationParameter:" + ChID);
                    if (channelBW != null) {
                        Boolean wide = (Boolean) channelBW.getValue();
                        if (wide) {
                            data[13] |= 0x10;
                        } else {
                            data[13] &= ~0x10;
                        }
                    }
                    StationParameter busyLock = map.get("BusyLockStationParameter:" + ChID);
                    if (busyLock != null) {
                        Integer on = (Integer) busyLock.getValue();
                        if (on == 0) {
                            data[12] &= ~0x08;
                        } else {
                            data[12] |= 0x08;
                        }
                    }

                    StationParameter txPowerHighLow = map.get("TxPowerHighLowStationParameter:" + ChID);
                    if (txPowerHighLow != null) {
                        Integer on = (Integer) txPowerHighLow.getValue();
                        if (on == 0) {
                            data[13] &= ~0x20;
                        } else {
                            data[13] |= 0x20;
                        }
                    }
                    StationParameter channelScanOnOff = map.get("ChannelScanOnOffStationParameter:" + ChID);
                    if (channelScanOnOff != null) {
                        Boolean on = (Boolean) channelScanOnOff.getValue();
                        if (on) {
                        }
                    }

                }
                // These ORs run after the per-field bits. They touch only the upper nibble of byte
                // 12 (0xF0) and bits 2–7 of byte 14 (0xFC), so busy lock at 0x08 survives, while
                // byte 15 becomes 0xFF.
                data[12] |= (0x0F << 4); //поля не исп
                data[14] |= (0x3F << 2); //поля не исп
                data[15] |= (0xFF); //поля не исп
                outputStream.write(data);
                ++ChID;
                k += 16;
            }
            // After the channel records come three blocks: one left entirely 0xFF, then two
            // settings blocks that start as 0xFF and get only their known bytes overwritten. With
            // all sixteen channels the image is 19 × 16 = 304 bytes.
            byte data[] = new byte[16];
            Arrays.fill(data, (byte) 0xFF);
            outputStream.write(data);
            data = new byte[16];
            Arrays.fill(data, (byte) 0xFF);
            {

                StationParameter lang = map.get("AlarmLanguageStationParameter:1");
                if (lang != null) {
                    v = (Integer) lang.getValue();
                    // Only the two low bits of the language value are kept, so 6 stores 2.
                    data[15] = (byte) (3 & v);
                }
                StationParameter soundAlarm = map.get("SoundAlarmStationParameter:1");
                if (soundAlarm != null) {
                    v = (Boolean) soundAlarm.getValue() ? 1 : 0;
                    if (v != 0) {
                        data[14] = 1;
                    } else {
                        data[14] = 0;
                    }
                }

                data[13] = 0;
            }

            outputStream.write(data);
            data = new byte[16];
            Arrays.fill(data, (byte) 0xFF);
            {
                StationParameter beep = map.get("BeepStationParameter:1");
                if (beep != null) {
                    v = (Boolean) beep.getValue() ? 1 : 0;
                    if (v != 0) {
                        data[6] = 1;
                    } else {
                        data[6] = 0;
                    }
                }
                StationParameter powerSaving = map.get("PowerSavingStationParameter:1");
                if (powerSaving != null) {
                    v = (Boolean) powerSaving.getValue() ? 1 : 0;
                    if (v != 0) {
                        data[5] = 1;
                    } else {
                        data[5] = 0;
                    }
                }

                // FMReturn is stored inverted: true writes 0 to byte 13 and false writes 1.
                StationParameter fmReturn = map.get("FMReturnStationParameter:1");
                if (fmReturn != null) {
                    v = (Boolean) fmReturn.getValue() ? 1 : 0;
                    if (v == 0) {
                        data[13] = 1;
                    } else {
                        data[13] = 0;
                    }
                }

                StationParameter sqlLevel = map.get("SQLLevelStationParameter:1");
                if (sqlLevel != null) {
                    v = (Integer) sqlLevel.getValue();
                    data[4] = (byte) (v & 0xF);
                }

                StationParameter pttTimeout = map.get("PTTTimeoutStationParameter:1");
                if (pttTimeout != null) {
                    // Integer division by 15, then a 6-bit mask. For example, 60 and 70 both store
                    // 4, and 960 or more wraps through the mask, so 960 stores 0.
                    v = (Integer) pttTimeout.getValue() / 15;
                    data[0] = (byte) (v & 0x3F);
                }

                StationParameter voxLevel = map.get("VOXLevelStationParameter:1");
                if (voxLevel != null) {
                    v = (Integer) voxLevel.getValue();
                    // A level of 0 sets byte 9 to 0 and writes 9 into byte 10. Any other level
                    // sets byte 9 to 1 and keeps the level's low four bits in byte 10, so 17
                    // stores 1.
                    if (v == 0) {

                        data[9] = 0;
                        data[10] = 9;
                    } else {

                        data[9] = 1;
                        data[10] = (byte) (v & 0xF);
                    }
                }
                StationParameter voxDelay = map.get("VOXDelayStationParameter:1");
                if (voxDelay != null) {
                    v = (Integer) voxDelay.getValue();
                    // Three low bits are kept: values 0 to 7 pass unchanged, and 9 stores 1.
                    data[11] = (byte) (v & 0x7);
                }

                StationParameter voxInhibitReceive = map.get("VOXInhibitReceiveStationParameter:1");
                if (voxInhibitReceive != null) {
                    v = (Boolean) voxInhibitReceive.getValue() ? 1 : 0;
                    if (v != 0) {
                        data[8] = 1;
                    } else {
                        data[8] = 0;
                    }
                }
                data[7] = 0;
                data[12] = 0;
            }

            outputStream.write(data);
            byte[] bin = outputStream.toByteArray();
            // The port opens only after the whole image is built, so a wrongly typed parameter
            // fails before any serial traffic.
            open();
            progressController.updateProgress(5);
            long tmt = 100;
            // "PROGRAM" is resent until the station acknowledges, each failed attempt shortening
            // the wait by 10 ms: 100, 90, …, 10. That gives ten attempts, after which tmt reaches
            // 0 and the exchange fails. Cancellation between attempts returns without sending
            // anything more.
            while (true) {
                if (progressController.isStopped()) {
                    return;
                }
                try {
                    out.write("PROGRAM".getBytes());
                    out.flush();
                    ok_wait(tmt);
                } catch (IllegalStateException ex) {
                    tmt -= 10;
                    if (tmt == 0) {
                        throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
                    } else {
                        continue;
                    }
                }
                break;
            }
            progressController.updateProgress(10);
            model_test();
            progressController.updateProgress(15);
            echo_test();
            progressController.updateProgress(20);
            // Each data frame raises progress by 80/104, about 0.77 percent, from a base of 20.
            // The value is set to 100 after the scan block.
            double update_step = 80;
            update_step /= 104;
            double update_status = 20;
            // Image byte b goes to station address b + 0x10. The loop stops at address 320, so 19
            // frames send buffer bytes 0 to 303, the full 304-byte image.
            int mem_offset = 0x10;
            int buf_offset = 0x00;
            // The scan block is built apart from the image: all 0xFF except bytes 14 and 15, which
            // are zeroed so fillScan can OR channel bits into them. It is written later at address
            // 0x170.
            byte[] scan = new byte[16];
            Arrays.fill(scan, (byte) 0xFF);
            scan[14] = 0;
            scan[15] = 0;

            fillScan(map,scan);
            while (mem_offset < 320 && !progressController.isStopped()) {
                write_memory(mem_offset, bin, buf_offset, 16);
                update_status += update_step;
                progressController.updateProgress((int) update_status);
                mem_offset += 16;
                buf_offset += 16;
            }
            // A cancelled write ends the session here, before the scan block.
            if (progressController.isStopped()) {
                out.write('E');
                out.flush();
                return;
            }
            write_memory(0x170, scan, 0x000, 16);
            progressController.updateProgress(100);
            // 'E' ends the programming session, as on the cancel path above, before the port is
            // closed.
            out.write('E');
            out.flush();
            close();
        } catch (Exception ex) {
            Logger.getLogger(ParametersReaderArgutF23New.class.getName()).log(Level.SEVERE, null, ex);
            throw new IOException(ex.getMessage());
        } finally {
            close();
        }
    }

}
