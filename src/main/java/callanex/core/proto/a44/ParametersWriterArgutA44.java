/*
 * Programs a radio station's memory over a serial port from a set of station parameters. write
 * first builds a 0xc80-byte image of the channel bank in memory, one 16-byte record per channel,
 * then opens the port and enters programming mode. It copies the image in 8-byte blocks through
 * write_memory, then writes two 8-byte settings blocks at 0xfc0 and 0xfe0. Each memory frame must
 * be answered by the byte 6, which ok_wait checks, and the session ends by sending 0x45. open sets
 * the out/in streams and serialPort, and close clears them, so the private helpers work only
 * between these calls.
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

import callanex.core.ParametersWriter;
import callanex.core.ProgressController;
import callanex.core.StationParameter;
import callanex.core.proto.a23new.ArgutUtils;

public class ParametersWriterArgutA44 implements ParametersWriter {

    private OutputStream out = null;
    private InputStream in = null;
    private final String port;
    private ProgressController progressController = null;
    /**
     * Set once at class load from os.name; it decides how open reaches the port.
     */
    private static final boolean isWindows;
    private static final int PORT_SPEED = 9600;
    private SerialPort serialPort;

    static {
        String osName = System.getProperty("os.name");
        isWindows = osName.contains("Windows") || osName.contains("windows");
    }

    /**
     * serialPort is nulled after closing, so a second call only clears streams that are already
     * null; write relies on this when it calls close both on success and in finally.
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
        CommPort commPort;
        // On Windows the port is looked up by name and opened with a 2000 ms timeout. Elsewhere
        // port is treated as a device path, which must exist or NoSuchPortException is thrown, and
        // RXTXPort opens it directly.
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
            // 9600 baud, 8 data bits, 1 stop bit, no parity.
            serialPort.setSerialPortParams(PORT_SPEED,
                    SerialPort.DATABITS_8,
                    SerialPort.STOPBITS_1,
                    SerialPort.PARITY_NONE);
            out = serialPort.getOutputStream();
            in = serialPort.getInputStream();
            serialPort.notifyOnDataAvailable(false); // No events!
        } else {
            throw new IOException("Не удается открыть порт: " + port);
        }
    }

    /**
     * Reads the station's reply to the previous frame. After a fixed 100 ms pause at least one
     * byte must be waiting and the first one must be 6; otherwise the exchange fails with
     * IllegalStateException. Any further waiting bytes stay unread.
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
     * Sends the byte 6 and requires it to be echoed back within 50 ms, with the same failure rule
     * as ok_wait.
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
     * Frame layout: 'W', the 16-bit memory address high byte first, a one-byte length, then length
     * bytes taken from data starting at buf_offset. For example, mem_offset 0x0fc0 goes out as
     * 0x0f, 0xc0. Only the low 8 bits of length are sent, so length must stay below 256; every
     * caller here passes 8.
     */
    private void write_memory(int mem_offset, byte[] data, int buf_offset, int length) throws IOException, InterruptedException {
        out.write('W');
        out.write((mem_offset >> 8) & 0xff);
        out.write(mem_offset & 0xff);
        out.write(length);
        out.write(data, buf_offset, length);
        out.flush();
        ok_wait();
    }

    public ParametersWriterArgutA44(String port) {
        this.port = port;
    }

    @Override
    public void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }

    /**
     * Packs the decimal digits of v as BCD into 4 bytes, two digits per byte, with the first pair
     * in the last byte. For example, 43612500 gives offset+3=0x43, offset+2=0x61, offset+1=0x25,
     * offset+0=0x00. Only the first eight digits are used. A value with fewer than eight digits
     * indexes past src, and the catch then zeroes all four bytes.
     */
    private void set_Freq(int offset, byte[] datablock, int v) {
        try {
            byte[] src = Integer.toString(v).getBytes();
            for (int i = 0; i < src.length; i++) {
                // Turns each ASCII digit into its numeric value by subtracting '0'.
                src[i] -= 0x30;
            }
            datablock[offset + 3] = src[1];
            datablock[offset + 3] |= (src[0] << 4);
            datablock[offset + 2] = src[3];
            datablock[offset + 2] |= (src[2] << 4);
            datablock[offset + 1] = src[5];
            datablock[offset + 1] |= (src[4] << 4);
            datablock[offset + 0] = src[7];
            datablock[offset + 0] |= (src[6] << 4);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException | Error nfe) {
            datablock[offset + 3] = 0;
            datablock[offset + 2] = 0;
            datablock[offset + 1] = 0;
            datablock[offset + 0] = 0;
        }
    }

    /**
     * The receive frequency takes bytes 0-3 of the channel record and the transmit frequency bytes
     * 4-7; the tones go to offsets 8 and 10 through ArgutUtils.
     */
    private void setRxFreq(byte[] datablock, int v) {
        set_Freq(0x0, datablock, v);
    }

    private void setTxFreq(byte[] datablock, int v) {
        set_Freq(0x4, datablock, v);
    }

    private void setRxTone(byte[] datablock, String v) {
        ArgutUtils.setTone_V2(0x8, datablock, v);
    }

    private void setTxTone(byte[] datablock, String v) {
        ArgutUtils.setTone_V2(0xa, datablock, v);
    }

    /**
     * Sends the programming-mode request and waits 200 ms. It returns false, so that write can
     * retry, when nothing has arrived or an I/O or interrupt error occurs. A reply other than 6
     * makes ok_wait throw IllegalStateException, which is not caught here and so aborts write
     * without a retry.
     */
    private boolean prog_init() {
        try {
            out.write(0x02);
            out.write("PROGRA".getBytes());
            out.flush();
            Thread.sleep(200);
            if (in.available() < 1) {
                return false;
            }
            ok_wait();
            return true;
        } catch (IOException ex) {
            Logger.getLogger(ParametersReaderArgutA44.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        } catch (InterruptedException ex) {
            Logger.getLogger(ParametersReaderArgutA44.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    @Override
    public void write(String comPort, Set<StationParameter> pl) throws IOException {
        try {
            // The controller is needed for stop checks and progress updates throughout, so write
            // refuses to run without one.
            if (progressController == null) {
                throw new IllegalStateException("Внутренняя ошибка чтения");
            }
            int ChID;
            double update_status = 0;
            // Progress per 8-byte block is 8 / 4088 * 100 ≈ 0.196 %. The transfer loop sends
            // (0xc80 - 0x10) / 8 = 398 blocks, which reaches about 77 %, and the final step jumps
            // to 100.
            double update_step = (8.0);
            update_step /= (4088.0);
            update_step *= 100.0;

            // Parameters are indexed by simple class name and ID, e.g. "BeepStationParameter:1"; a
            // later parameter with the same key replaces an earlier one. The global settings below
            // are looked up with ID 1.
            Map<String, StationParameter> map = new HashMap<>();
            for (StationParameter vp : pl) {
                String key = vp.getClass().getSimpleName() + ":" + vp.getID();
                map.put(key, vp);
            }
            ChID = 1;

            // The image starts with 16 filler bytes of 0xff so that an index into bin equals the
            // station memory address. The transfer loop relies on this when it passes blk_offset
            // as both the address and the buffer offset.
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] data = new byte[16];
            Arrays.fill(data, (byte) 0xff);
            outputStream.write(data);

            // One 16-byte record per channel from 0x10 up to 0xc80: 199 channels, with ChID
            // running from 1 to 199. A stop request ends the build early.
            for (int ch_offset = 0x10; ch_offset < 0xc80; ch_offset = ch_offset + 16) {
                if (progressController.isStopped()) {
                    break;
                }

                // Unset fields stay 0xff; byte 12 holds the flags and starts cleared.
                data = new byte[16];
                Arrays.fill(data, (byte) 0xff);
                data[12] = 0;

                StationParameter StateSP = map.get("ChannelStateStationParameter:" + ChID);
                Integer v;
                // A non-zero state skips all further fields, so the record is written with every
                // byte 0xff except the already zeroed byte 12. ChID still advances, which keeps
                // records aligned with IDs.
                if (StateSP != null) {
                    v = (Integer) StateSP.getValue();
                    if (v != 0) {
                        outputStream.write(data); // Канал отключен
                        ChID++;
                        continue;
                    }
                }

                StationParameter RxToneSP = map.get("RxToneDCSStationParameter:" + ChID);
                if (RxToneSP != null) {
                    setRxTone(data, RxToneSP.toString());
                }
                StationParameter TxToneSP = map.get("TxToneDCSStationParameter:" + ChID);
                if (TxToneSP != null) {
                    setTxTone(data, TxToneSP.toString());
                }
                StationParameter UHFRxFrequencySP = map.get("UHFRxFrequencyStationParameter:" + ChID);
                if (UHFRxFrequencySP != null) {
                    // getValue must return an Integer here; any other type throws
                    // ClassCastException, which write turns into an IOException.
                    int rxf = (Integer) UHFRxFrequencySP.getValue();
                    setRxFreq(data, rxf);
                }
                StationParameter UHFTxFrequencySP = map.get("UHFTxFrequencyStationParameter:" + ChID);
                if (UHFTxFrequencySP != null) {
                    int txf = (Integer) UHFTxFrequencySP.getValue();
                    setTxFreq(data, txf);
                }

                // Busy lock is bit 0x08 of byte 12: zero clears it, and any other value sets it.
                StationParameter BusyLockSP = map.get("BusyLockStationParameter:" + ChID);
                if (BusyLockSP != null) {
                    Integer on = (Integer) BusyLockSP.getValue();
                    if (on == 0) {
                        data[12] = (byte) (data[12] & (~0x08)); // Disable 
                    } else {
                        data[12] = (byte) (data[12] | 0x08); // Enable
                    }
                }
                StationParameter TxPowerHighMidLowSP = map.get("TxPowerHighMidLowStationParameter:" + ChID);
                if (TxPowerHighMidLowSP != null) {
                    Integer p = (Integer) TxPowerHighMidLowSP.getValue();
                    // Power value 1 sets 0x10, 2 sets 0x20, and any other value leaves both bits
                    // clear.
                    if (p == 1) {
                        data[12] = (byte) (data[12] | 0x10); // Mid Power 
                    } else if (p == 2) {
                        data[12] = (byte) (data[12] | 0x20); // Low Power                         
                    }
                }

                outputStream.write(data);
                ChID++;
            }

            // With no stop request, bin is 16 + 199 * 16 = 3200 bytes, exactly 0xc80.
            byte[] bin = outputStream.toByteArray();
            this.open();
            // prog_init is tried at most 10 times; the tenth false result aborts the write.
            int rtrs = 10;
            while (prog_init() == false) {
                rtrs -= 1;
                if (rtrs == 0) {
                    throw new IllegalStateException("Ошибка входа в режим программирования! [Станция не ответила]");
                }
            }
            // After the mode request the station must return at least 8 bytes within 500 ms; they
            // are skipped unread before the echo test.
            out.write('M');
            out.write(0x02);
            Thread.sleep(500);
            if (in.available() < 8) {
                throw new IllegalStateException("Ошибка входа в режим программирования! [Станция не ответила]");
            }
            in.skip(8);

            echo_test();
            // Write channel bank
            for (int blk_offset = 0x10; blk_offset < 0xc80; blk_offset = blk_offset + 8) {
                if (progressController.isStopped()) {
                    break;
                }

                write_memory(blk_offset, bin, blk_offset, 8);
                update_status = update_status + update_step;
                progressController.updateProgress((int) update_status);
            }
            // A cancelled write ends the session here, before the settings blocks.
            if (progressController.isStopped()) {
                out.write(0x45);
                out.flush();
                return;
            }

            // The first settings block, at 0xfc0, starts as all 0xff, so only the bits set below
            // change.
            bin = new byte[8];
            Arrays.fill(bin, (byte) 0xff);
            // Write main settings area;
            StationParameter SQLLevelSP = map.get("SQLLevelStationParameter:" + 1);
            if (SQLLevelSP != null) {
                Integer level = (Integer) SQLLevelSP.getValue();
                // Only the low 4 bits of the squelch level are stored; for example, 18 becomes 2.
                bin[1] = (byte) (level & 0xf);
            }
            StationParameter BeepSP = map.get("BeepStationParameter:" + 1);
            if (BeepSP != null) {
                Boolean v = (Boolean) BeepSP.getValue();
                if (v) {
                    bin[0] |= 0x01; // Байт [0], бит [0]
                } else {
                    bin[0] &= ~0x01;
                }
            }
            StationParameter PTTTimeout = map.get("PTTTimeoutStationParameter:" + 1);
            if (PTTTimeout != null) {
                Integer v = (Integer) PTTTimeout.getValue();
                // A timeout of 0 maps to 0, 60 maps to 1, and any other value maps to 2.
                switch (v) {
                    case 0:
                        bin[3] = 0;
                        break;
                    case 60:
                        bin[3] = 1;
                        break;
                    default:
                        bin[3] = 2;
                        break;
                }
            }
            write_memory(0xfc0, bin, 0, 8);

            // Write other service parameters
            bin = new byte[8];
            // The second settings block, at 0xfe0, starts zeroed, with byte 3 fixed at 4 and byte
            // 7 at 0.
            Arrays.fill(bin, (byte) 0x00);
            bin[3] = 4;
            bin[7] = 0;

            StationParameter BatSavingSP = map.get("BatSavingStationParameter:" + 1);
            if (BatSavingSP != null) {
                Integer v = (Integer) BatSavingSP.getValue();
                // byteValue keeps only the low 8 bits, so 300 would be stored as 44.
                bin[6] = v.byteValue();
            }
            // This reads the ChannelBW parameter: true stores 0x04 in byte 0, and false stores
            // 0x03.
            StationParameter RFPowerSP = map.get("ChannelBWStationParameter:" + 1);
            if (RFPowerSP != null) {
                Boolean v = (Boolean) RFPowerSP.getValue();
                if (v) {
                    bin[0] = 0x04;
                } else {
                    bin[0] = 0x03;
                }
            }
            StationParameter VOXLevelSP = map.get("VOXLevelStationParameter:" + 1);
            if (VOXLevelSP != null) {
                Integer v = (Integer) VOXLevelSP.getValue();
                bin[4] = v.byteValue();
            }
            StationParameter CallTone = map.get("CallToneArgutA44StationParameter:" + 1);
            if (CallTone != null) {
                Integer v = (Integer) CallTone.getValue();
                bin[5] = v.byteValue();
            }
            StationParameter LEDSP = map.get("LEDStationParameter:" + 1);
            if (LEDSP != null) {
                int v = (Integer) LEDSP.getValue();
                // The LED mode keeps two bits and lands in bits 2-3 of byte 1; for example, 2
                // gives 0x08.
                v = v & 3;
                bin[1] |= (v << 2) & 0xc;

            }
            StationParameter KeyLock = map.get("KeyLockStationParameter:" + 1);
            if (KeyLock != null) {
                Boolean v = (Boolean) KeyLock.getValue();
                if (v) {
                    bin[1] |= 0x02;
                }
            }
            StationParameter ModeA44SP = map.get("ModeA44StationParameter:" + 1);
            if (ModeA44SP != null) {
                Boolean v = (Boolean) ModeA44SP.getValue();
                if (v) {
                    // This mode sets bits 0 and 2 of byte 2, i.e. 0x05.
                    bin[2] |= (0x1 | (0x1 << 2));
                }
            }
            // Beep is written to both blocks: bit 0 of byte 0 at 0xfc0, and bit 4 of byte 2 here.
            if (BeepSP != null) {
                Boolean v = (Boolean) BeepSP.getValue();
                if (v) {
                    bin[2] |= (0x1 << 4);
                }
            }
            StationParameter ScanA44SP = map.get("ScanA44StationParameter:" + 1);
            if (ScanA44SP != null) {
                int v = (Integer) ScanA44SP.getValue();
                // The scan mode keeps two bits: 0 sets 0x40, 1 sets 0x50 and 2 sets 0x60 in byte
                // 1, while 3 sets nothing.
                v = v & 3;
                switch (v) {
                    case 0: //VFO
                        bin[1] |= (1 << 6);
                        break;
                    case 1: //MEM
                        bin[1] |= (1 << 6) | (1 << 4);
                        break;
                    case 2: //CH
                        bin[1] |= (1 << 6) | (1 << 5);
                        break;

                }
            }

            write_memory(0xfe0, bin, 0, 8);
            progressController.updateProgress(100);
            out.write(0x45);
            out.flush();
            close();
        } catch (Exception ex) {
            Logger.getLogger(ParametersReaderArgutA44.class.getName()).log(Level.SEVERE, null, ex);
            throw new IOException(ex.getMessage());
        } finally {
            close();
        }
    }
}
