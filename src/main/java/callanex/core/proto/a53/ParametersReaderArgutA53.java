/*
 * Reads the A-53(2) station's settings over a serial port and stores them in the given parameters.
 * read opens the port at 9600 baud, 8N1, and runs a fixed handshake: the PROGRAM string, ok_wait,
 * model_test, echo_test. It then copies memory 0x08–0x18F in 8-byte blocks, reads the block at
 * 0x3F0, ends the session with 'E' and closes the port. The copied bytes are decoded by
 * set_ch_settings for each channel and by the set_gen and set_scan helpers, which find parameters
 * by class simple name and ID. Each reply is checked after a fixed sleep by counting available
 * bytes, so a slow answer counts as no answer.
 */
package callanex.core.proto.a53;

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

/**
 * Чтение данных из A-53(2)
 */
public class ParametersReaderArgutA53 implements ParametersReader {

    /**
     * Название порта
     */
    private String port;
    /**
     * Must be set through setProgressController before read, which refuses to start without it and
     * also polls it for cancellation.
     */
    private ProgressController progressController = null;
    /**
     * Открытый порт
     */
    private SerialPort serialPort;
    /**
     * Поток исходящих данных
     */
    private OutputStream out = null;
    /**
     * Поток входящих данных
     */
    private InputStream in = null;
    /**
     * Скорость порта, бод
     */
    private static final int PORT_SPEED = 9600;
    /**
     * Decides in open whether the port is looked up by name or opened as a device file path.
     */
    private static final boolean isWindows;

    static {
        String osName = System.getProperty("os.name");
        isWindows = osName.contains("Windows") || osName.contains("windows");
    }

