/*
 * Reads a radio's memory over a serial link and turns it into station parameter values. read opens
 * the port and runs a handshake: PROGRAM, then an acknowledgement, a model check and an echo. It
 * pulls a fixed memory range in 8-byte blocks plus two settings blocks, ends the session and
 * closes the port, then decodes channel records and settings into the given parameters. The
 * streams live in fields set by open and cleared by close, so the helpers work only between those
 * calls. A progress controller must be set first; it receives progress and can stop the loops
 * early.
 */
package callanex.core.proto.ZT_V68;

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

import callanex.core.ParametersReader;
import callanex.core.ProgressController;
import callanex.core.StationParameter;
import callanex.core.proto.a23new.ArgutUtils;
import callanex.core.proto.a23new.ParametersReaderArgutF23New;

public class ParametersReaderZT_V68 implements ParametersReader {

    /**
     * Decides at class load how open finds a port: by identifier on Windows, by device file path
     * elsewhere.
     */
    private static final boolean isWindows;

    static {
        String osName = System.getProperty("os.name");
        isWindows = (osName.contains("Windows") || osName.contains("windows"));
    }
    private String port;
    private static final int PORT_SPEED = 9600;
    private ProgressController progressController = null;
    private SerialPort serialPort;
    private OutputStream out = null;
    private InputStream in = null;

    public void close() {
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }

