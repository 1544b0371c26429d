/*
 * Reads a radio station's stored settings over a serial port and copies them into matching
 * StationParameter objects. The public read method opens the port, which sets the shared
 * serialPort, out and in fields, then performs a fixed handshake: the PROGRAM text, a reply check,
 * the model check and an echo check. It then reads 24 memory blocks of 16 bytes, each followed by
 * an echo check, and sends 'E' before closing the port. Afterwards it parses the buffered bytes
 * into channel, general and scan settings. The private exchange methods expect open to have run
 * and close to run after them.
 */
package callanex.core.proto.a23new;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.RXTXPort;
import gnu.io.SerialPort;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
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

public class ParametersReaderArgutF23New implements ParametersReader {

    /**
     * Baud rate used with 8 data bits, 1 stop bit and no parity in open.
     */
    private static final int PORT_SPEED = 9600;
    /**
     * Set once per class load by checking whether the os.name property contains "Windows" or
     * "windows"; it decides how open locates the port.
     */
    private final static boolean isWindows;

    static {
        String osName = System.getProperty("os.name");
        isWindows = osName.contains("Windows") || osName.contains("windows");
    }

    /**
     * On Windows this is a port name looked up through CommPortIdentifier; elsewhere it is a
     * device file path that must exist.
     */
    private final String port;
    private ProgressController progressController = null;
    /**
     * serialPort, out and in are filled by open and reset to null by close; the exchange methods
     * dereference out and in without checks.
     */
    private SerialPort serialPort;
    private OutputStream out = null;
    private InputStream  in  = null;

    /**
     * Can be called repeatedly because each field is only closed or cleared once; read calls it
     * both after sending 'E' and again in its finally block.
     */
    public void close() {
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
        out = null;
        in  = null;
    }

    /**
     * Opens the port by one of two routes and configures it, leaving serialPort, out and in ready;
     * a port that is not a SerialPort ends in an IOException.
     */
    private void open() throws Exception {
        CommPort commPort;
        if (isWindows) {
            // On Windows the owner name passed is this class's name, and the open call waits up to
            // 2000 ms if the port is busy.
            CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(port);
            //the CommPort object can be cast to a SerialPort object
            commPort = portIdentifier.open(this.getClass().getName(), 2000);
        } else {
            File dev = new File(port);
            if (!dev.exists())
                throw new NoSuchPortException();
            commPort = new RXTXPort(port);
        }
        if (commPort instanceof SerialPort) {
            serialPort = (SerialPort) commPort;
            serialPort.setSerialPortParams(PORT_SPEED, SerialPort.DATABITS_8, SerialPort.
                    STOPBITS_1, SerialPort.PARITY_NONE);
            out = serialPort.getOutputStream();
            in  = serialPort.getInputStream();
            // Event notification is switched off; the exchange methods poll in.available() and
            // sleep instead.
            serialPort.notifyOnDataAvailable(false);
        } else
            //! Not a SERIAL port
            throw new IOException("Не удается открыть порт: " + port);
    }

    public ParametersReaderArgutF23New(String port) {
        this.port = port;
    }

    public void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }

/**
 * Sends 0x02 and expects an 8-byte reply whose first six bytes match a fixed signature; the last
 * two bytes are read but not compared.
 */
