/*
 * Reads the whole memory image of an Argut A44 radio over a serial port and copies decoded values
 * into the given station parameters. read opens the port, enters programming mode, skips an 8-byte
 * reply, then pulls 4088 bytes in 8-byte blocks with an echo check after each block, timing every
 * reply by fixed sleeps and polling of available(). The buffered image is then decoded: 16-byte
 * channel records for channels 1 to 195 and two 8-byte settings blocks. Parameters are matched by
 * class simple name plus ID, and setProgressController must be called before read.
 */
package callanex.core.proto.a44;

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

public class ParametersReaderArgutA44 implements ParametersReader {

    private static final int PORT_SPEED = 9600;
    private static final boolean isWindows;
    private final String port;
    private ProgressController progressController = null;
    /**
     * serialPort, out and in are set by open and cleared by close; every exchange method needs
     * them open.
     */
    private SerialPort serialPort;
    private OutputStream out = null;
    private InputStream in = null;

    static {
        // Picks how open finds the port: by registered port identifier on Windows, by device file
        // path elsewhere.
        String osName = System.getProperty("os.name");
        isWindows = (osName.contains("Windows") || osName.contains("windows"));
    }

    /**
     * Releases the port and drops both streams; a repeated call does nothing more because
     * serialPort is already null.
     */
    public void close() {
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
        out = null;
        in = null;
    }

    private void open() throws Exception {
        final CommPort commPort;
        if (isWindows) {
            // On Windows the name is looked up as a registered port and opened with a 2000 ms
            // timeout under this class's name.
            final CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(port);
            commPort = portIdentifier.open(this.getClass().getName(), 2000);
        } else {
            // Elsewhere the name is a device path; a missing file gives NoSuchPortException before
            // RXTX is tried.
            File dev = new File(port);
            if (!dev.exists()) {
                throw new NoSuchPortException();
            }
            commPort = new RXTXPort(port);
        }
        if (commPort instanceof SerialPort) {
            serialPort = (SerialPort) commPort;
            // 9600 baud, 8 data bits, 1 stop bit, no parity.
            serialPort.setSerialPortParams(PORT_SPEED, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            out = serialPort.getOutputStream();
            in = serialPort.getInputStream();
            // No data events are used: every read below polls available() after a fixed sleep.
            serialPort.notifyOnDataAvailable(false);
        } else {
            throw new java.io.IOException("Не удается открыть порт: " + port);
        }
    }

    public ParametersReaderArgutA44(String port) {
        this.port = port;
    }

    @Override
    public void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }

    /**
     * Waits 100 ms and expects one acknowledgment byte 0x06; no byte or any other byte throws
     * IllegalStateException.
     */
    private void ok_wait() throws IOException, InterruptedException {
        Thread.sleep(100);
        if (in.available() < 1) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        int ret = in.read();
        if (ret != 6) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
    }

