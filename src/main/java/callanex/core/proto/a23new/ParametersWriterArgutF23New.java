/*
 * Packs station parameters into a 304-byte memory image and programs it into the radio over a
 * serial port at 9600 baud, 8 data bits, no parity, 1 stop bit. write indexes the parameters by
 * class simple name plus ":" plus ID and builds sixteen 16-byte channel blocks, one all-0xFF gap
 * block and two settings blocks. It then opens the port, sends "PROGRAM", runs model_test and
 * echo_test, and sends the image one write_memory call per block from memory address 16 upward,
 * followed by a separate scan block at address 368. open sets the serialPort, out and in fields
 * that every exchange helper reads, and close clears them. setProgressController must be called
 * before write, which checks the controller for cancellation between blocks.
 */
package callanex.core.proto.a23new;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.RXTXPort;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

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

public class ParametersWriterArgutF23New implements ParametersWriter {

    private final static int PORT_SPEED = 9600;
    /**
     * Computed once at class load; it decides whether open looks the port up by identifier or
     * treats it as a device file path.
     */
    private final static boolean isWindows;

    private final String port;
    private ProgressController progressController = null;
    /**
     * Set only by open and reset to null by close, so calling close twice, or before open, does
     * nothing.
     */
    private SerialPort serialPort;
    private OutputStream out = null;
    private InputStream in = null;

    static {
        String osName = System.getProperty("os.name");
        isWindows = osName.contains("Windows") || osName.contains("windows");
    }

    public void close() {
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
        out = null;
        in = null;
    }

