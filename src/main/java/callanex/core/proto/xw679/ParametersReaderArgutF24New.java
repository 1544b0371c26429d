/*
 * Reads one radio's channel table and system settings over a serial port and writes them as
 * strings into the given StationParameter objects. read opens the port at 9600 baud, 8N1, sends
 * "PROGRAM", expects an 0x06 acknowledgement and then runs an echo handshake. It then pulls 128
 * channel records of 13 bytes through read_memory, with an echo check after each record, and
 * decodes BCD frequencies and tones through getRxFreq, getTxFreq and getTone. Next it reads a
 * 16-byte system block at 0x700, sends 'E' and closes the port. setProgressController must be
 * called before read, and every failure reaches the caller as IOException.
 */
package callanex.core.proto.xw679;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.RXTXPort;
import gnu.io.SerialPort;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import callanex.core.ParametersReader;
import callanex.core.ProgressController;
import callanex.core.StationParameter;

public class ParametersReaderArgutF24New implements ParametersReader {

    
    private final static int PORT_SPEED = 9600;
        
    /**
     * Computed once from os.name at class load, it decides in open whether port is a registry name
     * or a device file path.
     */
    private final static boolean isWindows; 
    static{
        String osName = System.getProperty("os.name");
        isWindows = (osName.contains("Windows") | osName.contains("windows"));
    }
    
    private final String port;
    private ProgressController progressController = null;
    private SerialPort serialPort;
    private OutputStream out = null;
    private InputStream in = null;

    /**
     * Can be called more than once because the port is closed only while it is non-null; after it
     * runs, the streams are null until open is called again.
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
        if(isWindows){
            // On Windows a name such as "COM1" is looked up through the RXTX port registry and
            // opened with a 2000 ms timeout.
            CommPortIdentifier portIdentifier = CommPortIdentifier.getPortIdentifier(port);
            commPort = portIdentifier.open(this.getClass().getName(), 2000);
        } else{
            // On other systems port is a device path, and a missing file raises
            // NoSuchPortException before RXTXPort is tried.
            File dev = new File(port);
            if(!dev.exists()) throw new NoSuchPortException();
            commPort = new RXTXPort(port);
        }
         
        if (commPort instanceof SerialPort) {
            serialPort = (SerialPort) commPort;
            serialPort.setSerialPortParams(PORT_SPEED, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            out = serialPort.getOutputStream();
            in = serialPort.getInputStream();
            // No data events are used, because every reply is polled with available() after a
            // fixed sleep.
            serialPort.notifyOnDataAvailable(false);
        } else {
            throw new IOException("Не удается открыть порт: "+port);
        }
    }
    
    public ParametersReaderArgutF24New(String port) {
        this.port = port;
    }
    
    @Override
    public void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }
    
    /**
     * Waits 100 ms and then requires one buffered byte equal to 0x06; silence or any other byte
     * throws IllegalStateException, which read turns into IOException.
     */
    private void ok_wait() throws IOException, InterruptedException{
        Thread.sleep(100);
        if(in.available() < 1) throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        int ret = in.read();
        if(ret != 0x06) throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
    }
    
    /**
     * Sends 0x06 and expects 0x06 back within 50 ms; read uses it once after entering programming
     * mode and again after every channel block.
     */
    private void echo_test() throws IOException, InterruptedException{
        out.write(0x06);
        out.flush();
        Thread.sleep(50);
        if(in.available() < 1) throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        int ret = in.read();
        if(ret != 0x06) throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
    }
    