private void model_test() throws IOException, InterruptedException {
        int rtr = 5;
        out.write(0x02);
        out.flush();
        Thread.sleep(100);
        while (in.available() < 8) {
            // With rtr starting at 5, the loop sleeps at most 4 more times, so the station gets
            // about 500 ms in total (100 ms before the loop plus 4 × 100 ms) before failing.
            if (--rtr <= 0)
                throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
            Thread.sleep(100);
        }
        byte[] data = new byte[8];
        in.read(data);
        if ((data[0] == 0x50) && (data[1] == 0x33) && (data[2] == 0x32) && (data[3] == 0x30)
                && (data[4] == 0x37) && (data[5] == 0x33))
            return;
        throw new IllegalStateException("Ошибка обмена! [Неверный тип станции]");
    }

    /**
     * Sends 0x06 and requires a single 0x06 byte back; while nothing has arrived, it resends 0x06
     * up to 4 times, 100 ms apart, after the first 50 ms wait.
     */
    private void echo_test() throws IOException, InterruptedException {
        int rtr = 5;
        out.write(0x06);
        out.flush();
        Thread.sleep(50);
        while (in.available() < 1) {
            if (--rtr <= 0)
                   throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
            out.write(0x06);
            out.flush();
            Thread.sleep(100);
        }
        int ret = in.read();
        if (ret != 0x06)
               throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
    }

    /**
     * Request frame is 'R', offset high byte, offset low byte, length byte. The reply must hold at
     * least length+4 bytes after 100 ms and start with 'W' followed by the same three bytes. For
     * example, offset 0x130 and length 16 send 'R',0x01,0x30,0x10 and expect 'W',0x01,0x30,0x10
     * followed by 16 data bytes.
     */
    private byte[] read_memory(int offset, int length) throws IOException, InterruptedException {
        out.write('R');
        out.write((offset >> 8) & 0xFF);
        out.write(offset & 0xFF);
        out.write(length & 0xFF);
        out.flush();
        Thread.sleep(100);
        if (in.available() < length + 4)
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        int ret = in.read();
        if (ret != 'W')
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        ret = in.read();
        if (ret != ((offset >> 8) & 0xFF))
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        ret = in.read();
        if (ret != (offset & 0xFF))
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        ret = in.read();
        if (ret != length)
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        byte[] data = new byte[length];
        in.read(data);
        return data;
    }

    /**
     * Reads one standard 16-byte block, the unit that read uses for the whole memory dump.
     */
    private byte[] read_memory(int offset) throws IOException, InterruptedException {
        return read_memory(offset, 16);
    }

    /**
     * Rx tone is decoded from bytes 8 onward of a channel block, Tx tone from bytes 10 onward.
     */
    private String getRxCTCSSFreq(byte[] data) {
        return ArgutUtils.getTone_V1(data, 8);
    }

    private String getTxCTCSSFreq(byte[] data) {
        return ArgutUtils.getTone_V1(data, 10);
    }

    /**
     * Fills the parameters of channel ch from its 16-byte block. Keys have the form class simple
     * name, a colon, then the ID, e.g. "RxToneDCSStationParameter:3". If any of the five core
     * parameters is missing, nothing for this channel is set, not even the flag bits below.
     */
    private void set_ch_settings(Map<String, StationParameter> map, int ch, byte[] data) {
        StationParameter UHFRxFrequency = map.get("UHFRxFrequencyStationParameter:"    + ch); /* Частота приема (Rx - просмотр)*/
        StationParameter UHFTxFrequency = map.get("UHFTxFrequencyStationParameter:"    + ch); /* Частота передачи (Tx - просмотр) */
        StationParameter RxTone         = map.get("RxToneDCSStationParameter:"         + ch);              /* CTCSS на прием */
        StationParameter TxTone         = map.get("TxToneDCSStationParameter:"         + ch);             /* CTCSS на передачу  */
        StationParameter OnOff          = map.get("ChannelStateStationParameter:"      + ch);
        if ((UHFRxFrequency == null) || (UHFTxFrequency == null)
            || (RxTone == null) || (TxTone == null)
            || (OnOff == null)) return;

        try {
            String freq = ArgutUtils.getRxFreq(data);
            // An empty Rx frequency marks the channel with state "1" and returns from the method,
            // so tones and flag bits keep their previous values; the same applies to an empty Tx
            // frequency.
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
        } catch (IllegalArgumentException ex) {
            System.err.println("Channel: " + ch +", " + ex.getMessage());
            StackTraceElement[] st = ex.getStackTrace();
            for(StackTraceElement ste: st) {
                System.err.println("\t" + ste.getClassName() +"->"+ ste.getMethodName() + "();");
            }
        }

        StationParameter channelBW  = map.get("ChannelBWStationParameter:" + ch); /* Ширина канала */
        // The else pairs with the inner if, so a missing parameter is skipped and a present one
        // gets "1" when bit 0x10 of byte 13 is set, otherwise "0".
        if (channelBW != null)
             if ((data[13] & 0x10)!=0)
                 channelBW.setValue("1");
        else
             channelBW.setValue("0");

        StationParameter busyLock = map.get("BusyLockStationParameter:" + ch); /* Busy Lock */
        if (busyLock != null)
        {
            busyLock.setValue((data[12] & 0x8)!=0 ? "1" : "0");
        }

        StationParameter txPowerHighLow  = map.get("TxPowerHighLowStationParameter:" + ch); /* Тип мощности */
        // Same pairing as for bandwidth: bit 0x20 of byte 13 selects "1", otherwise "0".
        if (txPowerHighLow != null)
             if ((data[13] & 0x20)!=0)
                 txPowerHighLow.setValue("1");
        else
             txPowerHighLow.setValue("0");

    }

    /**
     * Parses the block at device offset 0x120: bit 0 of byte 14 gives the alarm on/off text, and
     * the low two bits of byte 15 give a value from 0 to 3.
     */
    private void set_gen120_settings(Map<String, StationParameter> map, byte[] data) {
        StationParameter soundAlarm    = map.get("SoundAlarmStationParameter:1");   /* Ключ тревоги  */
        if (soundAlarm != null)
             soundAlarm.setValue((data[14] & 0x01)!=0 ? "Вкл" : "Выкл");
        StationParameter alarmLanguage = map.get("AlarmLanguageStationParameter:1");
        if (alarmLanguage != null)
             alarmLanguage.setValue(Integer.toString(data[15] & 0x03));
    }

    /**
     * Parses the block at device offset 0x130; each setting is written only if its parameter
     * exists, with values taken from masked bits of single bytes.
     */
    private void set_gen130_settings(Map<String, StationParameter> map, byte[] data) {
        StationParameter beep               = map.get("BeepStationParameter:1");
        if (beep != null)
             beep.setValue((data[6] & 0x01)!=0 ? "Вкл" : "Выкл");
        StationParameter powerSaving        = map.get("PowerSavingStationParameter:1");
        if (powerSaving !=null)
             powerSaving.setValue((data[5] & 0x01)!=0 ? "Вкл" : "Выкл");
        StationParameter fmReturn           = map.get("FMReturnStationParameter:1");
        if (fmReturn !=null)
             fmReturn.setValue((data[13] & 0x01)==0 ? "Вкл" : "Выкл");
        StationParameter sqlLevel           = map.get("SQLLevelStationParameter:1");
        if (sqlLevel !=null)
             sqlLevel.setValue(Integer.toString(data[4] & 0x0F));
        StationParameter pttTimeout         = map.get("PTTTimeoutStationParameter:1");
        if (pttTimeout !=null)
        {
            // The low 6 bits count 15-second steps, so 0x04 gives 60 and the largest value 0x3F
            // gives 945 seconds.
            int v = (data[0] & 0x3F)* 15;  //Сразу проставляем в секундах
            pttTimeout.setValue(Integer.toString(v));
        }
        StationParameter voxLevel           = map.get("VOXLevelStationParameter:1");
        if (voxLevel !=null)
              if ((data[9] & 0x01)==0)
                   voxLevel.setValue(Integer.toString(0));
              else
                   voxLevel.setValue(Integer.toString(data[10] & 0x0F));
        StationParameter voxDelay           = map.get("VOXDelayStationParameter:1");
        if (voxDelay !=null)
            voxDelay.setValue(Integer.toString(data[11] & 0x07));
        StationParameter voxInhibitReceive  = map.get("VOXInhibitReceiveStationParameter:1");
        if (voxInhibitReceive !=null)
            voxInhibitReceive.setValue((data[8] & 0x01)!=0?"Вкл":"Выкл");
    }

    /**
     * Receives the 4 bytes starting at device offset 0x17E; only the first two are used. Channels
     * 1 to 8 map to bits 0 to 7 of byte 0, and channels 9 to 16 to bits 0 to 7 of byte 1, e.g.
     * channel 10 tests byte 1 & 0x02.
     */
    private void set_scan170_settings(Map<String, StationParameter> map, byte[] data) {
        StationParameter channelScanOnOff = map.get("ChannelScanOnOffStationParameter:1");
        if (channelScanOnOff != null)
            channelScanOnOff.setValue((data[0] & 0x01)==0 ? "0" : "1");

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:2");
        if (channelScanOnOff != null)
            channelScanOnOff.setValue((data[0] & 0x02)==0 ? "0" : "1");

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:3");
        if (channelScanOnOff != null)
            channelScanOnOff.setValue((data[0] & 0x04)==0 ? "0" : "1");

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:4");
        if (channelScanOnOff != null)
            channelScanOnOff.setValue((data[0] & 0x08)==0 ? "0" : "1");

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:5");
        if (channelScanOnOff != null)
            channelScanOnOff.setValue((data[0] & 0x10)==0 ? "0" : "1");

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:6");
        if (channelScanOnOff != null)
            channelScanOnOff.setValue((data[0] & 0x20)==0 ? "0" : "1");

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:7");
        if (channelScanOnOff != null)
            channelScanOnOff.setValue((data[0] & 0x40)==0 ? "0" : "1");

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:8");
        if (channelScanOnOff != null)
            channelScanOnOff.setValue((data[0] & 0x80)==0 ? "0" : "1");

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:9");
        if (channelScanOnOff != null)
            channelScanOnOff.setValue((data[1] & 0x01)==0 ? "0" : "1");

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:10");
        if (channelScanOnOff != null)
            channelScanOnOff.setValue((data[1] & 0x02)==0 ? "0" : "1");

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:11");
        if (channelScanOnOff != null)
            channelScanOnOff.setValue((data[1] & 0x04)==0 ? "0" : "1");

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:12");
        if (channelScanOnOff != null)
            channelScanOnOff.setValue((data[1] & 0x08)==0 ? "0" : "1");

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:13");
        if (channelScanOnOff != null)
            channelScanOnOff.setValue((data[1] & 0x10)==0 ? "0" : "1");

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:14");
        if (channelScanOnOff != null)
            channelScanOnOff.setValue((data[1] & 0x20)==0 ? "0" : "1");

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:15");
        if (channelScanOnOff != null)
            channelScanOnOff.setValue((data[1] & 0x40)==0 ? "0" : "1");

        channelScanOnOff = map.get("ChannelScanOnOffStationParameter:16");
        if (channelScanOnOff != null)
            channelScanOnOff.setValue((data[1] & 0x80)==0 ? "0" : "1");
    }

    public void read(String path, Set<StationParameter> pl) throws IOException {
        try {
            // Checked before open, so a missing controller fails without touching the port.
            if (progressController == null)
                throw new IllegalStateException("Внутренняя ошибка чтения");
            open();
            progressController.updateProgress(5);

            // The handshake steps must run in this order before any 'R' request; each one throws
            // on a wrong or missing reply, which ends the read.
            out.write("PROGRAM".getBytes());
            out.flush();
            ArgutUtils.ok_wait(in, 2000);
            progressController.updateProgress(10);
            model_test();
            progressController.updateProgress(15);
            echo_test();
            progressController.updateProgress(20);

            double update_step = 80;
            // 80 / 40 = 2 percent per step, added after each of the 24 block reads and after each
            // of the 16 channels parsed.
            update_step /= 40;
            double update_status = 20;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            Map<String, StationParameter> map = new HashMap<>();
            // Builds the lookup used by the set_* methods; two parameters of the same class and ID
            // collapse into one key, and the later one wins.
            pl.stream().forEach((p) -> {
                map.put(p.getClass().getSimpleName() + ":" + p.getID(), p);});
            // The 16 leading zero bytes make each buffer index equal its device address, so the
            // slices below can use device offsets like 0x120 directly.
            outputStream.write(new byte[16]);               // Пропускаем 1-ый банк настроек
            // Reads 24 blocks at 0x10, 0x20 … 0x180, giving a 400-byte (0x190) buffer when not
            // stopped; at 2 percent each, progress reaches 68 after the last block.
            for (int offset = 0x10; offset < 0x190; offset += 0x10) {
                if (progressController.isStopped()) break;
                byte[] data = read_memory(offset);
                outputStream.write(data);
                // Every block is followed by an echo exchange before the next request.
                echo_test();
                update_status+=update_step;
                progressController.updateProgress((int)update_status);
            }
            // Ends the session with the station before the port is closed.
            out.write('E');
            out.flush();
            close();
            // A cancelled read fills no parameter.
            if (progressController.isStopped()) return;
            int ChID = 1;
            byte[] bin = outputStream.toByteArray();
            // Sixteen channel blocks: channel n sits at offset 0x10 × n, so channel 1 is at 0x10
            // and channel 16 at 0x100; the 16 further 2-percent steps bring progress from 68 to
            // 100.
            for (int offset = 0x10; offset < 0x110; offset += 0x10) {
                if (progressController.isStopped()) break;
                set_ch_settings(map, ChID, Arrays.copyOfRange(bin, offset, offset+0x10));
                ChID++;
                update_status+=update_step;
                progressController.updateProgress((int)update_status);
            }
            set_gen120_settings(map, Arrays.copyOfRange(bin, 0x120, 0x130));
            set_gen130_settings(map, Arrays.copyOfRange(bin, 0x130, 0x140));
            // The slice spans 0x17E to 0x181; the scan method reads only 0x17E and 0x17F.
            set_scan170_settings(map, Arrays.copyOfRange(bin, 0x17E, 0x182));
            progressController.updateProgress(100);
        } catch (Exception ex) {
            // Every failure, including the IllegalStateException messages from the exchange
            // methods, is logged and rethrown as an IOException carrying only the message text,
            // without the original exception as its cause.
            Logger.getLogger(ParametersReaderArgutF23New.class.getName()).log(Level.SEVERE, null, ex);
            throw new IOException(ex.getMessage());
        } finally {
            // Closes the port on every path, including early returns and exceptions.
            close();
        }
    }

    private void dump_write(byte[] input, String outputFileName) {
        try {
            try (OutputStream output = new BufferedOutputStream(new FileOutputStream(outputFileName))) {
                output.write(input);
            }
        } catch (IOException ex) {
        }
    }

}