    /**
     * On Windows the port name is looked up as a port identifier and opened with a 2000 ms
     * timeout; elsewhere it must be an existing device file, otherwise NoSuchPortException is
     * thrown before any open is tried.
     */
    private void open() throws IOException, NoSuchPortException, PortInUseException, UnsupportedCommOperationException {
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
            // Data-available events are switched off; every reply is instead polled through
            // in.available() after a fixed sleep.
            serialPort.notifyOnDataAvailable(false);
        } else {
            throw new IOException("Не удается открыть порт: " + port);
        }
    }

    // Проверка типа станции
    private void model_test() throws IOException, InterruptedException {
        // After 100 ms at least eight reply bytes must be waiting; only the first six are compared
        // with the expected station code, and the last two are read and ignored.
        out.write(0x02); // Запрашиваем код станции
        out.flush();
        Thread.sleep(100);
        if (in.available() < 8) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        byte data[] = new byte[8];
        in.read(data); // Считываем код станции
        if (!(data[0] == 0x50 && data[1] == 0x33 && data[2] == 0x32 && data[3] == 0x30 && data[4] == 0x37 && data[5] == 0x33)) {
            throw new IllegalStateException("Ошибка обмена! [Неверный тип станции]");
        }
    }

    // Проверка эхо
    private void echo_test() throws IOException, InterruptedException {
        // The same byte must come back within 50 ms; silence and any other byte are both reported
        // as no response.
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

    // Запись памяти
    private void write_memory(int mem_offset, byte[] data, int buf_offset, int length) throws IOException, InterruptedException {
        // Frame layout is command byte, address high byte, address low byte, length, then the
        // data; address 368, for example, goes out as 0x01 0x70. Length travels as a single byte,
        // and every caller here passes 16.
        out.write(0x57);                   // Код команды
        out.write((mem_offset >> 8) & 0xFF); // Адрес 2
        out.write(mem_offset & 0xFF);        // Адрес 1
        out.write(length);                 // Длина данных
        out.write(data, buf_offset, length);
        out.flush();
        ArgutUtils.ok_wait(in, 200);
    }

    /**
     * Only stores the port name; nothing is opened until write.
     */
    public ParametersWriterArgutF23New(String port) {
        this.port = port;
    }

    @Override
    public void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }

    /**
     * Receive tone uses setTone_V1 with 8 and transmit tone with 10; the tone text comes from the
     * parameter's toString in write.
     */
    private void setRxCTCSSFreq(byte[] data, String CTCSS) {
        ArgutUtils.setTone_V1(8, data, CTCSS);
    }

    private void setTxCTCSSFreq(byte[] data, String CTCSS) {
        ArgutUtils.setTone_V1(10, data, CTCSS);
    }

    /**
     * Channels 1 to 8 set bits 0 to 7 of scan[14], and channels 9 to 16 set bits 0 to 7 of
     * scan[15]. Bits are only ORed in, so the caller must zero both bytes first, and a missing or
     * false parameter leaves its bit clear. Scan on for channels 1, 3 and 10 gives scan[14] = 0x05
     * and scan[15] = 0x02.
     */
    private void fillScan(Map<String, StationParameter> map, byte[] scan) {
        StationParameter channelScanOnOff = map.get("ChannelScanOnOffStationParameter:1");
        if (channelScanOnOff != null) {
            scan[14] |= ((Boolean) channelScanOnOff.getValue()) ? 1 : 0;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:2");
        if (channelScanOnOff != null) {
            scan[14] |= ((Boolean) channelScanOnOff.getValue()) ? 2 : 0;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:3");
        if (channelScanOnOff != null) {
            scan[14] |= ((Boolean) channelScanOnOff.getValue()) ? 4 : 0;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:4");
        if (channelScanOnOff != null) {
            scan[14] |= ((Boolean) channelScanOnOff.getValue()) ? 8 : 0;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:5");
        if (channelScanOnOff != null) {
            scan[14] |= ((Boolean) channelScanOnOff.getValue()) ? 16 : 0;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:6");
        if (channelScanOnOff != null) {
            scan[14] |= ((Boolean) channelScanOnOff.getValue()) ? 32 : 0;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:7");
        if (channelScanOnOff != null) {
            scan[14] |= ((Boolean) channelScanOnOff.getValue()) ? 64 : 0;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:8");
        if (channelScanOnOff != null) {
            scan[14] |= ((Boolean) channelScanOnOff.getValue()) ? 128 : 0;
        }

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:9");
        if (channelScanOnOff != null) {
            scan[15] |= ((Boolean) channelScanOnOff.getValue()) ? 1 : 0;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:10");
        if (channelScanOnOff != null) {
            scan[15] |= ((Boolean) channelScanOnOff.getValue()) ? 2 : 0;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:11");
        if (channelScanOnOff != null) {
            scan[15] |= ((Boolean) channelScanOnOff.getValue()) ? 4 : 0;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:12");
        if (channelScanOnOff != null) {
            scan[15] |= ((Boolean) channelScanOnOff.getValue()) ? 8 : 0;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:13");
        if (channelScanOnOff != null) {
            scan[15] |= ((Boolean) channelScanOnOff.getValue()) ? 16 : 0;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:14");
        if (channelScanOnOff != null) {
            scan[15] |= ((Boolean) channelScanOnOff.getValue()) ? 32 : 0;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:15");
        if (channelScanOnOff != null) {
            scan[15] |= ((Boolean) channelScanOnOff.getValue()) ? 64 : 0;
        }
        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:16");
        if (channelScanOnOff != null) {
            scan[15] |= ((Boolean) channelScanOnOff.getValue()) ? 128 : 0;
        }
    }

    @Override
    public void write(String path, Set<StationParameter> pl) throws IOException {

        try {

            // Checked first because the packing loop and the upload both query the controller for
            // cancellation and progress.
            if (progressController == null) {
                throw new IllegalStateException("Внутренняя ошибка чтения");
            }

            // A ChannelStateStationParameter with ID 3 is stored under
            // "ChannelStateStationParameter:3"; two parameters with the same class and ID keep
            // only the last one put.
            Map<String, StationParameter> map = new HashMap<>();
            pl.stream().forEach((p) -> {
                map.put(p.getClass().getSimpleName() + ":" + p.getID(), p);
            });

            // ChID advances once per 16-byte block, so channel N lands at image offset 16*(N-1)
            // and, after upload, at memory address 16*N; channel 3 goes to offset 32 and address
            // 48.
            int ChID = 1;

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // ЦИКЛ ПРОГРАММИРОВАНИЯ КАНАЛОВ
            for (int offset = 0; offset < 256; offset += 16) {

                if (progressController.isStopped()) {
                    break;
                }

                byte data[] = new byte[16];
                Arrays.fill(data, (byte) 0);

                StationParameter onOff = map.get("ChannelStateStationParameter:" + ChID);
                Integer v;
                // A nonzero channel state fills the whole block with 0xFF and skips every other
                // parameter of that channel.
                if ((onOff != null) && ((v = ((Integer) onOff.getValue())) != 0)) // Пустой канал
                {
                    Arrays.fill(data, (byte) 0xFF);
                    outputStream.write(data);
                    ChID++;
                    continue;
                }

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
                    ArgutUtils.setRxFreq(data, (Integer) UHFRxFrequency.getValue());
                }
                StationParameter UHFTxFrequency = map.get("UHFTxFrequencyStationParameter:" + ChID);
                if (UHFTxFrequency != null) {
                    ArgutUtils.setTxFreq(data, (Integer) UHFTxFrequency.getValue());
                }

                // Byte 13 holds bandwidth in bit 0x10 and transmit power in bit 0x20; byte 12
                // holds busy lock in bit 0x08.
                StationParameter channelBW = map.get("ChannelBWStationParameter:" + ChID);
                if (channelBW != null) {
                    Boolean wide = (Boolean) channelBW.getValue();
                    if (wide) {
                        data[13] |= 0x10;
                    } else {
                        data[13] &= (0xFF - 0x10);
                    }
                }
                StationParameter busyLock = map.get("BusyLockStationParameter:" + ChID);
                if (busyLock != null) {
                    Integer on = (Integer) busyLock.getValue();
                    if (on == 0) {
                        data[12] &= (0xFF ^ 0x08);
                    } else {
                        data[12] |= 0x08;
                    }
                }

                StationParameter txPowerHighLow = map.get("TxPowerHighLowStationParameter:" + ChID);
                if (txPowerHighLow != null) {
                    Integer on = (Integer) txPowerHighLow.getValue();
                    if (on == 0) {
                        data[13] &= (0xFF - 0x20);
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

                // These bits are set after the per-channel flags, so the upper nibble of byte 12,
                // the upper six bits of byte 14 and all of byte 15 are forced to 1 in every
                // non-empty channel block.
                data[12] |= 0xF0;
                data[14] |= 0xFC;
                data[15] |= 0xFF; // Не трогаем сканирование на уровне канала

                outputStream.write(data);

                ChID++;
            }

            // This block fills image offset 256, which is uploaded to memory address 272.
            byte[] gap = new byte[16];
            Arrays.fill(gap, (byte) 0xFF);
            outputStream.write(gap);

            // First settings block, uploaded to address 288: it starts as all 0xFF and only bytes
            // 13 to 15 are changed.
            byte data[] = new byte[16];
            Arrays.fill(data, (byte) 0xFF);

            StationParameter lang = map.get("AlarmLanguageStationParameter:1");
            Integer v;
            if (lang != null) {
                v = (Integer) lang.getValue();
                // Only the low two bits of the language value are kept, so 5 becomes 1.
                data[15] = (byte) (3 & v);
            }
            StationParameter soundAlarm = map.get("SoundAlarmStationParameter:1");
            if (soundAlarm != null) {
                Boolean v1 = (Boolean) soundAlarm.getValue();
                if (v1) {
                    data[14] = (byte) (1);
                } else {
                    data[14] = (byte) (0);
                }
            }
            data[13] = 0x00;
            outputStream.write(data);

            // Second settings block, uploaded to address 304; it is the last block of the image.
            data = new byte[16];
            Arrays.fill(data, (byte) 0xFF);

            StationParameter beep = map.get("BeepStationParameter:1");
            if (beep != null) {
                Boolean v1 = (Boolean) beep.getValue();
                if (v1) {
                    data[6] = (byte) (1);
                } else {
                    data[6] = (byte) (0);
                }
            }
            StationParameter powerSaving = map.get("PowerSavingStationParameter:1");
            if (powerSaving != null) {
                Boolean v1 = (Boolean) powerSaving.getValue();
                if (v1) {
                    data[5] = (byte) (1);
                } else {
                    data[5] = (byte) (0);
                }
            }
            StationParameter fmReturn = map.get("FMReturnStationParameter:1");
            if (fmReturn != null) {
                Boolean v1 = (Boolean) fmReturn.getValue();
                // FM return is stored inverted: true writes 0 and false writes 1.
                if (!v1) {
                    data[13] = (byte) (1);
                } else {
                    data[13] = (byte) (0);
                }
            }
            StationParameter sqlLevel = map.get("SQLLevelStationParameter:1");
            if (sqlLevel != null) {
                int v1 = (Integer) sqlLevel.getValue();
                data[4] = (byte) (v1 & 0x0F);
            }
            StationParameter pttTimeout = map.get("PTTTimeoutStationParameter:1");
            if (pttTimeout != null) {
                // The timeout is stored in steps of 15, truncated and masked to six bits: 90 and
                // 100 both become 6, and the largest storable value is 63 steps, or 945.
                int v1 = (Integer) pttTimeout.getValue() / 15;
                data[0] = (byte) (v1 & 0x3F);
            }
            StationParameter voxLevel = map.get("VOXLevelStationParameter:1");
            if (voxLevel != null) {
                int v1 = (Integer) voxLevel.getValue();
                // Level 0 clears byte 9 and stores 9 in byte 10; any other level sets byte 9 to 1
                // and keeps the low four bits, so 3 stays 3 and 17 becomes 1.
                if (v1 == 0) {
                    data[9] = 0;
                    data[10] = (byte) (9);
                } else {
                    data[9] = 1;
                    data[10] = (byte) (v1 & 0x0F);
                }
            }
            StationParameter voxDelay = map.get("VOXDelayStationParameter:1");
            if (voxDelay != null) {
                int v1 = (Integer) voxDelay.getValue();
                data[11] = (byte) (v1 & 0x07);
            }

            StationParameter voxInhibitReceive = map.get("VOXInhibitReceiveStationParameter:1");
            if (voxInhibitReceive != null) {
                Boolean v1 = (Boolean) voxInhibitReceive.getValue();
                if (v1) {
                    data[8] = (byte) (1);
                } else {
                    data[8] = (byte) (0);
                }
            }

            data[7] = 0x00;
            data[12] = 0x00;
            outputStream.write(data);

            // Without cancellation the image is 19 blocks, or 304 bytes, which matches the 19
            // iterations of the upload loop below.
            byte[] bin = outputStream.toByteArray();

            // The port is opened only after the image is complete, so any failure while packing
            // happens before the radio is touched.
            open();
            // Progress is 5 after open, 10 after the handshake, 15 after the model check and 20
            // after the echo check.
            progressController.updateProgress(5);

            // The station must acknowledge this handshake, with 2000 passed to ok_wait, before the
            // model and echo checks run.
            out.write("PROGRAM".getBytes());
            out.flush();
            ArgutUtils.ok_wait(in, 2000);

            progressController.updateProgress(10);
            model_test();
            progressController.updateProgress(15);

            echo_test();
            progressController.updateProgress(20);

            // Progress starts at 20 and grows by 80/19, about 4.2, per frame; 19 frames reach 100.
            double update_step = 80;
            update_step /= 19;
            double update_status = 20;

            // The scan block is sent last and apart from the image; both mask bytes are zeroed
            // before fillScan ORs in the channel bits, and the other fourteen bytes stay 0xFF.
            byte scan[] = new byte[16];
            Arrays.fill(scan, (byte) 0xFF);
            scan[14] = 0x00;
            scan[15] = 0x00;
            fillScan(map, scan);

            // Image block k goes to address 16 + 16*k, so block 0 goes to 16 and block 18 to 304;
            // the loop stops when the address reaches 320, and address 0 and the range 320 to 367
            // are not written.
            int mem_offset = 16;
            int buf_offset = 0;
            while (mem_offset < 320) {

                if (progressController.isStopped()) {
                    break;
                }

                write_memory(mem_offset, bin, buf_offset, 16);
                update_status += update_step;
                progressController.updateProgress((int) update_status);
                mem_offset += 16;
                buf_offset += 16;
            }
            // A cancelled write ends the session here, before the scan block.
            if (progressController.isStopped()) {
                // Sends the same closing byte as a finished write; the finally block then closes
                // the port.
                out.write(0x45);
                out.flush();
                return;
            }

            write_memory(368, scan, 0, 16);

            progressController.updateProgress(100);

            // Завершаем запись
            out.write(0x45);
            out.flush();

            // close runs again in the finally block; that second call finds serialPort null and
            // does nothing.
            close();

        } catch (IllegalStateException | IOException | NoSuchPortException | PortInUseException | UnsupportedCommOperationException | InterruptedException ex) {
            // Every listed exception, including a failed model or echo check, reaches the caller
            // as an IOException carrying only the message. The finally block closes the port on
            // success, failure and cancellation alike.
            Logger.getLogger(ParametersReaderArgutF23New.class.getName()).log(Level.SEVERE, null, ex);
            throw new IOException(ex.getMessage());
        } finally {
            close();
        }
    }
}
