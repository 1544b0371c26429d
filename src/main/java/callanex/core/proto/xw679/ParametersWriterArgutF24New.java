/*
 * Programs a radio's channel table and its global settings over a serial line. write() opens the
 * port and enters programming mode with a "PROGRAM" handshake. It then builds a 1664-byte image of
 * 128 thirteen-byte channel records from the parameter set and sends it in 16-byte 'W' blocks,
 * each acknowledged by the station. A 16-byte settings block follows at address 1792, and 'E' ends
 * the session. The port and its two streams are shared fields set by open() and cleared by
 * close(), so every helper that reads in or writes out must run between those two calls.
 */
package callanex.core.proto.xw679;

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

/**
 *  Класс записи программы ARGUT F24 NEW
 */
public class ParametersWriterArgutF24New implements ParametersWriter {

    /**
     * Baud rate passed to setSerialPortParams; the link runs at 8 data bits, 1 stop bit and no
     * parity.
     */
    private static final int PORT_SPEED = 9600;
    /**
     * Computed once at class load from the os.name property; selects how open() obtains the port.
     */
    private static final boolean isWindows;
    static {
        String osName = System.getProperty("os.name");
        isWindows = osName.contains("Windows") || osName.contains("windows");
    }
    /**
     * Port name looked up through CommPortIdentifier on Windows, or a device file path on other
     * systems.
     */
    private final String port;
    private ProgressController progressController = null;
    /**
     * Non-null only between open() and close().
     */
    private SerialPort serialPort;
    private OutputStream out = null;
    private InputStream in = null;