    /**
     * Sends 0x06 and, 50 ms later, expects 0x06 back; read runs it once after entering programming
     * mode and again after each memory block.
     */
    private void echo_test() throws IOException, InterruptedException {
        out.write(6);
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
     * Requests l bytes at a 16-bit offset by sending 0x52, offset high byte, offset low byte and
     * length; for offset 0x0FC0 that is 0x52 0x0F 0xC0 0x08. After 50 ms at least l + 4 bytes must
     * be waiting, beginning with 0x57 and an echo of offset and length, and the data then come in
     * one read call.
     */
    private byte[] read_memory(int offset, int l) throws IOException, InterruptedException {
        out.write(0x52);
        out.write((offset >> 8) & 0xFF);
        out.write(offset & 0xFF);
        out.write(l & 0xFF);
        out.flush();
        Thread.sleep(50);
        if (in.available() < l + 4) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        int ret = in.read();
        if (ret != 0x57) {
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
        if (ret != l) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }

        byte[] data = new byte[l];
        in.read(data);

        return data;
    }

    private byte[] read_memory(int offset) throws IOException, InterruptedException {
        // 8 bytes is the block size read steps by.
        return read_memory(offset, 8);
    }

    private String getRxCTCSSFreq(byte[] data) {
        // Tones sit at byte 8 (receive) and byte 10 (transmit) of a channel record and are decoded
        // by ArgutUtils.getTone_V2.
        return ArgutUtils.getTone_V2(data, 8);
    }

    private String getTxCTCSSFreq(byte[] data) {
        return ArgutUtils.getTone_V2(data, 10);
    }

    /**
     * Bytes 0–3 hold the receive frequency as packed digits, last byte first; each nibble gets
     * 0x30 added to form an ASCII digit and 0x2c puts a comma after the third digit. Any of these
     * bytes equal to 0xFF (-1 as a signed byte) gives an empty string. Example: bytes 00 25 46 04
     * give "044,625000 МГц".
     */
    private String getRxFreq(byte[] data) {
        if (data[0] == -1 || data[1] == -1 || data[2] == -1 || data[3] == -1) {
            return "";
        }
        final byte[] rx = new byte[9];
        rx[0] = (byte) ((data[3] >> 4) & 0xF);
        rx[1] = (byte) (data[3] & 0xF);
        rx[2] = (byte) ((data[2] >> 4) & 0xF);
        rx[3] = 0x2c;
        rx[4] = (byte) (data[2] & 0xF);
        rx[5] = (byte) ((data[1] >> 4) & 0xF);
        rx[6] = (byte) (data[1] & 0xF);
        rx[7] = (byte) ((data[0] >> 4) & 0xF);
        rx[8] = (byte) (data[0] & 0xF);

        rx[0] += 0x30;
        rx[1] += 0x30;
        rx[2] += 0x30;
        rx[4] += 0x30;
        rx[5] += 0x30;
        rx[6] += 0x30;
        rx[7] += 0x30;
        rx[8] += 0x30;
        return new String(rx) + "0 МГц";
    }

    /**
     * Same layout as getRxFreq, taken from bytes 4–7 of the record.
     */
    private String getTxFreq(byte[] data) {
        if (data[7] == -1 || data[6] == -1 || data[5] == -1 || data[4] == -1) {
            return "";
        }
        final byte[] tx = new byte[9];
        tx[0] = (byte) ((data[7] >> 4) & 0xF);
        tx[1] = (byte) (data[7] & 0xF);
        tx[2] = (byte) ((data[6] >> 4) & 0xF);
        tx[3] = 0x2c;
        tx[4] = (byte) (data[6] & 0xF);
        tx[5] = (byte) ((data[5] >> 4) & 0xF);
        tx[6] = (byte) (data[5] & 0xF);
        tx[7] = (byte) ((data[4] >> 4) & 0xF);
        tx[8] = (byte) (data[4] & 0xF);

        tx[0] += 0x30;
        tx[1] += 0x30;
        tx[2] += 0x30;
        tx[4] += 0x30;
        tx[5] += 0x30;
        tx[6] += 0x30;
        tx[7] += 0x30;
        tx[8] += 0x30;
        return new String(tx) + "0 МГц";
    }

    /**
     * Sends 0x02 then "PROGRA" and waits 200 ms. Returns false when nothing has arrived or an I/O
     * error occurs, so read retries; a byte that arrives but is not 0x06 makes ok_wait throw,
     * which ends read without a retry.
     */
    private boolean prog_init() {
        try {
            out.write(2);
            out.write("PROGRA".getBytes());
            out.flush();
            Thread.sleep(200);
            if (in.available() < 1) {
                return false;
            }
            ok_wait();
        } catch (IOException | InterruptedException ex) {
            Logger.getLogger(ParametersReaderArgutA44.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
        return true;
    }

    @Override
    public void read(String path, Set<StationParameter> pl) throws IOException {
        try {
            // Checked first because the block loop and decoding query the controller on every
            // step.
            if (progressController == null) {
                throw new IllegalStateException("Внутренняя ошибка чтения");
            }
            open();
            // Allows 10 attempts: the counter falls from 10 to 0 and the tenth failure throws.
            int rtrs = 10;
            while (!prog_init()) {
                if (--rtrs == 0) {
                    throw new IllegalStateException("Ошибка входа в режим программирования! [Станция не ответила]");
                }
            }
            // After programming mode, 0x4D 0x02 is sent and an 8-byte reply is awaited 500 ms
            // later; its contents are skipped without a check before the echo test.
            out.write(0x4D);
            out.write(2);
            Thread.sleep(500);
            if (in.available() < 8) {
                throw new IllegalStateException("Ошибка входа в режим программирования! [Станция не ответила]");
            }
            in.skip(8);
            echo_test();
            // Progress per block is 8 / 4088 × 100 ≈ 0.196 percent, so 511 blocks reach about 100,
            // shown truncated to an int.
            double update_step = 8;
            update_step /= 4088;
            update_step *= 100;
            double update_status = 0;

            // Keys look like "UHFRxFrequencyStationParameter:5"; a parameter whose key repeats
            // replaces the earlier one.
            Map<String, StationParameter> map = new HashMap<>();
            for (StationParameter p : pl) {
                map.put(p.getClass().getSimpleName() + ":" + p.getID(), p);
            }

            final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Reads 0..4087 in 8-byte blocks, with an echo check after each one. Cancelling stops
            // early: the read then sends the end command and fills no parameter.
            for (int offset = 0; offset < 4088 && !progressController.isStopped(); offset += 8) {

                byte[] data = read_memory(offset);
                echo_test();

                update_status += update_step;
                outputStream.write(data, 0, data.length);
                progressController.updateProgress((int) update_status);
            }

            byte[] bin = outputStream.toByteArray();
            // This return still passes through finally, which closes the port.
            if (progressController.isStopped()) {
                out.write(0x45);
                out.flush();
                return;
            }

            // Channel N's record starts at N × 16, so channel 1 covers bytes 16–31 and channel 195
            // bytes 3120–3135. Cancelling here only cuts this loop; settings decoding and the
            // closing write still follow.
            for (int channel = 1; channel < 196 && !progressController.isStopped(); ++channel) {
                int offst = channel * 16;
                byte[] data = Arrays.copyOfRange(bin, offst, offst + 16);

                StationParameter UHFRxFrequency = map.get("UHFRxFrequencyStationParameter:" + channel);
                StationParameter UHFTxFrequency = map.get("UHFTxFrequencyStationParameter:" + channel);
                StationParameter RxTone = map.get("RxToneDCSStationParameter:" + channel);
                StationParameter TxTone = map.get("TxToneDCSStationParameter:" + channel);
                StationParameter OnOff = map.get("ChannelStateStationParameter:" + channel);

                // A channel is left untouched unless all five core parameters exist for it.
                if (UHFRxFrequency == null || UHFTxFrequency == null || RxTone == null || TxTone == null || OnOff == null) {
                    continue;
                }

                try {
                    // ChannelState becomes "0" only when both frequencies decode; an empty receive
                    // or transmit frequency sets "1", and a receive frequency already written
                    // stays.
                    String freq = getRxFreq(data);
                    if (!freq.isEmpty()) {
                        UHFRxFrequency.setValue(freq);
                        OnOff.setValue("0");
                        freq = getTxFreq(data);
                        if (!freq.isEmpty()) {
                            UHFTxFrequency.setValue(freq);
                            OnOff.setValue("0");
                            RxTone.setValue(getRxCTCSSFreq(data));
                            TxTone.setValue(getTxCTCSSFreq(data));

                            // Bits 4–5 of byte 12 give the power level 0–3, e.g. 0x20 gives 2; bit
                            // 3 gives busy lock.
                            StationParameter power = map.get("TxPowerHighMidLowStationParameter:" + channel);
                            if (power != null) {
                                power.setValue(Integer.toString((data[12] & 0x30) >> 4));
                            }

                            StationParameter busy_lock = map.get("BusyLockStationParameter:" + channel);
                            if (busy_lock != null) {
                                busy_lock.setValue(((data[12] & 0x08) != 0) ? "1" : "0");
                            }

                        } else {
                            OnOff.setValue("1");
                        }
                    } else {
                        OnOff.setValue("1");
                    }
                } catch (IllegalArgumentException ex) {
                    System.err.println(ex.getMessage());
                }

            }

            // First settings block at 0xFC0 (4032): byte 0 bit 0 is beep, byte 1 low nibble
            // squelch, byte 3 low two bits timeout.
            byte[] data = Arrays.copyOfRange(bin, 0xfc0, 0xfc8);

            StationParameter sql = map.get("SQLLevelStationParameter:1");
            if (sql != null) {
                sql.setValue(Integer.toString(data[1] & 0x0F));
            }
            StationParameter beep = map.get("BeepStationParameter:1");
            if (beep != null) {
                beep.setValue(((data[0] & 1) != 0) ? "Вкл" : "Выкл");
            }
            StationParameter tot = map.get("PTTTimeoutStationParameter:1");
            if (tot != null) {
                // Timeout code 0 gives 0, 1 gives 60, and 2 or 3 give 180.
                switch (data[3] & 0x03) {
                    case 0:
                        tot.setValue("0");
                        break;
                    case 1:
                        tot.setValue("60");
                        break;
                    default:
                        tot.setValue("180");
                        break;
                }
            }

            // Second settings block at 0xFE0 (4064).
            data = Arrays.copyOfRange(bin, 0xfe0, 0xfe8);
            StationParameter bat_save = map.get("BatSavingStationParameter:1");
            if (bat_save != null) {
                bat_save.setValue(Integer.toString(data[6] & 7));
            }
            StationParameter bw = map.get("ChannelBWStationParameter:1");
            if (bw != null) {
                // Byte 0 values other than 3 and 4 leave the bandwidth unchanged.
                if (data[0] == 3) {
                    bw.setValue("0");
                } else if (data[0] == 4) {
                    bw.setValue("1");
                }
            }

            StationParameter vox = map.get("VOXLevelStationParameter:1");
            if (vox != null) {
                // Values above 10 are capped at 10; the cap changes only this local copy, not bin.
                if (data[4] > 10) {
                    data[4] = 10;
                }
                vox.setValue(Integer.toString(data[4]));
            }

            StationParameter callTone = map.get("CallToneArgutA44StationParameter:1");
            if (callTone != null) {
                callTone.setValue(Integer.toString(data[5]));
            }

            StationParameter led = map.get("LEDStationParameter:1");
            if (led != null) {
                // LED uses bits 2–3; 0x0C matches no case and leaves the value unchanged.
                switch (data[1] & 0x0C) {
                    case 0x00:
                        led.setValue("0");
                        break;
                    case 0x04:
                        led.setValue("1");
                        break;
                    case 0x08:
                        led.setValue("2");
                        break;
                }
            }

            StationParameter key_lock = map.get("KeyLockStationParameter:1");
            if (key_lock != null) {
                key_lock.setValue(((data[1] & 0x02) != 0) ? "Вкл" : "Выкл");
            }

            StationParameter mode = map.get("ModeA44StationParameter:1");
            if (mode != null) {
                // Any of the low three bits set gives "1".
                mode.setValue(((data[2] & 0x7) != 0) ? "1" : "0");
            }

            StationParameter scan = map.get("ScanA44StationParameter:1");
            if (scan != null) {
                // Scan uses bits 4–6; only 0x40, 0x50 and 0x60 set a value, others leave it
                // unchanged.
                switch (data[1] & 0x70) {
                    case 0x40:
                        scan.setValue("0");
                        break;
                    case 0x50:
                        scan.setValue("1");
                        break;
                    case 0x60:
                        scan.setValue("2");
                        break;
                }
            }

            progressController.updateProgress(100);
            // The closing byte 0x45 is sent on this normal path as on cancel.
            out.write(0x45);
            out.flush();
            close();
        } catch (Exception ex) {
            Logger.getLogger(ParametersReaderArgutA44.class.getName()).log(Level.SEVERE, null, ex);
            // Every failure, including the protocol IllegalStateExceptions, is logged with its
            // stack and rethrown as an IOException carrying only the message.
            throw new IOException(ex.getMessage());
        } finally {
            // Runs after the close above as well; close tolerates the second call.
            close();
        }
    }
}