        out = null;
        in = null;
    }

    /**
     * Sets serialPort, out and in at 9600 baud, 8 data bits, 1 stop bit and no parity. On Windows
     * the open waits up to 2000 ms for a port held elsewhere; on other systems a missing device
     * file raises NoSuchPortException. A port that is not serial is rejected with an IOException.
     */
    private void open() throws Exception {
        CommPort commPort;
        if (isWindows) {
            CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(port);
            commPort = portIdentifier.open(this.getClass().getName(), 2000);
        } else {
            final java.io.File dev = new File(port);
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

            // Events are turned off because every helper polls in.available() after a fixed sleep.
            serialPort.notifyOnDataAvailable(false);
        } else {
            throw new IOException("Не удается открыть порт: " + port);
        }
    }

    public ParametersReaderZT_V68(String port) {
        this.port = port;
    }

    @Override
    public void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }

    /**
     * Waits for the 0x06 acknowledgement to PROGRAM. rtr starts at 19, and the pre-decrement
     * allows 18 passes of 100 ms, about 1.8 s. PROGRAM is resent when rtr reaches 15, 10 and 5,
     * and any byte other than 0x06 is consumed and ignored. A break leaves rtr above zero, while
     * running out leaves it at exactly 0, which the check below tests.
     */
    private void ok_wait() throws IOException, InterruptedException {
        int rtr = 19;
        int ret;

        while (--rtr > 0) {
            Thread.sleep(100);
            if (in.available() >= 1) {
                ret = in.read();
                if (ret == 6) {
                    break;
                }
            }
            if (rtr % 5 == 0) {
                out.write("PROGRAM".getBytes());
                out.flush();
            }
        }

        if (rtr == 0) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
    }

    /**
     * Sends 0x02 and needs at least 8 reply bytes after 100 ms. Only the first five are compared
     * with a fixed signature; the other three are read and dropped.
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
        if (data[0] != 80 || data[1] != 51 || data[2] != 49 || data[3] != 48 || data[4] != 55) {
            throw new IllegalStateException("Ошибка обмена! [Неверный тип станции]");
        }
    }

    /**
     * Sends 0x06 and needs 0x06 echoed within 50 ms; read calls it after the handshake and after
     * each memory block.
     */
    private void echo_test() throws IOException, InterruptedException {
        out.write(0x06);
        out.flush();

        Thread.sleep(50);

        if (in.available() < 1) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }

        int ret = in.read();

        if (ret != 6) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
    }

    /**
     * The request is 'R', offset high byte, offset low byte and length. After 100 ms the reply
     * must already hold 'W', the same three bytes and then l data bytes. Example: offset 0x02b0
     * with l 8 sends 52 02 B0 08 and expects 57 02 B0 08 plus 8 bytes. Only the low byte of l is
     * sent but the echo is compared to l itself, so l must be 0 to 255.
     */
    private byte[] read_memory(int offset, int l) throws IOException, InterruptedException {
        out.write(0x52); //R

        out.write((offset >> 8) & 0xff);
        out.write(offset & 0xff);
        out.write(l & 0xff);

        out.flush();

        Thread.sleep(100);
        if (in.available() < (l + 4)) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }

        int ret = in.read();               //W

        if (ret != 0x57) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }

        ret = in.read();
        if (ret != ((offset >> 8) & 0xff)) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        ret = in.read();

        if (ret != (offset & 0xff)) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        ret = in.read();

        if (ret != l) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }

        byte[] data = new byte[l];
        in.read(data);

        return data;
    }

    private byte[] read_memory(int offset) throws IOException, InterruptedException {
        return read_memory(offset, 8);
    }

    /**
     * In a 16-byte channel record the receive tone starts at byte 8 and the transmit tone at byte
     * 10.
     */
    private String getRxCTCSSFreq(byte[] data) {
        return ArgutUtils.getTone_V2(data, 8);
    }

    private String getTxCTCSSFreq(byte[] data) {
        return ArgutUtils.getTone_V2(data, 10);
    }

    /**
     * Fills one channel from its 16-byte record. If any of the nine parameters for this channel is
     * missing from the map, the channel is left unchanged.
     */
    private void set_ch_settings(Map<String, StationParameter> map, int ch, byte[] data) {
        StationParameter UHFRxFrequency = map.get("UHFRxFrequencyStationParameter:" + Integer.toString(ch)),
                UHFTxFrequency = map.get("UHFTxFrequencyStationParameter:" + Integer.toString(ch)),
                RxTone = map.get("RxToneDCSStationParameter:" + Integer.toString(ch)),
                TxTone = map.get("TxToneDCSStationParameter:" + Integer.toString(ch)),
                OnOff = map.get("ChannelStateStationParameter:" + Integer.toString(ch)),
                channelBW = map.get("ChannelBWStationParameter:" + Integer.toString(ch)),
                busyLock = map.get("BusyLockQTDQTStationParameter:" + Integer.toString(ch)),
                txPowerHighLow = map.get("TxPowerHighLowStationParameter:" + Integer.toString(ch)),
                scanOnOff = map.get("ChannelScanOnOffStationParameter:" + Integer.toString(ch));

        if (UHFRxFrequency == null || UHFTxFrequency == null || RxTone == null || TxTone == null || OnOff == null
                || channelBW == null || busyLock == null || txPowerHighLow == null || scanOnOff == null) {
            return;
        }

        try {
            String freq = ArgutUtils.getRxFreq(data);
            // An empty receive or transmit frequency sets channel state "1" and returns at once,
            // so tones and the byte 12 flags stay unset.
            if (freq.isEmpty()) {
                OnOff.setValue("1");
                return;
            }
            UHFRxFrequency.setValue(ArgutUtils.getRxFreq(data));
            OnOff.setValue("0");

            freq = ArgutUtils.getTxFreq(data);
            if (freq.isEmpty()) {
                OnOff.setValue("1");
                return;
            }

            UHFTxFrequency.setValue(ArgutUtils.getTxFreq(data));
            OnOff.setValue("0");

            RxTone.setValue(getRxCTCSSFreq(data));
            TxTone.setValue(getTxCTCSSFreq(data));
        } catch (java.lang.IllegalArgumentException ex) {
            System.err.println("Channel: " + ch + ", " + ex.getMessage());
            StackTraceElement[] st = ex.getStackTrace();
            for (StackTraceElement ste : st) {
                System.err.println("\t" + ste.getClassName() + "->" + ste.getMethodName() + "();");
            }
        }
        // Byte 12 holds flags. For example, 0x14 gives bandwidth "0" (0x04 set), scan "0" (0x10
        // set), busy lock "1" (0x01 clear) and power "0" (0x08 clear).
        if ((data[12] & 0x04) != 0) {
            channelBW.setValue("0");
        } else {
            channelBW.setValue("1");
        }

        if ((data[12] & 0x10) == 0) {
            scanOnOff.setValue("1");
        } else {
            scanOnOff.setValue("0");
        }
        if ((data[12] & 0x01) == 0) {
            busyLock.setValue("1");
        } else {
            busyLock.setValue("0");
        }
        if ((data[12] & 0x08) != 0) {
            txPowerHighLow.setValue("1");
        } else {
            txPowerHighLow.setValue("0");
        }
    }

    @Override
    public void read(String path, Set<StationParameter> pl) throws IOException {
        try {
            // Fails before the port is opened, since progress updates and stop checks need the
            // controller.
            if (progressController == null) {
                throw new IllegalStateException("Внутренняя ошибка чтения");
            }
            open();
            progressController.updateProgress(5);
            out.write("PROGRAM".getBytes());
            out.flush();
            ok_wait();
            progressController.updateProgress(10);
            model_test();
            progressController.updateProgress(12);
            echo_test();
            progressController.updateProgress(28);
            double update_step = 72.0 / 51, update_status = 28;

            Map<String, StationParameter> map = new HashMap<>();
            for (StationParameter p : pl) {
                // The key is the simple class name, ":" and the ID, which is the form of every
                // lookup below; entries with the same class and ID overwrite each other.
                map.put(p.getClass().getSimpleName() + ":" + p.getID(), p);
            }

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            // 0x110 / 8 gives 34 blocks of 8 bytes, each followed by an echo. The 34 blocks, the
            // settings block and the 16 channels share the 72 progress points from 28 to 100.
            byte[] bin_0x02b0, bin_0x03C0;
            // чтение памяти станции
            for (int offset = 0x00; offset < 0x110 && !progressController.isStopped(); offset += 8) {
                outputStream.write(read_memory(offset));
                echo_test();

                update_status += update_step;
                progressController.updateProgress((int) update_status);
            }

            // Two 8-byte settings blocks are read, and only the first is followed by an echo test;
            // the 'E' byte is sent after them.
            bin_0x02b0 = read_memory(0x02b0);
            echo_test();

            bin_0x03C0 = read_memory(0x03c0);
            
            update_status += update_step;
            progressController.updateProgress((int) update_status);
            
            out.write(0x45); //E

            out.flush();
            // Releases the port before decoding; the close in finally then does nothing once
            // serialPort is null.
            close();
            // приводим прочитанную память станции к данным радиоканалов
            int ChID = 1;

            byte[] bin = outputStream.toByteArray();
            //считывание мемори каналов   
            for (int offset = 0x10; offset < 0x110 && !progressController.isStopped(); offset += 16) {
                set_ch_settings(map, ChID, Arrays.copyOfRange(bin, offset, offset + 16));
                ChID++;

                update_status += update_step;
                progressController.updateProgress((int) update_status);
            }

            StationParameter pttZTV68Timeout = map.get("PTTZTV68TimeoutStationParameter:1");
            if (pttZTV68Timeout != null) {
                // Low nibble of byte 3 times 30, so 0x05 gives 150.
                pttZTV68Timeout.setValue(Integer.toString((bin_0x03C0[3] & 0xf) * 30));
            }
            
            StationParameter voxLevelZTV68 = map.get("VOXLevelZTV68StationParameter:1");
            if (voxLevelZTV68 != null) {
                // When byte 3 is 1 the level is byte 4 plus one, so byte 4 = 2 gives "3"; any
                // other byte 3 gives "0".
                if (bin_0x02b0[3]==1) {
                    voxLevelZTV68.setValue(Integer.toString(bin_0x02b0[4] + 1));
                } else {
                    voxLevelZTV68.setValue("0");
                }
            }            
            
            StationParameter voxInhibitReceive = map.get("VOXInhibitReceiveStationParameter:1");
            if (voxInhibitReceive != null) {
                voxInhibitReceive.setValue(Integer.toString(bin_0x02b0[5] & 0x01));
            }                        

            StationParameter SQLLevel = map.get("SQLLevelStationParameter:1");
            if (SQLLevel != null) {
                // Low nibble of byte 1, so 0 to 15.
                SQLLevel.setValue(Integer.toString(bin_0x03C0[1] & 0xf));
            }
            
            StationParameter powerSaving = map.get("PowerSavingStationParameter:1");
            if (powerSaving != null) {
                // Bit 1 of byte 0; the beep below uses bit 0 of the same byte.
                powerSaving.setValue(Integer.toString((bin_0x03C0[0]>>1) & 0x01));
            }            
            
            StationParameter beep = map.get("BeepStationParameter:1");
            if (beep != null) {
                beep.setValue(Integer.toString(bin_0x03C0[0] & 0x01));
            }
            
            StationParameter keyFuncArgutZTV68 = map.get("KeyFuncArgutZTV68StationParameter:1");
            if (keyFuncArgutZTV68 != null) {
                // Low two bits of byte 2, so 0 to 3.
                keyFuncArgutZTV68.setValue(Integer.toString(bin_0x03C0[2] & 0x03));
            }
            
            StationParameter channelScanOnOff = map.get("ScanOnOffStationParameter:1");
            if (channelScanOnOff != null) {
                channelScanOnOff.setValue(Integer.toString(bin_0x02b0[2] & 0x01));
            }            
            
            StationParameter voiceOnOffStationParameter = map.get("VoiceOnOffStationParameter:1");
            if (voiceOnOffStationParameter != null) {
                voiceOnOffStationParameter.setValue(Integer.toString(bin_0x02b0[0] & 0x01));
            }            
            
            
            
            progressController.updateProgress(100);

    } catch (Exception ex) {
            // Any failure, including the protocol IllegalStateExceptions, is logged and rethrown
            // as an IOException that carries only the message, and finally closes the port in
            // every case.
            Logger.getLogger(ParametersReaderArgutF23New.class.getName()).log(Level.SEVERE, null, ex);
            throw new IOException(ex.getMessage());
        } finally {
            close();
        }
    }
}