    /**
     * Can be called more than once: the port is nulled after closing, so the second call from
     * write()'s finally block does nothing to it.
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
     * Открытие порта
     *
     * @throws java.lang.Exception
     */
    private void open() throws Exception {
        CommPort commPort;
        // On Windows the port is opened by identifier, with this class name as owner and a 2000 ms
        // wait. Elsewhere the device path must exist as a file, or NoSuchPortException is raised
        // before any open attempt.
        if (isWindows) {
            CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(port);
            commPort = portIdentifier.open(getClass().getName(), 2000);
        } else {
            File dev = new File(port);
            if (dev.exists()) {
                commPort = new RXTXPort(port);
            } else {
                throw new NoSuchPortException();
            }
        }
        // Only a serial port accepts the speed and framing settings, so any other port kind is
        // rejected.
        if (commPort instanceof SerialPort) {
            serialPort = (SerialPort) commPort;
            serialPort.setSerialPortParams(PORT_SPEED, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            out = serialPort.getOutputStream();
            in = serialPort.getInputStream();
            // Data events are turned off; the exchange instead polls available() after fixed
            // sleeps.
            serialPort.notifyOnDataAvailable(false);
        } else {
            throw new IOException("Не удается открыть порт: " + port);
        }
    }

    /**
     * Ждать OK
     *
     * @throws java.io.IOException
     * @throws java.lang.InterruptedException
     */
    private void ok_wait() throws IOException, InterruptedException {
        // The station must have replied within these 100 ms. Exactly one byte is read, and it must
        // be 6 (ASCII ACK); otherwise the exchange is aborted with IllegalStateException.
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
     * echo test
     */
    private void echo_test() throws IOException, InterruptedException {
        // Sends ACK (6) and expects it echoed within 50 ms, confirming the link works after
        // programming mode is entered.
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
     * запись данных в память
     *
     * @param mem_offset
     * @param data
     * @param buf_offset
     * @param length
     * @throws java.io.IOException
     * @throws java.lang.InterruptedException
     */
    private void write_memory(int mem_offset, byte[] data, int buf_offset, int length) throws IOException, InterruptedException {
        //W;старший байт адреса;младший байт адреса;длина
        //данные (16 байт)

        out.write('W');
        // The header is 'W', the address high byte, the address low byte, then the length byte;
        // for example, offset 1792 gives 0x07 and 0x00.
        out.write((mem_offset >> 8) & 0xff);
        out.write(mem_offset & 0xff);
        out.write(length);
        // Sends 16 bytes from buf_offset whatever length says, so data must hold at least
        // buf_offset + 16 bytes.
        out.write(data, buf_offset, 16);
        out.flush();
        // This pause comes before ok_wait, which sleeps another 100 ms, so each block waits about
        // 200 ms for its acknowledgement.
        Thread.sleep(100);
        ok_wait();
    }

    /**
     * Only stores the name; the port is opened later, inside write().
     */
    public ParametersWriterArgutF24New(String port) {
        this.port = port;
    }

    @Override
    public void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }

    /**
     * Writes a DCS code as two bytes, low byte first, and zeroes both bytes on a parse failure.
     * "D" and "I" are stripped and the rest is parsed as hex, so the stored digits match the typed
     * ones. "D023" gives 0x8023, stored as 0x23 then 0x80; "D023I" sets 0xC000 instead, giving
     * 0x23 then 0xC0.
     */
    private void set_DCS(int offset, byte[] data, String DCS) {
        try {
            boolean inverted = DCS.contains("I");
            //сбрасываем код
            data[offset + 1] = 0;
            data[offset] = 0;

            //прочищаем строку
            DCS = DCS.replace("D", "");
            DCS = DCS.replace("I", "");

            // Only the low 12 bits of the parsed code are kept, so the top nibble comes solely
            // from the 0x8000 or 0xC000 marker.
            int code = Integer.parseInt(DCS, 16) & 0xfff;

            if (inverted) {
                code |= 0xc000;
            } else {
                code |= 0x8000;
            }

            //нижний байт
            byte tmp = (byte) (code & 0xf); //группа 1
            // Combining the two low nibbles rebuilds code & 0xff; the high byte is built the same
            // way from bits 8 to 15.
            data[offset] = tmp;
            tmp = (byte) ((code >> 4) & 0xf);//группа 2
            data[offset] |= tmp << 4;

            //верхний байт
            tmp = (byte) ((code >> 8) & 0xf);//группа 3
            data[offset + 1] = tmp;
            tmp = (byte) ((code >> 12) & 0xf);//группа 4
            data[offset + 1] |= tmp << 4;
        } catch (NumberFormatException | Error e) {
            data[offset + 1] = 0;
            data[offset] = 0;
        }
    }

    /**
     * Stores a CTCSS tone in tenths of a hertz as packed decimal digits, low byte first, and
     * accepts a comma as the decimal separator. "67.0" becomes 670, whose digits 6, 7, 0 give
     * data[offset+1] = 0x06 and data[offset] = 0x70. "103,5" becomes 1035, giving 0x10 and 0x35.
     */
    private void set_CTCSSFreq(int offset, byte[] data, String CTCSS) {
        try {
            //сбрасываем код
            data[offset + 1] = 0;
            data[offset] = 0;

            //заменяем запятую на точку
            CTCSS = CTCSS.replace(',', '.');

            //преобразуем в число
            double ctss_code_db = Double.parseDouble(CTCSS);
            ctss_code_db *= 10;
            // The int cast drops any fraction finer than tenths.
            int ctss_code_int = ((int) ctss_code_db) & 0xffff;

            //преобразуем число в строку
            byte[] ctss_code_str = Integer.toString(ctss_code_int).getBytes();

            //вычитаем из всего ASCII код 0
            for (int i = 0; i < ctss_code_str.length; i++) {
                // Turns each ASCII digit into its value 0..9 so it fits in a nibble.
                ctss_code_str[i] -= '0';
            }

            //код состоит из трех цифр
            if (ctss_code_str.length == 3) {
                //записываем в область с адресом offset+1
                data[offset + 1] = 0; //старшие четыре бита нули
                // A three-digit value puts its first digit alone in the high byte. A value with
                // any other digit count matches neither branch, so both bytes stay at the zeros
                // written above.
                data[offset + 1] |= ctss_code_str[0];//первая цифра
                data[offset] = ctss_code_str[2];//последняя цифра
                data[offset] |= ctss_code_str[1] << 4;//вторая цифра
            } //код состоит из четырех цифр
            else if (ctss_code_str.length == 4) {
                //записываем в область с адресом offset+1
                data[offset + 1] = ctss_code_str[1];               //вторая цифра
                data[offset + 1] |= ctss_code_str[0] << 4;         //первая цифра
                data[offset] = ctss_code_str[3];               //четвертая цифра
                data[offset] |= ctss_code_str[2] << 4;         //третья цифра
            }
        } catch (NumberFormatException | Error e) {
            // Text that does not parse as a number leaves the tone zeroed.
            data[offset + 1] = 0;
            data[offset] = 0;
        }
    }

    /**
     * Writes a frequency as four bytes of packed decimal, least significant pair first, using the
     * first eight decimal digits of freq. For 44600625 the bytes are data[offset] = 0x25, +1 =
     * 0x06, +2 = 0x60 and +3 = 0x44. A value with fewer than eight digits hits an out-of-range
     * index, and all four bytes are zeroed; digits after the eighth are ignored.
     */
    private void set_Freq(int offset, byte[] data, int freq) {
        try {
            //преобразуем число в строку
            byte[] freq_str = Integer.toString(freq).getBytes();

            //вычитаем из всего ASCII код 0
            for (int i = 0; i < freq_str.length; i++) {
                freq_str[i] -= '0';
            }

            //записываем в область с адресом offset
            data[offset + 3] = freq_str[1];               //вторая цифра
            data[offset + 3] |= freq_str[0] << 4;         //первая цифра
            data[offset + 2] = freq_str[3];               //четвертая цифра
            data[offset + 2] |= freq_str[2] << 4;         //третья цифра
            data[offset + 1] = freq_str[5];               //шестая цифра
            data[offset + 1] |= freq_str[4] << 4;         //пятая цифра
            data[offset] = freq_str[7];               //восьмая цифра
            data[offset] |= freq_str[6] << 4;         //седьмая цифра
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException | Error e) {
            data[offset + 3] = 0x00;
            data[offset + 2] = 0x00;
            data[offset + 1] = 0x00;
            data[offset] = 0x00;
        }
    }

    /**
     * The receive frequency occupies bytes 0..3 of a channel record, and the transmit frequency
     * bytes 4..7.
     */
    private void setRxFreq(byte[] data, int freq) {
        set_Freq(0, data, freq);
    }

    private void setTxFreq(byte[] data, int freq) {
        set_Freq(4, data, freq);
    }

    /**
     * A value containing "D" is taken as a DCS code and anything else as a CTCSS frequency. The
     * receive tone uses bytes 8..9 and the transmit tone bytes 10..11.
     */
    private void setRxTone(byte[] data, String CTCSS) {
        if (CTCSS.contains("D")) {
            set_DCS(8, data, CTCSS);
        } else {
            set_CTCSSFreq(8, data, CTCSS);
        }
    }

    private void setTxTone(byte[] data, String CTCSS) {
        if (CTCSS.contains("D")) {
            set_DCS(10, data, CTCSS);
        } else {
            set_CTCSSFreq(10, data, CTCSS);
        }
    }

    @Override
    public void write(String path, Set<StationParameter> parameters) throws IOException {
        try {
            // The controller is needed both for progress and for the stop checks in the loops
            // below, so write() fails before opening the port when none is set.
            if (progressController == null) {
                throw new IllegalStateException("Внутренняя ошибка чтения");
            }
            open();
            progressController.updateProgress(10);
            // To enter programming mode, the station gets 1000 ms to start answering, then another
            // 500 ms before its ACK byte is read.
            out.write("PROGRAM".getBytes());
            out.flush();
            Thread.sleep(1000);
            //проверка
            if (in.available() < 1) {
                throw new IllegalStateException("Ошибка входа в режим программирования! [Станция не ответила]");
            } else {
                Thread.sleep(500);
                ok_wait();
            }
            progressController.updateProgress(15);
            echo_test();
            progressController.updateProgress(20);



            //данные для записи в каналы
            final int bankSize = 1664;
            // The block writes share the 20..100 progress range: 1664 / 16 = 104 blocks, so each
            // adds 80 / 104 ≈ 0.77 percent.
            double update_step=80.0;
            update_step/=(bankSize/16);
            double update_status = 20.0;

            //поиск нужных параметров
            Map<String, StationParameter> map = new HashMap<>();
            for (StationParameter parameter : parameters) {
                // Keys are the parameter's class simple name, a colon and its ID, for example
                // "UHFRxFrequencyStationParameter:5". A later parameter with the same key replaces
                // an earlier one.
                map.put(parameter.getClass().getSimpleName() + ":" + parameter.getID(), parameter);
            }

            //собираем банки
            int ChID = 1;
            Integer v;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // 1664 / 13 = 128 records, for channel IDs 1..128; stopping through the controller
            // ends the loop early.
            for (int offset = 0; offset < bankSize && !progressController.isStopped(); offset += 13) {

                byte[] data = new byte[13];
                StationParameter onOff = map.get("ChannelStateStationParameter:" + ChID);
                // A missing ChannelState, or one whose value is 0, programs the channel; any other
                // value writes a record of thirteen 0xFF bytes. The value is unboxed, so a null
                // value throws and aborts the write.
                if (onOff == null || (v = (Integer) onOff.getValue()) == 0) {
                    //------------------------------------------------------------------------------

                    //RxTone
                    StationParameter RxTone = map.get("RxToneDCSStationParameter:" + ChID);
                    if (RxTone != null) {
                        // The tone text comes from toString() rather than getValue().
                        setRxTone(data, RxTone.toString());
                    }

                    //TxTone
                    StationParameter TxTone = map.get("TxToneDCSStationParameter:" + ChID);
                    if (TxTone != null) {
                        setTxTone(data, TxTone.toString());
                    }

                    //UHFRxFrequency
                    StationParameter UHFRxFrequency = map.get("UHFRxFrequencyStationParameter:" + ChID);
                    if (UHFRxFrequency != null) {
                        // The frequency value must be an Integer; any other type throws
                        // ClassCastException, which is caught below and rethrown as IOException.
                        setRxFreq(data, ((Integer) UHFRxFrequency.getValue()).intValue());
                    }

                    //UHFTxFrequency
                    StationParameter UHFTxFrequency = map.get("UHFTxFrequencyStationParameter:" + ChID);
                    if (UHFTxFrequency != null) {
                        setTxFreq(data, ((Integer) UHFTxFrequency.getValue()).intValue());
                    }

                    //ширина спектра
                    StationParameter ChannelBW = map.get("ChannelBWStationParameter:" + ChID);
                    // Byte 12 holds the channel flags: bit 4 wide band, bit 2 busy lock, bit 0
                    // high power, bit 3 scan. It starts at 0 for each record, so a missing
                    // parameter leaves its bit clear.
                    if (ChannelBW != null) {
                        Boolean wide = (Boolean) ChannelBW.getValue();
                        if (wide) {
                            data[12] |= 1 << 4;
                        } else {
                            data[12] &= ~(1 << 4);
                        }
                    }

                    //занято-свободно
                    StationParameter busyLock = map.get("BusyLockStationParameter:" + ChID);
                    if (busyLock != null) {
                        Integer on = (Integer) busyLock.getValue();
                        // The busy-lock bit is inverted: a non-zero setting clears bit 2, and 0
                        // sets it.
                        if (on != 0) {
                            data[12] &= ~(1 << 2);
                        } else {
                            data[12] |= 1 << 2;
                        }
                    }

                    //мощность
                    StationParameter txPowerHighLow = map.get("TxPowerHighLowStationParameter:" + ChID);
                    if (txPowerHighLow != null) {
                        Integer on = (Integer) txPowerHighLow.getValue();
                        if (on == 0) {
                            data[12] &= ~1;
                        } else {
                            data[12] |= 1;
                        }
                    }

                    //Сканирование канала
                    StationParameter сhannelScanOnOff = map.get("ChannelScanOnOffStationParameter:" + ChID);
                    if (сhannelScanOnOff != null) {
                        Boolean on = (Boolean) сhannelScanOnOff.getValue();
                        if (on) {
                            data[12] |= 1 << 3;
                        } else {
                            data[12] &= ~(1 << 3);
                        }
                    }
                    //------------------------------------------------------------------------------
                    outputStream.write(data);
                    // ChID advances once per 13-byte record on both branches, keeping channel
                    // numbers aligned with record offsets.
                    ChID++;
                } else {
                    Arrays.fill(data, (byte) 0xff);
                    outputStream.write(data);
                    ChID++;
                }
            }

            //окончательно запишем банки
            byte[] bin = outputStream.toByteArray();

            // Sends the image as 104 blocks whose device address equals their offset in bin, so
            // record n (counted from 0) sits at address 13n.
            for (int offset = 0; offset < bankSize&& !progressController.isStopped(); offset += 16) {
                write_memory(offset, bin, offset, 16);
                update_status+=update_step;
                progressController.updateProgress((int) update_status);
            }

            //Личные настройки
            byte[] data = new byte[16];

            //Сигнал готовности(Beep)
            StationParameter beep = map.get("BeepStationParameter:1");
            // Global settings are read with ID 1 and packed into one 16-byte block. Byte 6
            // collects on/off flags: bit 0 beep, bit 2 power saving, bit 4 FM return and bit 7 FM
            // select. A false or missing flag leaves its bit at 0.
            if (beep != null) {
                Boolean v1 = (Boolean) beep.getValue();
                if (v1) {
                    data[6] |= 1 << 0;
                }
            }

            //Энергосбережение(PowerSaving)
            StationParameter powerSaving = map.get("PowerSavingStationParameter:1");
            if (powerSaving != null) {
                Boolean v1 = (Boolean) powerSaving.getValue();
                if (v1) {
                    data[6] |= 1 << 2;
                }
            }

            //Авто возврат на основной канал(FMReturn)
            StationParameter fmReturn = map.get("FMReturnStationParameter:1");
            if (fmReturn != null) {
                Boolean v1 = (Boolean) fmReturn.getValue();
                if (v1) {
                    data[6] |= 1 << 4;
                }
            }

            //Уровень шумоподавителя(SQLLevel)
            StationParameter sqlLevel = map.get("SQLLevelStationParameter:1");
            if (sqlLevel != null) {
                // The (int) cast on an Object value unboxes an Integer; the level keeps its low 4
                // bits, giving 0..15.
                int v1 = (int) sqlLevel.getValue();
                data[4] = (byte) (v1 & 0xf);
            }

            //Время ограничения  PTT (PTTTimeout)
            StationParameter pttTimeout = map.get("PTTTimeoutStationParameter:1");
            if (pttTimeout != null) {
                // The stored value is the timeout divided by 15, cut to 6 bits; for example, 180
                // becomes 12. Integer division drops any remainder, so 100 becomes 6.
                int v1 = ((Integer) pttTimeout.getValue()) / 15; // хранится в шагах по 15
                data[15] = (byte) (v1 & 0x3f);
            }

            //Автовыключение питания(APO)
            StationParameter apo = map.get("APOStationParameter:1");
            if (apo != null) {
                Boolean v1 = (Boolean) apo.getValue();
                if (v1) {
                    data[3] |= 1 << 0;
                }
            }

            //Режим FM радио(FMSelect)
            StationParameter fmSelect = map.get("FMSelectStationParameter:1");
            if (fmSelect != null) {
                Boolean v1 = (Boolean) fmSelect.getValue();
                if (v1) {
                    data[6] |= 1 << 7;
                }
            }

            //Уровень VOX (VOXLevel)
            StationParameter voxLevel = map.get("VOXLevelStationParameter:1");
            if (voxLevel != null) {
                int v1 = (int) voxLevel.getValue();
                data[10] = (byte) (v1 & 0xf);
            }

            //Задержка VOX после отпускания  PTT(VOXDelay)
            StationParameter voxDelay = map.get("VOXDelayStationParameter:1");
            if (voxDelay != null) {
                int v1 = (int) voxDelay.getValue();
                // Only the low 3 bits are kept, limiting the delay to 0..7.
                data[11] = (byte) (v1 & 0x7);
            }

            //Блокировать передачу на время приёма (VOXInhibitReceive)
            StationParameter voxInhibitReceive = map.get("VOXInhibitReceiveStationParameter:1");
            if (voxInhibitReceive != null) {
                Boolean v1 = (Boolean) voxInhibitReceive.getValue();
                if (v1) {
                    data[9] |= 1;
                }
            }

            //Сканирование вверх\вниз(ScanModeX679)
            StationParameter scanMode = map.get("ScanModeX679StationParameter:1");
            if (scanMode != null) {
                int v1 = (int) scanMode.getValue();
                data[7] = (byte) (v1 & 0x3);
            }

            //Время возврата на основной канал (ReturnChannelX679)
            StationParameter returnChannel = map.get("ReturnChannelX679StationParameter:1");
            if (returnChannel != null) {
                int v1 = (int) returnChannel.getValue();
                // The scan mode (byte 7) and the return time (byte 13) each keep only 2 bits.
                data[13] = (byte) (v1 & 0x3);
            }

            //Основной канал(PriorityChannelX679)
            StationParameter priChannel = map.get("PriorityChannelX679StationParameter:1");
            if (priChannel != null) {
                int v1 = (int) priChannel.getValue();
                // Channel numbers are cut to one byte, which holds 1..128.
                data[1] = (byte) (v1 & 0xff);
            }

            //Канал, в который будет переключена станция после включения питания (SelectedChannel)
            StationParameter selChannel = map.get("SelectedChannelStationParameter:1");
            if (selChannel != null) {
                int v1 = (int) selChannel.getValue();
                data[5] = (byte) (v1 & 0xff);
            }

            // Bytes 0, 2, 8, 12 and 14, and bits 1, 3, 5 and 6 of byte 6, get fixed values
            // whatever the parameters say. These steps run last, and the OR on byte 6 keeps the
            // flags set above.
            data[0] = (byte) 0xff;
            data[2] = (byte) 0xff;
            data[6] |= 1 << 1 | 1 << 3 | 1 << 5 | 1 << 6;
            data[8] = (byte) 1;
            data[12] = (byte) 1;
            data[14] = (byte) 1;

            //запишем в память общие настройки
            write_memory(1792, data, 0, 16);            
            progressController.updateProgress(100);            
            
            
            // 'E' is sent without waiting for an acknowledgement.
            out.write('E');//символ выхода из режима программирования
            out.flush();
            close();
        } catch (Exception ex) {
            // Any failure, including the IllegalStateException from the handshake, is logged and
            // rethrown as an IOException carrying only the message. The cause's type and stack
            // trace therefore appear only in the log.
            Logger.getLogger(ParametersReaderArgutF24New.class.getName()).log(Level.SEVERE, null, ex);
            throw new IOException(ex.getMessage());
        } finally {
            // Runs on both success and failure, releasing the port even when an exchange step has
            // thrown.
            close();
        }
    }
}