    /**
     * The request is 'R', offset high byte, offset low byte and length, so offset 26 with l 13
     * sends 'R',0x00,0x1A,0x0D. The reply must echo 'W' and the same three bytes, followed by l
     * data bytes, and all l+4 bytes must already be buffered after 100 ms. l must fit in 0..255,
     * because only its low byte is sent while the echoed byte is compared with the whole l.
     */
    private byte[] read_memory(int offset, int l) throws IOException, InterruptedException{
        out.write('R');
        out.write((offset >> 8) & 0xff);
        out.write(offset & 0xff);
        out.write(l & 0xff);
        
        out.flush();
        Thread.sleep(100);
        if(in.available() < l+4) throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        int ret = in.read();
        if(ret != 'W') throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        ret = in.read();
        if(ret != ((offset >> 8) & 0xff)) throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        ret = in.read();
        if(ret != (offset & 0xff)) throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        ret = in.read();
        if(ret != l) throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        byte[] data = new byte[l];
        in.read(data);
        return data;
    }
    
     /**
      * Thirteen bytes make one channel record, matching the step of 13 in the channel loop of
      * read.
      */
     private byte[] read_memory(int offset) throws IOException, InterruptedException{
         return read_memory(offset, 13);
     }
    
     /**
      * Two BCD bytes, low digits in data[offset], with one decimal place. {0x75,0x06} gives "67,5"
      * and {0x34,0x12} gives "123,4". All-zero digits (the writer's "off"), or any nibble above 9,
      * give "0".
      */
     private String getCTCSSFreq(byte[] data, int offset){
        byte[] CTCSS;
         // getTone sends only values whose high byte has bit 0x80 clear, so the top nibble tested
         // here holds at most the hundreds digit plus bits 0x40 to 0x10.
         if((data[offset+1] & 0xf0) == 0){ //0-99
             CTCSS = new byte[4];
             CTCSS[0] = (byte)(data[offset+1] & 0xf);
             CTCSS[1] = (byte)((data[offset] >> 4) & 0xf);
             CTCSS[2] = (byte)',';
             CTCSS[3] = (byte)(data[offset] & 0xf);
             if(CTCSS[0] > 9 || CTCSS[1] > 9 || CTCSS[3] > 9){
                 return "0";
             }
             if(CTCSS[0] == 0 && CTCSS[1] == 0 && CTCSS[3] == 0){
                 return "0";
             }
             // Adding 0x30 turns each digit 0–9 into the ASCII characters '0'–'9', and the comma
             // is left as it is.
             CTCSS[0] +=0x30;
             CTCSS[1] +=0x30;
             CTCSS[3] +=0x30;
         } else { //100-999
             // The top nibble is non-zero here, so the all-zero "off" check of the short form
             // cannot apply.
             CTCSS = new byte[5]; 
             CTCSS[0] = (byte)((data[offset+1] >> 4) & 0xf);
             CTCSS[1] = (byte)(data[offset+1] & 0xf);
             CTCSS[2] = (byte)((data[offset] >> 4) & 0xf);
             CTCSS[3] = (byte)(',');
             CTCSS[4] = (byte)(data[offset] & 0xf);
             if(CTCSS[0] > 9 || CTCSS[1] > 9 || CTCSS[2] > 9 || CTCSS[4] > 9){
                 return "0";
             }
             CTCSS[0] +=0x30;
             CTCSS[1] +=0x30;
             CTCSS[2] +=0x30;
             CTCSS[4] +=0x30;
         }
         return new String(CTCSS);
     }
     
     /**
      * Takes three digits: the low nibble of data[offset+1], then both nibbles of data[offset].
      * For example, {0x23,0x81} gives "D123", and {0x23,0xC1} gives "D123I" because bit 0x40 is
      * set. No digit range check is made, so a nibble above 9 becomes a character past '9'.
      */
     private String getDCS(byte[] data, int offset){
         byte[] DCS = new byte[3];
         DCS[0] = (byte)(data[offset+1] & 0xf);
         DCS[1] = (byte)((data[offset] >> 4) & 0xf);
         DCS[2] = (byte)(data[offset] & 0xf);
         DCS[0] +=0x30;
         DCS[1] +=0x30;
         DCS[2] +=0x30;
         if((data[offset+1] & 0x40) != 0){
             return "D"+new String(DCS)+"I";
         } else {
             return "D"+new String(DCS);
         }
     }
     
