/*
 * Programs a radio station over a serial link from a fixed parameter image. write() indexes the
 * given parameters by simple class name and ID, then encodes sixteen 16-byte channel blocks, a
 * zero block, a language block and a general-settings block into one byte array, plus a separate
 * scan-mask block. Only then does it open the port, send the PROGRAM handshake, check the model
 * reply and an echo, and stream the image in 8-byte 'W' frames, each acknowledged with 0x06. The
 * session ends with an 'E' byte, and the finally block closes the port on every exit path.
 * setProgressController must be called before write.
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

import callanex.core.ParametersWriter;
import callanex.core.ProgressController;
import callanex.core.StationParameter;
import callanex.core.proto.a23new.ArgutUtils;
import callanex.core.proto.a23new.ParametersReaderArgutF23New;

public class ParametersWriterArgutA53 implements ParametersWriter {

    /**
     * Set once per JVM from os.name; a match on either spelling picks the CommPortIdentifier path
     * in open().
     */
    private final static boolean isWindows;
    private final static int PORT_SPEED = 9600;

    static {
        String osName = System.getProperty("os.name");
        isWindows = osName.contains("Windows") || osName.contains("windows");
    }
    private final String port;
    /**
     * Must be set through setProgressController before write; write rejects a null controller and
     * polls this one for cancellation throughout.
     */
    private ProgressController progressController = null;
    private SerialPort serialPort;
    /**
     * Both streams are null until open() succeeds and are reset by close(), so the exchange
     * helpers only work between those two calls.
     */
    private OutputStream out = null;
    private InputStream in = null;

    /**
     * Nulls the port after closing it, so a second call does nothing further, such as the one in
     * write's finally block after a successful run.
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
     * On Windows the name is resolved through CommPortIdentifier with a 2000 ms open timeout.
     * Elsewhere port is treated as a device path that must exist and is opened directly as an
     * RXTXPort. A port that is not a SerialPort is rejected.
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
            // 9600 baud, 8 data bits, 1 stop bit, no parity.
            serialPort.setSerialPortParams(PORT_SPEED, 8, 1, SerialPort.PARITY_NONE);
            out = serialPort.getOutputStream();
            in = serialPort.getInputStream();
            // Replies are read by polling available() after fixed sleeps, not through
            // data-available events.
            serialPort.notifyOnDataAvailable(false);
        } else {
            throw new IOException("Не удается открыть порт: " + port);
        }
    }

    /**
     * Sleeps tmt milliseconds rather than blocking on read, then requires at least one waiting
     * byte and requires the first byte to be 0x06. Silence or any other byte throws
     * IllegalStateException, which the PROGRAM retry loop in write catches. Any further waiting
     * bytes are left unread.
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
     * Sends 0x02 and expects an 8-byte identity reply within 100 ms. Only the first six bytes are
     * compared, against a fixed ASCII signature; the last two are ignored.
     */
    private void model_test() throws IOException, InterruptedException {
        out.write(0x02);
        out.flush();
        Thread.sleep(100);
        if (in.available() < 8) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        byte data[] = new byte[8];
        in.read(data);
        if (data[0] != 'P' || data[1] != '3' || data[2] != '2' || data[3] != '0' || data[4] != '7' || data[5] != '3') {
            throw new IllegalStateException("Ошибка обмена! [Неверный тип станции]");
        }
    }

    /**
     * Sends 0x06 and requires the same byte back within 50 ms; write calls it after model_test and
     * before the first memory frame.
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
     * Frame layout is 'W', address high byte, address low byte, length, then the data bytes,
     * followed by a 100 ms ACK wait. Only the low 16 bits of the address are sent. length must fit
     * in 0 to 255, because out.write(int) sends only the low eight bits.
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

    /**
     * The Rx tone goes at byte offset 8 of the channel block and the Tx tone (next method) at
     * offset 10; ArgutUtils.setTone_V1 does the encoding.
     */
    private void setRxCTCSSFreq(byte[] data, String CTCSS) {
        ArgutUtils.setTone_V1(8, data, CTCSS);
    }

    private void setTxCTCSSFreq(byte[] data, String CTCSS) {
        ArgutUtils.setTone_V1(10, data, CTCSS);
    }

    /**
     * Packs the scan flags of channels 1 to 16 into two bytes: channels 1 to 8 set bits 0 to 7 of
     * scan[14], and channels 9 to 16 set bits 0 to 7 of scan[15]. For example, with channels 1 and
     * 10 enabled, scan[14] becomes 0x01 and scan[15] becomes 0x02. Bits are only ORed in, so the
     * caller must clear both bytes first. An absent or false parameter leaves its bit clear.
     */
    private void fillScan(Map<String, StationParameter> map, byte[] scan) {

        StationParameter channelScanOnOff = map.get("ChannelScanOnOffStationParameter:1");
        if (channelScanOnOff != null) {
            scan[14] |= (((Boolean) channelScanOnOff.getValue()) ? 0x1 : 0x0);
        }

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:2");
        if (channelScanOnOff != null) {
            scan[14] |= (((Boolean) channelScanOnOff.getValue()) ? 0x2 : 0x0);
        }

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:3");
        if (channelScanOnOff != null) {
            scan[14] |= (((Boolean) channelScanOnOff.getValue()) ? 0x4 : 0x0);
        }

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:4");
        if (channelScanOnOff != null) {
            scan[14] |= (((Boolean) channelScanOnOff.getValue()) ? 0x8 : 0x0);
        }

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:5");
        if (channelScanOnOff != null) {
            scan[14] |= (((Boolean) channelScanOnOff.getValue()) ? 0x10 : 0x0);
        }

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:6");
        if (channelScanOnOff != null) {
            scan[14] |= (((Boolean) channelScanOnOff.getValue()) ? 0x20 : 0x0);
        }

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:7");
        if (channelScanOnOff != null) {
            scan[14] |= (((Boolean) channelScanOnOff.getValue()) ? 0x40 : 0x0);
        }

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:8");
        if (channelScanOnOff != null) {
            scan[14] |= (((Boolean) channelScanOnOff.getValue()) ? 0x80 : 0x0);
        }

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:9");
        if (channelScanOnOff != null) {
            scan[15] |= (((Boolean) channelScanOnOff.getValue()) ? 0x1 : 0x0);
        }

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:10");
        if (channelScanOnOff != null) {
            scan[15] |= (((Boolean) channelScanOnOff.getValue()) ? 0x2 : 0x0);
        }

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:11");
        if (channelScanOnOff != null) {
            scan[15] |= (((Boolean) channelScanOnOff.getValue()) ? 0x4 : 0x0);
        }

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:12");
        if (channelScanOnOff != null) {
            scan[15] |= (((Boolean) channelScanOnOff.getValue()) ? 0x8 : 0x0);
        }

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:13");
        if (channelScanOnOff != null) {
            scan[15] |= (((Boolean) channelScanOnOff.getValue()) ? 0x10 : 0x0);
        }

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:14");
        if (channelScanOnOff != null) {
            scan[15] |= (((Boolean) channelScanOnOff.getValue()) ? 0x20 : 0x0);
        }

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:15");
        if (channelScanOnOff != null) {
            scan[15] |= (((Boolean) channelScanOnOff.getValue()) ? 0x40 : 0x0);
        }

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:16");
        if (channelScanOnOff != null) {
            scan[15] |= (((Boolean) channelScanOnOff.getValue()) ? 0x80 : 0x0);
        }

    }

    /**
     * Any failure is logged and rethrown as an IOException that carries only the message. This
     * covers a missing controller, a cast mismatch on a parameter value and an exchange error.
     */
    @Override
    public void write(String path, Set<StationParameter> pl) throws IOException {
        try {
            if (progressController == null) {
                throw new IllegalStateException("Внутренняя ошибка чтения");
            }

            // Keys look like "UHFRxFrequencyStationParameter:3". If two parameters share a key,
            // the one iterated last replaces the earlier one.
            Map<String, StationParameter> map = new HashMap<>();
            for (StationParameter p : pl) {
                map.put(p.getClass().getSimpleName() + ":" + p.getID(), p);
            }

            int ChID = 1;
            int offset = 0;

            Integer v;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // 256 bytes at 16 per block gives channel blocks for ChID 1 to 16, unless cancellation
            // ends the loop early.
            while (offset < 256 && !progressController.isStopped()) {
                byte data[] = new byte[16];
                Arrays.fill(data, (byte) 0);

                StationParameter onOff = map.get("ChannelStateStationParameter:" + ChID);
                // A channel is encoded when ChannelState is absent or 0. Any other value marks the
                // channel empty, and its whole block becomes 0xFF in the else branch.
                if ((onOff == null) || (((Integer) onOff.getValue()) == 0)) {
                    StationParameter RxTone = map.get("RxToneDCSStationParameter:" + ChID);
                    if (RxTone != null) {
                        setRxCTCSSFreq(data, RxTone.toString());
                    }
                    StationParameter TxTone = map.get("TxToneDCSStationParameter:" + ChID);
                    if (TxTone != null) {
                        setTxCTCSSFreq(data, TxTone.toString());
                    }
                    StationParameter UHFRxFrequency = map.get("UHFRxFrequencyStationParameter:" + ChID);
                    if (UHFRxFrequency != null) {
                        ArgutUtils.setRxFreq(data, (int) UHFRxFrequency.getValue());
                    }
                    StationParameter UHFTxFrequency = map.get("UHFTxFrequencyStationParameter:" + ChID);
                    if (UHFTxFrequency != null) {
                        ArgutUtils.setTxFreq(data, (int) UHFTxFrequency.getValue());
                    }
                    // Bandwidth is bit 4 of byte 13, power is bit 5 of byte 13, and companding is
                    // bit 5 of byte 12. Each flag is explicitly set or cleared, so the order of
                    // these blocks does not affect the result.
                    StationParameter channelBW = map.get("ChannelBWStationParameter:" + ChID);
                    if (channelBW != null) {
                        Boolean wide = (Boolean) channelBW.getValue();
                        if (wide) {
                            data[13] |= (1 << 4);
                        } else {
                            data[13] &= ~(1 << 4);
                        }
                    }
                    StationParameter compandOnOff = map.get("CompandOnOffStationParameter:" + ChID);
                    if (compandOnOff != null) {
                        Integer comp = (Integer) compandOnOff.getValue();
                        if (comp == 0) {
                            data[12] &= ~(1 << 5);
                        } else {
                            data[12] |= (1 << 5);
                        }
                    }
                    StationParameter busyLock = map.get("BusyLockQTDQTStationParameter:" + ChID);
                    if (busyLock != null) {
                        Integer bl = (Integer) busyLock.getValue();
                        // Both busy-lock bits are cleared first: 1 sets 0x08, 2 sets 0x10, as
                        // the reader decodes them, and any other value leaves them clear.
                        data[12] &= ~(0x18);
                        if (bl == 1) {
                            data[12] |= 0x08;
                        } else if (bl == 2) {
                            data[12] |= 0x10;
                        }
                    }
                    StationParameter txPowerHighLow = map.get("TxPowerHighLowStationParameter:" + ChID);
                    if (txPowerHighLow != null) {
                        Integer on = (Integer) txPowerHighLow.getValue();
                        if (on == 0) {
                            data[13] &= ~(1 << 5);
                        } else {
                            data[13] |= (1 << 5);
                        }
                    }
                    StationParameter channelScanOnOff = map.get("ChannelScanOnOffStationParameter:" + ChID);
                    if (channelScanOnOff != null) {
                        Boolean on = (Boolean) channelScanOnOff.getValue();
                        if (on) {
                        }
                    }

                    // These bits of bytes 12, 14 and 15 are forced on for every encoded channel,
                    // whatever the parameters say.
                    data[12] |= (0xC0);
                    
                    data[14] |= (0xFC);
                    data[15] |= (0xFF);

                    // Encoded and empty channels alike advance ChID, so block n of the image
                    // always belongs to channel n.
                    outputStream.write(data);

                    ChID++;
                } else {
                    Arrays.fill(data, (byte) 0xFF);
                    outputStream.write(data);
                    ChID++;
                }

                offset += 16;
            }

            // The zero block places the language block at image offset 0x110 and the settings
            // block at 0x120. With the device base of 0x10, these land at addresses 0x120 and
            // 0x130.
            outputStream.write(new byte[16]);

            byte data[] = new byte[16];

            StationParameter lang = map.get("AlarmLanguageStationParameter:1");
            if (lang != null) {
                v = (Integer) lang.getValue();
                // Only the low two bits of the language value are kept, in the last byte of its
                // block.
                data[15] = (byte) (0x03 & v);
            }

            outputStream.write(data); //LANG

            data = new byte[16];

            StationParameter beep = map.get("BeepStationParameter:1");
            if (beep != null) {
                Boolean v2 = (Boolean) beep.getValue();
                if (v2) {
                    data[6] |= 0x01;
                }
            }

            StationParameter powerSaving = map.get("PowerSavingStationParameter:1");
            if (powerSaving != null) {
                Boolean v2 = (Boolean) powerSaving.getValue();
                if (v2) {
                    data[5] |= 0x01;
                }
            }

            StationParameter sqlLevel = map.get("SQLLevelStationParameter:1");
            if (sqlLevel != null) {
                int v3 = (int) sqlLevel.getValue();
                // The SQL and VOX levels keep four bits, and the VOX delay keeps three.
                data[4] = (byte) (0xF & v3);
            }

            StationParameter pttTimeout = map.get("PTTTimeoutStationParameter:1");
            if (pttTimeout != null) {
                int v4 = (int) pttTimeout.getValue();
                // The timeout is stored in 15-unit steps within six bits, so 180 becomes 12. A
                // value of 960 gives 64, which the 0x3F mask wraps to 0.
                v4 /= 15;
                data[0] = (byte) (0x3F & v4);
            }

            StationParameter voxLevel = map.get("VOXLevelExtendedStationParameter:1");
            if (voxLevel != null) {
                int v3 = (int) voxLevel.getValue();
                data[10] = (byte) (0xF & v3);
            }

            StationParameter voxDelay = map.get("VOXDelayStationParameter:1");
            if (voxDelay != null) {
                int v3 = (int) voxDelay.getValue();
                data[11] = (byte) (0x7 & v3);
            }

            StationParameter keyFunc = map.get("KeyFuncArgutA53StationParameter:1");
            if (keyFunc != null) {
                int v3 = (int) keyFunc.getValue();
                // In the settings block's byte 15, 1 sets 0x01 and 2 sets 0x02; any other value
                // leaves both bits clear after the reset.
                data[15] &= ~(0x3);
                if (v3 == 1) {
                    data[15] |= (0x01);
                } else if (v3 == 2) {
                    data[15] |= (0x02);
                }
            }

            // Byte 1 of the settings block is set to 0x01 on every write.
            data[1] = 0x01;

            outputStream.write(data); //Основные настройки

            // The image is complete before open(), so an encoding error aborts before any byte
            // reaches the port.
            byte bin[] = outputStream.toByteArray();

            open();

            progressController.updateProgress(5);

            long tmt = 100;

            // Each failed PROGRAM attempt shortens the ACK wait by 10 ms: 100, 90, and so on down
            // to 10. After the tenth failure tmt reaches 0 and the write aborts.
            while (!progressController.isStopped()) {
                try {
                    out.write("PROGRAM".getBytes());
                    out.flush();
                    ok_wait(tmt);
                    break;
                } catch (IllegalStateException ex) {
                    tmt -= 10;
                    if (tmt == 0) {
                        throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
                    }
                }
            }

            progressController.updateProgress(10);

            model_test();

            progressController.updateProgress(15);

            echo_test();

            progressController.updateProgress(20);

            // Device memory starts at 0x10 for image offset 0. Stepping 8 bytes up to 0x140 sends
            // (0x140 − 0x10) / 8 = 38 frames, which covers the 304-byte image exactly.
            int mem_offset = 0x10;
            int buf_offset = 0;
            // Progress runs from 20 in steps of 80/38 ≈ 2.1 per chunk.
            double update_step = 100.0 - 20.0;
            update_step /= 38.0;
            double update_status = 20.0;

            // The scan block is all 0xFF except bytes 14 and 15, which start at 0 because fillScan
            // only ORs bits in.
            byte scan[] = new byte[16];
            Arrays.fill(scan, (byte) 0xFF);
            scan[14] = 0;
            scan[15] = 0;

            fillScan(map, scan);

            while (mem_offset < 0x140 && !progressController.isStopped()) {
                write_memory(mem_offset, bin, buf_offset, 8);
                update_status += update_step;
                progressController.updateProgress((int) update_status);
                mem_offset += 8;
                buf_offset += 8;
            }
            // A cancelled write ends the session here, before the scan and call-tone blocks.
            if (progressController.isStopped()) {
                out.write('E');
                out.flush();
                return;
            }

            // The scan mask is sent to 0x170 as a single 16-byte frame, after the channel and
            // settings image.
            write_memory(0x170, scan, 0x0, 16);

            StationParameter callToneArgutA53 = map.get("CallToneArgutA53StationParameter:1");
            // The call-tone frame is sent only when that parameter is present. It holds 8 bytes of
            // 0xFF, with the low four bits of the value in byte 0, and is written at 0x3F0.
            if (callToneArgutA53 != null) {
                byte call_tone[] = new byte[8];
                Arrays.fill(call_tone, (byte) 0xFF);
                v = (Integer) callToneArgutA53.getValue();
                call_tone[0] = (byte) (0xF & v);
                write_memory(0x3F0, call_tone, 0x0, 8);
            }

            progressController.updateProgress(100);

            // 'E' ends the programming session; the cancellation branch above sends it as well.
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

    /**
     * port is a Windows port name or, on other systems, a device file path; nothing is opened
     * until write is called.
     */
    public ParametersWriterArgutA53(String port) {
        this.port = port;
    }

    @Override
    public void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }

}