    /**
     * Can run more than once: read calls it after the memory dump and again in its finally block,
     * and the null check makes the second call leave the port alone.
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
     * Открыть последовательный порт
     *
     * @throws Exception Ошибка в процессе работы
     */
    private void open() throws Exception {
        CommPort commPort;
        // On Windows the name goes through the port registry with a 2000 ms open timeout.
        // Elsewhere the name must be an existing device path, or NoSuchPortException is thrown
        // before RXTXPort is built.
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
            serialPort.setSerialPortParams(
                    PORT_SPEED,
                    SerialPort.DATABITS_8,
                    SerialPort.STOPBITS_1,
                    SerialPort.PARITY_NONE);
            out = serialPort.getOutputStream();
            in = serialPort.getInputStream();
            // Events stay off because every reply is collected by polling available() after a
            // sleep.
            serialPort.notifyOnDataAvailable(false);
        } else {
            throw new IOException("Не удается открыть порт: " + port);
        }
    }

    /**
     * Конструктор протокола чтения данных
     *
     * @param port COM-порт
     */
    public ParametersReaderArgutA53(String port) {
        this.port = port;
    }

    @Override
    public void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }

    /**
     * Waits 100 ms for the station's answer to the PROGRAM string; at least one byte must be
     * there, and the first must be 0x06.
     */
    private void ok_wait() throws IOException, InterruptedException {
        Thread.sleep(100);
        if (in.available() < 1) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        int ret = in.read();
        if (ret != 0x06) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
    }

    /**
     * Sends 0x02 and, after 100 ms, needs eight bytes whose first six match the fixed model
     * signature; the last two are read but not checked.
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
     * Sends 0x06 and expects the same byte back within 50 ms; read also runs it after each block
     * read.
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
     * Чтение блока из памяти станции
     *
     * @param offset Адрес чтения
     * @param length Количество байт
     * @return Считанные байты
     * @throws IOException Ошибка при работе с COM-портом
     * @throws InterruptedException Прерывание ожидания
     */
    private byte[] read_memory(int offset, int length) throws IOException, InterruptedException {
        // The request is 'R', address high byte, address low byte, length; for offset 0x0128 that
        // is 'R', 0x01, 0x28, 0x08.
        out.write('R');
        out.write((offset >> 8) & 0xFF);
        out.write(offset & 0xFF);
        // Only the low byte of length is sent, so the echo check below can pass only for lengths 0
        // to 255.
        out.write(length & 0xFF);
        out.flush();
        Thread.sleep(100);
        // The reply is a four-byte header ('W', then the echoed address high byte, low byte and
        // length) followed by the data, hence length + 4; any header mismatch aborts the read.
        if (in.available() < length + 4) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        int ret = in.read();
        if (ret != 'W') {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        ret = in.read();
        if (ret != ((offset >> 8) & 0xFF)) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        ret = in.read();
        if (ret != (offset & 0xFF)) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        ret = in.read();
        if (ret != length) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        byte[] data = new byte[length];
        in.read(data);
        return data;
    }

    /**
     * Eight bytes is the block size used by both the memory dump and the call-tone read.
     */
    private byte[] read_memory(int offset) throws IOException, InterruptedException {
        return read_memory(offset, 8);
    }

    /**
     * Tone fields sit at bytes 8 and 10 of a 16-byte channel record, and ArgutUtils decodes them.
     */
    private String getRxCTCSSFreq(byte data[]) {
        return ArgutUtils.getTone_V1(data, 8);
    }

    private String getTxCTCSSFreq(byte data[]) {
        return ArgutUtils.getTone_V1(data, 10);
    }

    /**
     * data is one 16-byte channel record. If any of the nine per-channel parameters is missing
     * from map, the whole channel is left untouched.
     */
    private void set_ch_settings(Map<String, StationParameter> map, int ch, byte[] data) {

        StationParameter UHFRxFrequency = map.get("UHFRxFrequencyStationParameter:" + ch);
        StationParameter UHFTxFrequency = map.get("UHFTxFrequencyStationParameter:" + ch);
        // Read CTCSS Tone
        StationParameter RxTone = map.get("RxToneDCSStationParameter:" + ch);
        StationParameter TxTone = map.get("TxToneDCSStationParameter:" + ch);
        StationParameter OnOff = map.get("ChannelStateStationParameter:" + ch);
        StationParameter compandOnOff = map.get("CompandOnOffStationParameter:" + ch);
        StationParameter channelBW = map.get("ChannelBWStationParameter:" + ch);
        StationParameter busyLock = map.get("BusyLockQTDQTStationParameter:" + ch);
        StationParameter txPowerHighLow = map.get("TxPowerHighLowStationParameter:" + ch);

        if (UHFRxFrequency == null || UHFTxFrequency == null
                || RxTone == null || TxTone == null || OnOff == null
                || compandOnOff == null || channelBW == null
                || busyLock == null || txPowerHighLow == null) {
            return;
        }

        try {
            String freq = ArgutUtils.getRxFreq(data);
            // An empty receive frequency marks the channel off ("1") and returns, so the transmit
            // frequency, tones and flags below keep their earlier values. An empty transmit
            // frequency does the same after the receive frequency is stored.
            if (freq.isEmpty()) {
                OnOff.setValue("1");
                return;
            } else {
                UHFRxFrequency.setValue(ArgutUtils.getRxFreq(data));
                OnOff.setValue("0");
            }

            freq = ArgutUtils.getTxFreq(data);
            if (freq.isEmpty()) {
                OnOff.setValue("1");
                return;
            } else {
                UHFTxFrequency.setValue(ArgutUtils.getTxFreq(data));
                OnOff.setValue("0");
            }

            RxTone.setValue(getRxCTCSSFreq(data), true);
            TxTone.setValue(getTxCTCSSFreq(data), true);

        } catch (IllegalArgumentException ex) {
            // A decoding error is only printed with its stack; execution falls through, so the
            // bandwidth, busy lock, power and compander flags are still decoded.
            System.err.println("Channel: " + ch + ", " + ex.getMessage());
            StackTraceElement st[] = ex.getStackTrace();
            for (StackTraceElement ste : st) {
                System.err.println("\t" + ste.getClassName() + "->" + ste.getMethodName() + "();");
            }
        }

        // Byte 13 bit 0x10 gives the bandwidth and bit 0x20 the transmit power; byte 12 bit 0x20
        // gives the compander. Each is stored as "1" when set.
        if ((data[13] & 0x10) != 0) {
            channelBW.setValue("1");
        } else {
            channelBW.setValue("0");
        }

        // Bits 3-4 of byte 12 select busy lock 0, 1 or 2. The value 0x18 matches no branch and
        // leaves the parameter as it was; the writer never sets it.
        if ((data[12] & 0x18) == 0) {
            busyLock.setValue("0");
        } else if ((data[12] & 0x18) == 0x08) {
            busyLock.setValue("1");
        } else if ((data[12] & 0x18) == 0x10) {
            busyLock.setValue("2");
        }

        if ((data[13] & 0x20) != 0) {
            txPowerHighLow.setValue("1");
        } else {
            txPowerHighLow.setValue("0");
        }

        if ((data[12] & 0x20) != 0) {
            compandOnOff.setValue("1");
        } else {
            compandOnOff.setValue("0");
        }

    }

    /**
     * data starts at address 0x17E. Channel n uses byte (n - 1) / 8, bit (n - 1) % 8, so channel
     * 10 reads bit 0x02 of data[1]. Only the first two bytes are used, and absent parameters are
     * skipped.
     */
    private void set_scan170_settings(Map<String, StationParameter> map, byte[] data) {
        StationParameter channelScanOnOff = map.get("ChannelScanOnOffStationParameter:1");
        if (channelScanOnOff != null) {
            channelScanOnOff.setValue(((data[0] & 0x01) == 0) ? "0" : "1", true);
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:2");
        if (channelScanOnOff != null) {
            channelScanOnOff.setValue(((data[0] & 0x02) == 0) ? "0" : "1", true);
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:3");
        if (channelScanOnOff != null) {
            channelScanOnOff.setValue(((data[0] & 0x04) == 0) ? "0" : "1", true);
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:4");
        if (channelScanOnOff != null) {
            channelScanOnOff.setValue(((data[0] & 0x08) == 0) ? "0" : "1", true);
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:5");
        if (channelScanOnOff != null) {
            channelScanOnOff.setValue(((data[0] & 0x10) == 0) ? "0" : "1", true);
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:6");
        if (channelScanOnOff != null) {
            channelScanOnOff.setValue(((data[0] & 0x20) == 0) ? "0" : "1", true);
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:7");
        if (channelScanOnOff != null) {
            channelScanOnOff.setValue(((data[0] & 0x40) == 0) ? "0" : "1", true);
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:8");
        if (channelScanOnOff != null) {
            channelScanOnOff.setValue(((data[0] & 0x80) == 0) ? "0" : "1", true);
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:9");
        if (channelScanOnOff != null) {
            channelScanOnOff.setValue(((data[1] & 0x01) == 0) ? "0" : "1", true);
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:10");
        if (channelScanOnOff != null) {
            channelScanOnOff.setValue(((data[1] & 0x02) == 0) ? "0" : "1", true);
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:11");
        if (channelScanOnOff != null) {
            channelScanOnOff.setValue(((data[1] & 0x04) == 0) ? "0" : "1", true);
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:12");
        if (channelScanOnOff != null) {
            channelScanOnOff.setValue(((data[1] & 0x08) == 0) ? "0" : "1", true);
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:13");
        if (channelScanOnOff != null) {
            channelScanOnOff.setValue(((data[1] & 0x10) == 0) ? "0" : "1", true);
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:14");
        if (channelScanOnOff != null) {
            channelScanOnOff.setValue(((data[1] & 0x20) == 0) ? "0" : "1", true);
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:15");
        if (channelScanOnOff != null) {
            channelScanOnOff.setValue(((data[1] & 0x40) == 0) ? "0" : "1", true);
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:16");
        if (channelScanOnOff != null) {
            channelScanOnOff.setValue(((data[1] & 0x80) == 0) ? "0" : "1", true);
        }
    }

    /**
     * data starts at address 0x120: bit 0 of 0x12E switches the sound alarm, and the low two bits
     * of 0x12F give an alarm language index from 0 to 3.
     */
    private void set_gen120_settings(Map<String, StationParameter> map, byte[] data) {
        StationParameter soundAlarm = map.get("SoundAlarmStationParameter:1");
        if (soundAlarm != null) {
            soundAlarm.setValue(((data[14] & 0x01) != 0) ? "Вкл" : "Выкл");
        }
        StationParameter alarmLanguage = map.get("AlarmLanguageStationParameter:1");
        if (alarmLanguage != null) {
            alarmLanguage.setValue(Integer.toString(data[15] & 0x03));
        }
    }

    /**
     * data starts at address 0x130, and each setting comes from a masked byte; for example squelch
     * is the low nibble of 0x134 and VOX delay the low three bits of 0x13B.
     */
    private void set_gen130_settings(Map<String, StationParameter> map, byte[] data) {
        StationParameter beep = map.get("BeepStationParameter:1");
        if (beep != null) {
            beep.setValue(((data[6] & 0x01) != 0) ? "Вкл" : "Выкл");
        }
        StationParameter powerSaving = map.get("PowerSavingStationParameter:1");
        if (powerSaving != null) {
            powerSaving.setValue(((data[5] & 0x01) != 0) ? "Вкл" : "Выкл");
        }
        StationParameter sqlLevel = map.get("SQLLevelStationParameter:1");
        if (sqlLevel != null) {
            sqlLevel.setValue(Integer.toString(data[4] & 0x0F));
        }
        StationParameter pttTimeout = map.get("PTTTimeoutStationParameter:1");
        if (pttTimeout != null) {
            // The low six bits are multiplied by 15, so 0x04 gives 60 and the largest field value,
            // 0x3F, gives 945.
            int v = (data[0] & 0x3F) * 15;
            pttTimeout.setValue(Integer.toString(v));
        }
        StationParameter voxLevel = map.get("VOXLevelExtendedStationParameter:1");
        if (voxLevel != null) {
            voxLevel.setValue(Integer.toString(data[10] & 0x0F));
        }
        StationParameter voxDelay = map.get("VOXDelayStationParameter:1");
        if (voxDelay != null) {
            voxDelay.setValue(Integer.toString(data[11] & 0x07));
        }
        StationParameter keyFuncArgutA53 = map.get("KeyFuncArgutA53StationParameter:1");
        if (keyFuncArgutA53 != null) {
            // Key function comes from the low two bits of address 0x13F.
            keyFuncArgutA53.setValue(Integer.toString(data[15] & 0x03));
        }

    }

    @Override
    public void read(String path, Set<StationParameter> parameters) throws IOException {

        try {

            // Checked before the port is opened, so the port is never touched without a
            // controller; the exception becomes an IOException below.
            if (progressController == null) {
                throw new IllegalStateException("Внутренняя ошибка чтения");
            }

            open();

            progressController.updateProgress(5);

            // The handshake steps run in this order, and any failure aborts before memory is read.
            out.write("PROGRAM".getBytes());
            out.flush();

            ok_wait();

            progressController.updateProgress(10);

            model_test();

            progressController.updateProgress(12);

            echo_test();

            progressController.updateProgress(15);

            // Each of the 49 block reads and 16 decoded channels advances progress by 80/65 points.
            double update_step = 80.0;
            update_step /= 65;
            // Starts at 20, so the 65 steps of 80/65 end exactly at 100.
            double update_status = 20.0;

            Map<String, StationParameter> map = new HashMap<>();

            for (StationParameter p : parameters) {
                // Keys look like "UHFRxFrequencyStationParameter:3"; if two parameters share a
                // class and ID, only the last one is kept.
                map.put(p.getClass().getSimpleName() + ":" + p.getID(), p);
            }

            //======================================================================
            // Read Radio Memory
            //======================================================================
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            // Eight zero bytes fill addresses 0 to 7, which are not read, so each index into bin
            // equals the station address.
            outputStream.write(new byte[8]);

            // Reads 49 blocks at addresses 0x08 to 0x188, which leaves bin 0x190 (400) bytes long.
            for (int offset = 0x08; offset < 0x190; offset += 0x08) {
                if (progressController.isStopped()) {
                    break;
                } else {
                    // Read memory
                    outputStream.write(read_memory(offset));
                    echo_test();

                    update_status += update_step;
                    progressController.updateProgress((int) update_status);
                }
            }

            // A cancelled read ends the session and fills no parameter.
            if (progressController.isStopped()) {
                out.write('E');
                out.flush();
                return;
            }

            // 3F0 - Call Tone
            byte call_tone[] = read_memory(0x3F0);

            // 'E' ends the session with the station before the port is closed; decoding below
            // works only on the copied bytes.
            out.write('E');
            out.flush();

            close();

            int ChID = 1;
            byte[] bin = outputStream.toByteArray();
            // There are 16 channel records of 16 bytes from 0x10 to 0x10F: channel 1 at 0x10,
            // channel 16 at 0x100. A cancel here leaves later channels unread but still decodes
            // the general and scan blocks.
            for (int offset = 0x10; offset < 0x110; offset += 0x10) {
                if (progressController.isStopped()) {
                    break;
                } else {
                    set_ch_settings(map, ChID, Arrays.copyOfRange(bin, offset, offset + 0x10));
                    ChID++;
                    update_status += update_step;
                    progressController.updateProgress((int) update_status);
                }
            }

            // bin is 0x190 bytes long, so all three ranges lie inside it; the scan range ends at
            // 0x182.
            set_gen120_settings(map, Arrays.copyOfRange(bin, 0x120, 0x130));
            set_gen130_settings(map, Arrays.copyOfRange(bin, 0x130, 0x140));
            set_scan170_settings(map, Arrays.copyOfRange(bin, 0x17e, 0x182));

            StationParameter callToneArgutA53 = map.get("CallToneArgutA53StationParameter:1");
            if (callToneArgutA53 != null) {
                // Low nibble of the first byte at address 0x3F0.
                callToneArgutA53.setValue(Integer.toString(call_tone[0] & 0x0F));
            }

            progressController.updateProgress(100);

        } catch (Exception ex) {
            Logger.getLogger(ParametersReaderArgutF23New.class.getName()).log(Level.SEVERE, null, ex);
            // Only the message survives in the IOException, while the full trace goes to the log.
            // A missing controller, a failed handshake or a bad reply header all end here.
            throw new IOException(ex.getMessage());
        } finally {
            // Closes the port even when a step failed or the read was cancelled.
            close();
        }
    }

}