     private String getTone(byte[] data, int offset){
         // Bit 0x80 of the high tone byte selects DCS decoding over CTCSS.
         if((data[offset+1] & 0x80) != 0){
             return getDCS(data, offset);
         } else {
             return getCTCSSFreq(data, offset);
         }
     }
     
     private String getRxCTCSSFreq(byte[] data){
          // Bytes 8–9 of the record hold the receive tone, and bytes 10–11 hold the transmit tone.
          return getTone(data, 8);
     }
     
     private String getTxCTCSSFreq(byte[] data){
          return getTone(data, 10);
     }

    private String getRxFreq(byte[] data) {
        // A byte of 0xFF, read as -1 in a signed byte, in any of bytes 0–3 marks an unprogrammed
        // channel and gives "".
        if (data[0] == -1 | data[1] == -1 | data[2] == -1 | data[3] == -1) { //пустая память
            return "";
        }

        byte[] rx = new byte[9];

        // Eight BCD digits run from data[3] down to data[0], with a comma after the third digit
        // and a trailing "0" added. For example, data[3..0] = 0x44,0x61,0x25,0x00 gives
        // "446,125000 МГц".
        rx[0] = (byte) ((data[3] >> 4) & 0xf);
        rx[1] = (byte) (data[3] & 0xf);
        rx[2] = (byte) ((data[2] >> 4) & 0xf);
        rx[3] = (byte) ',';
        rx[4] = (byte) (data[2] & 0xf);
        rx[5] = (byte) ((data[1] >> 4) & 0xf);
        rx[6] = (byte) (data[1] & 0xf);
        rx[7] = (byte) ((data[0] >> 4) & 0xf);
        rx[8] = (byte) (data[0] & 0xf);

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
    
     private String getTxFreq(byte[] data){
         // The transmit frequency uses the same layout in bytes 4–7, with the most significant
         // digits in data[7].
         if(data[7] == -1 | data[6] == -1 | data[5] == -1 | data[4] == -1) { //пустая память
            return "";
         }

        byte[] tx = new byte[9]; 
        
        tx[0] = (byte)((data[7] >> 4) & 0xf);
        tx[1] = (byte)(data[7] & 0xf);
        tx[2] = (byte)((data[6] >> 4) & 0xf);
        tx[3] = (byte)',';
        tx[4] = (byte)(data[6] & 0xf);
        tx[5] = (byte)((data[5] >> 4) & 0xf);
        tx[6] = (byte)(data[5] & 0xf);
        tx[7] = (byte)((data[4] >> 4) & 0xf);
        tx[8] = (byte)(data[4] & 0xf);

        tx[0] +=0x30;
        tx[1] +=0x30;
        tx[2] +=0x30;
        tx[4] +=0x30;
        tx[5] +=0x30;
        tx[6] +=0x30;
        tx[7] +=0x30;
        tx[8] +=0x30;
      return new String(tx)+"0 МГц";

    }

    @Override
    public void read(String path, Set<StationParameter> pl) throws IOException {
        try {
            // Progress reporting and the stop check both go through progressController, so it must
            // be set first.
            if (progressController == null) {
                throw new IllegalStateException("Внутренняя ошибка чтения");
            }
            open();
            progressController.updateProgress(10);
            // After "PROGRAM" the radio gets 1 s to start answering and 500 ms more before ok_wait
            // checks that the first byte is 0x06.
            out.write("PROGRAM".getBytes());
            out.flush();
            Thread.sleep(1000);
            if (in.available() < 1) {
                throw new IllegalStateException("Ошибка входа в режим программирования! [Станция не ответила]"); // Ошибка входа в режим программирования
            }
            Thread.sleep(500);
            ok_wait();
            progressController.updateProgress(15);
            echo_test();
            progressController.updateProgress(20);

            int offset;
            int ChID;
            // 0x680 bytes are 1664 bytes, which is 128 records of 13 bytes. The remaining 80
            // progress points are spread over them at 0.625 each, rising from 20 to 100.
            double update_step = 128;
            update_step = 80 / update_step;
            double update_status = 20;
            Map<String, StationParameter> map = new HashMap<>();
            for (StationParameter p : pl) {
                // The key is simple class name, ':' and ID; if two parameters share a key, the
                // last one put wins.
                map.put(p.getClass().getSimpleName() + ":" + p.getID(), p);
            }
            ChID = 1;
            // isStopped is checked before each record, and a stop ends the channel loop but still
            // lets the system block at 0x700 be read.
            for (offset = 0; offset < 0x680 && !progressController.isStopped(); offset += 13) {
                byte[] data = read_memory(offset);
                echo_test();
                update_status += update_step;
                progressController.updateProgress((int) update_status);

                StationParameter UHFRxFrequency = map.get("UHFRxFrequencyStationParameter:" + ChID);
                StationParameter UHFTxFrequency = map.get("UHFTxFrequencyStationParameter:" + ChID);
                StationParameter RxTone = map.get("RxToneDCSStationParameter:" + ChID);
                StationParameter TxTone = map.get("TxToneDCSStationParameter:" + ChID);
                StationParameter OnOff = map.get("ChannelStateStationParameter:" + ChID);

                // A channel missing any of these five parameters is skipped whole, flags included,
                // but ChID still advances so channel IDs stay in step with offsets.
                if (UHFRxFrequency == null |UHFTxFrequency == null | RxTone == null | TxTone == null | OnOff == null) {
                    ChID++;
                    continue;
                }

                try {
                    String freq = getRxFreq(data);
                    // An empty receive frequency marks the channel off with "1" and skips its
                    // tones and flags; "0" means the channel holds data.
                    if (freq.isEmpty()) {
                        OnOff.setValue("1");
                        ChID++;
                        continue;
                    } else {
                        UHFRxFrequency.setValue(getRxFreq(data));
                        OnOff.setValue("0");
                    }
                    
                    freq = getTxFreq(data);
                    // If the transmit frequency is empty, the receive frequency already written
                    // stays, but the channel is still marked off.
                    if (freq.isEmpty()) {
                        OnOff.setValue("1");
                        ChID++;
                        continue;
                    } else {
                        UHFTxFrequency.setValue(getTxFreq(data));
                        OnOff.setValue("0");
                    }

                    RxTone.setValue(getRxCTCSSFreq(data));
                    TxTone.setValue(getTxCTCSSFreq(data));
                } catch (IllegalArgumentException ex) {
                    // A value rejected by setValue is only printed, and the flag bits below are
                    // still decoded for this channel.
                    System.err.println(ex.getMessage());
                }

                StationParameter ChannelBW = map.get("ChannelBWStationParameter:" + ChID);
                if (ChannelBW != null) {
                    // Byte 12 holds the flags: 0x10 for bandwidth, 0x04 for busy lock (inverted,
                    // so a set bit gives "0"), 0x01 for power and 0x08 for scan.
                    if ((data[12] & 0x10) != 0) {
                        ChannelBW.setValue("1"); // уже
                    } else {
                        ChannelBW.setValue("0"); //шире
                    }
                }

                StationParameter BusyLock = map.get("BusyLockStationParameter:" + ChID);
                if (BusyLock != null) {
                    BusyLock.setValue((data[12] & 0x04) != 0 ? "0" : "1"); // 0 - выкл, 1 - вкл
                }

                StationParameter TxPowerHighLow = map.get("TxPowerHighLowStationParameter:" + ChID);
                if (TxPowerHighLow != null) {
                    if ((data[12] & 0x01) != 0) {
                        TxPowerHighLow.setValue("1");
                    } else {
                        TxPowerHighLow.setValue("0");
                    }
                }

                StationParameter ChannelScanOnOff = map.get("ChannelScanOnOffStationParameter:" + ChID);
                if (ChannelScanOnOff != null) {
                    ChannelScanOnOff.setValue((data[12] & 0x8) == 0 ? "0" : "1"); // 0 - выкл, 1 - вкл
                }

                ChID++;
            }
            // читаем системные настройки, offset = 0x0700
            byte[] data = read_memory(0x700, 16);

            StationParameter Beep = map.get("BeepStationParameter:1");
            if (Beep != null) {
                Beep.setValue((data[6] & 0x01) != 0 ? "Вкл" : "Выкл");
            }

            StationParameter PowerSaving = map.get("PowerSavingStationParameter:1");
            if (PowerSaving != null) {
                PowerSaving.setValue((data[6] & 0x04) != 0 ? "Вкл" : "Выкл");
            }

            StationParameter FMReturn = map.get("FMReturnStationParameter:1");
            if (FMReturn != null) {
                FMReturn.setValue((data[6] & 0x10) != 0 ? "Вкл" : "Выкл");
            }

            StationParameter SQLLevel = map.get("SQLLevelStationParameter:1");
            if (SQLLevel != null) {
                SQLLevel.setValue(Integer.toString((data[4] & 0x0f)));
            }

            StationParameter PTTTimeout = map.get("PTTTimeoutStationParameter:1");
            if (PTTTimeout != null) {
                // The low six bits count steps of 15, so a field value of 4 gives "60", and the
                // range is 0 to 945.
                int v = (data[15] & 0x3f)*15;
                PTTTimeout.setValue(Integer.toString(v));
            }

            StationParameter APO = map.get("APOStationParameter:1");
            if (APO != null) {
                APO.setValue((data[3] & 0x01) != 0 ? "Вкл" : "Выкл");
            }

            StationParameter FMSelect = map.get("FMSelectStationParameter:1");
            if (FMSelect != null) {
                FMSelect.setValue((data[6] & 0x80) != 0 ? "Авто" : "Ручной");
            }

            StationParameter VOXLevel = map.get("VOXLevelStationParameter:1");
            if (VOXLevel != null) {
                VOXLevel.setValue(Integer.toString(data[10] & 0x0f));
            }

            StationParameter VOXDelay = map.get("VOXDelayStationParameter:1");
            if (VOXDelay != null) {
                VOXDelay.setValue(Integer.toString(data[11] & 0x07));
            }

            StationParameter VOXInhibitReceive = map.get("VOXInhibitReceiveStationParameter:1");
            if (VOXInhibitReceive != null) {
                VOXInhibitReceive.setValue((data[9] & 0x01) != 0 ? "Вкл" : "Выкл");
            }

            StationParameter ScanMode = map.get("ScanModeX679StationParameter:1");
            if (ScanMode != null) {
                ScanMode.setValue(Integer.toString((data[7] & 0x3)));
            }

            StationParameter ReturnChannel = map.get("ReturnChannelX679StationParameter:1");
            if (ReturnChannel != null) {
                ReturnChannel.setValue(Integer.toString(data[13] & 0x3));
            }

            StationParameter PriChannel = map.get("PriorityChannelX679StationParameter:1");
            if (PriChannel != null) {
                // The mask gives 0..255 so that a byte above 0x7F is not shown as negative.
                PriChannel.setValue(Integer.toString(data[1] & 0xFF));
            }

            StationParameter SelChannel = map.get("SelectedChannelStationParameter:1");
            if (SelChannel != null) {
                SelChannel.setValue(Integer.toString(data[5] & 0xFF));
            }

            progressController.updateProgress(100);

            
            // 'E' is sent only on this success path, while a failure closes the port without
            // sending it.
            out.write('E');
            out.flush();
            close();
        } catch (Exception ex) {
            Logger.getLogger(ParametersReaderArgutF24New.class.getName()).log(Level.SEVERE, null, ex);
            // The IOException carries only the message of the caught exception, and the logged
            // entry keeps the full stack trace.
            throw new IOException(ex.getMessage());
        } finally {
            // This runs after the close in the try block as well, which close allows because it
            // tolerates being called twice.
            close();

        }

    }
}
