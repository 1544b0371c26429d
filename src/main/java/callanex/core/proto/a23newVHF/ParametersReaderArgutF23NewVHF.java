/*
 * Reads an Argut station's memory over a serial port and fills the matching StationParameter
 * objects. read opens the port at 9600 baud, 8 data bits, 1 stop bit and no parity, then runs a
 * fixed handshake: the ASCII text PROGRAM answered by 0x06, a 0x02 model query whose reply must
 * start with a fixed six-character ID, and a 0x06 echo. It then fetches 16-byte blocks with 'R'
 * commands, each followed by another echo, sends 'E', closes the port and decodes the assembled
 * image. Each wait is a fixed sleep followed by checks of available(), and any mismatch throws
 * IllegalStateException, which callers receive as IOException.
 */
package callanex.core.proto.a23newVHF;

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
import callanex.core.proto.a23new.ArgutUtils;
import callanex.core.proto.a23new.ParametersReaderArgutF23New;

public class ParametersReaderArgutF23NewVHF implements ParametersReader {

    private static final int PORT_SPEED = 9600;
    /**
     * Set once per JVM from os.name; open uses it to decide whether the port is looked up by name
     * or opened as a device file path.
     */
    private static final boolean isWindows;

    static {
        String osName = System.getProperty("os.name");
        isWindows = osName.contains("Windows") || osName.contains("windows");
    }
    private final String port;
    private ProgressController progressController = null;

    /**
     * Can be called more than once: the first call closes and clears the port, and later calls
     * only clear the stream fields again. read calls it both after the 'E' command and in its
     * finally block.
     */
    public void close() {
        if (serialPort != null) {
            serialPort.close();
            serialPort = null;
        }
        out = null;
        in = null;
    }
    private SerialPort serialPort;
    private OutputStream out = null;
    private InputStream in = null;

    /**
     * On Windows the port is found by name through CommPortIdentifier and opened with a 2000 ms
     * timeout. Elsewhere the name must be an existing device file, or NoSuchPortException is
     * thrown, and RXTXPort opens it directly.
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
            serialPort.setSerialPortParams(PORT_SPEED, 8, //databits
                    1, // stopbits
                    SerialPort.PARITY_NONE);
            out = serialPort.getOutputStream();
            in = serialPort.getInputStream();
            // Event notification stays off, and every exchange below polls available() after a
            // sleep instead.
            serialPort.notifyOnDataAvailable(false);
        } else {
            throw new IOException("Не удается открыть порт: " + port);
        }
    }

    public ParametersReaderArgutF23NewVHF(String port) {
        this.port = port;
    }

    @Override
    public void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }

    /**
     * One check with no retry: after 100 ms at least one byte must be waiting, and that byte must
     * be 0x06.
     */
    private void ok_wait() throws IOException, InterruptedException {
        Thread.sleep(100);
        if (in.available()<1) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        int ret = in.read();
        if (ret != 0x06) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
    }

    /**
     * The model reply needs 8 bytes, but only the first six are compared. The retry counter starts
     * at 5 and drops by one on each failed check, so the fifth failed check throws after about 500
     * ms in all (100 ms before the loop plus four 100 ms sleeps).
     */
    private void model_test() throws IOException, InterruptedException {
        int rtr=5;
        out.write(0x02);
        out.flush();
        Thread.sleep(100);
        while (in.available() < 8) {
            if (--rtr<=0)
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
            Thread.sleep(100);
        }
        byte[] data = new byte[8];
        in.read(data);
        if (!(data[0]=='P' && data[1]=='3' && data[2]=='2' && data[3]=='0' && data[4]=='7' && data[5]=='3')) {
            throw new IllegalStateException("Ошибка обмена! [Неверный тип станции]");
        }
    }

    /**
     * Unlike model_test, each retry sends 0x06 again, so up to five 0x06 bytes go out before the
     * fifth failed check throws. Only the first reply byte is read, and it must be 0x06.
     */
    private void echo_test() throws IOException, InterruptedException {
        int rtr=5;
        out.write(0x06);
        out.flush();
        Thread.sleep(50);
        while (in.available() < 1) {
            if (--rtr<=0)
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
            out.write(0x06);
            out.flush();
            Thread.sleep(100);
        }
        int ret = in.read();
        if (ret != 0x06) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
    }

    /**
     * The request frame is 'R', the offset high byte, the offset low byte and the length. The
     * reply must echo this as 'W' plus the same three bytes, followed by l data bytes. For offset
     * 272 (0x0110) and l of 16, the bytes sent are 'R', 0x01, 0x10, 0x10. After one 100 ms wait,
     * all l+4 bytes must already be available, or the read fails with no retry.
     */
    private byte[] read_memory(int offset, int l) throws IOException, InterruptedException {
        out.write('R');
        out.write((offset>>8) & 0xff);
        out.write((offset>>0) & 0xff);
        out.write(l & 0xff);
        out.flush();
        Thread.sleep(100);
        if (in.available()<l+4) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        int ret = in.read();
        if (ret != 'W') {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        ret = in.read();
        if (ret != ((offset>>8) & 0xff)) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        ret = in.read();
        if (ret != ((offset>>0) & 0xff)) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        ret = in.read();
        // Compared without masking, so only lengths 0 to 255 can match the echoed byte; every call
        // here uses 16.
        if (ret != l) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        byte[] data = new byte[l];
        in.read(data);
        return data;
    }
    
    private byte[] read_memory(int offset) throws IOException, InterruptedException {
        return read_memory(offset, 16);
    }

    /**
     * The tone fields sit at byte 8 (receive) and byte 10 (transmit) of a channel's 16-byte block,
     * and ArgutUtils.getTone_V1 decodes them.
     */
    private String getRxCTCSSFreq(byte[] data) {
        return ArgutUtils.getTone_V1(data, 8);
    }

    private String getTxCTCSSFreq(byte[] data) {
        return ArgutUtils.getTone_V1(data, 10);
    }

    /**
     * Does nothing unless all five core parameters exist for this channel number: Rx and Tx
     * frequency, Rx and Tx tone, and channel state. Keys follow read's map format; for example,
     * channel 3's Rx frequency is VHFRxFrequencyF140T174StationParameter:3.
     */
    private void set_ch_settings(Map<String, StationParameter> map, int ch, byte[] data) {
        StationParameter VHFRxFrequency = map.get("VHFRxFrequencyF140T174StationParameter:" + ch);
        StationParameter VHFTxFrequency = map.get("VHFTxFrequencyF140T174StationParameter:" + ch);
        StationParameter RxTone = map.get("RxToneDCSStationParameter:" + ch);
        StationParameter TxTone = map.get("TxToneDCSStationParameter:" + ch);
        StationParameter OnOff = map.get("ChannelStateStationParameter:" + ch);
        if (VHFRxFrequency != null) {
            if (VHFTxFrequency != null) {
                if (RxTone != null) {
                    if (TxTone != null) {
                        if (OnOff != null) {
                            try{
                                // an empty frequency marks the channel as switched off
                                String freq = ArgutUtils.getRxFreq(data);
                                // An empty Rx or Tx frequency sets the state to "1" and returns at
                                // once, so the tones, bandwidth, busy lock and power for that
                                // channel are left unchanged.
                                if (freq.isEmpty()) {
                                    OnOff.setValue("1");
                                    return;
                                }
                                VHFRxFrequency.setValue(ArgutUtils.getRxFreq(data));
                                OnOff.setValue("0");
                                freq = ArgutUtils.getTxFreq(data);
                                if (freq.isEmpty()) {
                                    OnOff.setValue("1");
                                    return;
                                }
                                VHFTxFrequency.setValue(ArgutUtils.getTxFreq(data));
                                OnOff.setValue("0");
                                RxTone.setValue(this.getRxCTCSSFreq(data));
                                TxTone.setValue(this.getTxCTCSSFreq(data));
                            } catch (IllegalArgumentException ex) {
                                System.err.println("Channel: " + ch + ", " + ex.getMessage());
                                StackTraceElement[] st = ex.getStackTrace();
                                for (StackTraceElement ste : st) {
                                    System.err.println("\t" + ste.getClassName() + "->" + ste.getMethodName() + "();");
                                }
                            }
                            StationParameter channelBW = map.get("ChannelBWStationParameter:" + ch);
                            if (channelBW != null) {
                                // The flag bits in the block are: byte 0x0d bit 0x10 for
                                // bandwidth, byte 0x0c bit 0x08 for busy lock, and byte 0x0d bit
                                // 0x20 for power. For example, 0x0d = 0x30 sets both bandwidth and
                                // power to "1".
                                if ((data[0x0d] & 0x10) != 0) {
                                    channelBW.setValue("1");
                                } else {
                                    channelBW.setValue("0");
                                }
                            }
                            StationParameter busyLock = map.get("BusyLockStationParameter:" + ch);
                            if (busyLock != null) {
                                busyLock.setValue((data[0x0c] & 0x08) != 0 ? "1" : "0");
                            }
                            StationParameter txPowerHighLow = map.get("TxPowerHighLowStationParameter:" + ch);
                            if (txPowerHighLow != null) {
                                if ((data[0x0d] & 0x20) != 0) {
                                    txPowerHighLow.setValue("1");
                                } else {
                                    txPowerHighLow.setValue("0");
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the 16-byte block at image address 0x120 (288). Bit 0 of byte 14 gives the on/off
     * text, and the low two bits of byte 15 give a value from 0 to 3.
     */
    private void set_gen120_settings(Map<String, StationParameter> map, byte[] data) {
        StationParameter soundAlarm = map.get("SoundAlarmStationParameter:1");
        if (soundAlarm != null) {
            soundAlarm.setValue((data[14] & 0x01) != 0 ? "Вкл" : "Выкл");
        }
        StationParameter alarmLanguage = map.get("AlarmLanguageStationParameter:1");
        if (alarmLanguage != null) {
            alarmLanguage.setValue(Integer.toString(data[15]&0x03));
        }
    }

    /**
     * Takes the block at address 0x130 (304). Each field is masked out of one byte, and on/off
     * values are stored as the texts Вкл and Выкл.
     */
    private void set_gen130_settings(Map<String, StationParameter> map, byte[] data) {
        StationParameter beep = map.get("BeepStationParameter:1");
        if (beep != null) {
            int v = data[6]&0x01;
            beep.setValue((v&0x01)!=0?"Вкл":"Выкл");
        }
        StationParameter powerSaving = map.get("PowerSavingStationParameter:1");
        if (powerSaving != null) {
            int v = data[5]&0x01;
            powerSaving.setValue((v&0x01)!=0?"Вкл":"Выкл");
        }
        StationParameter fmReturn = map.get("FMReturnStationParameter:1");
        if (fmReturn != null) {
            int v = data[0x0d]&0x01;
            // Inverted: a clear bit 0 in byte 0x0d means on.
            fmReturn.setValue((v&0x01)==0?"Вкл":"Выкл");
        }
        StationParameter sqlLevel = map.get("SQLLevelStationParameter:1");
        if (sqlLevel != null) {
            int v = data[4]&0x0f;
            sqlLevel.setValue(Integer.toString(v));
        }
        StationParameter pttTimeout = map.get("PTTTimeoutStationParameter:1");
        if (pttTimeout != null) {
            // The low six bits are multiplied by 15, giving 0 to 945; for example, a byte of 0x04
            // gives 60.
            int v = data[0]&0x3f;
            v *= 15;
            pttTimeout.setValue(Integer.toString(v));
        }
        StationParameter voxLevel = map.get("VOXLevelStationParameter:1");
        if (voxLevel != null) {
            // When bit 0 of byte 9 is clear, the level is stored as 0. Otherwise the low nibble of
            // byte 10 is used; for example, 0x07 gives 7.
            int v = data[9]&0x01;
            if ((v&0x01)==0) voxLevel.setValue(Integer.toString(0));
            else {
                v = data[10]&0x0f;
                voxLevel.setValue(Integer.toString(v));
            }
        }
        StationParameter voxDelay = map.get("VOXDelayStationParameter:1");
        if (voxDelay != null) {
            // The low three bits give a value from 0 to 7.
            int v = data[11]&0x07;
            voxDelay.setValue(Integer.toString(v));
        }
        StationParameter voxInhibitReceive = map.get("VOXInhibitReceiveStationParameter:1");
        if (voxInhibitReceive != null) {
            int v = data[8]&0x01;
            voxInhibitReceive.setValue((v&0x01)!=0?"Вкл":"Выкл");
        }
    }
    
    /**
     * Receives four bytes from image address 382 but reads only the first two. Channel n (1 to 16)
     * uses bit (n-1) mod 8 of byte (n-1)/8, so channel 10 is byte 1, mask 0x02, and a set bit is
     * stored as "1".
     */
    private void set_scan170_settings(Map<String, StationParameter> map, byte[] data) {
        StationParameter сhannelScanOnOff;
        сhannelScanOnOff=map.get("ChannelScanOnOffStationParameter:1");
        if (сhannelScanOnOff!=null) {
            сhannelScanOnOff.setValue( (data[0]&0x01)==0?"0":"1" );
        }
        сhannelScanOnOff=map.get("ChannelScanOnOffStationParameter:2");
        if (сhannelScanOnOff!=null) {
            сhannelScanOnOff.setValue( (data[0]&0x02)==0?"0":"1" );
        }
        сhannelScanOnOff=map.get("ChannelScanOnOffStationParameter:3");
        if (сhannelScanOnOff!=null) {
            сhannelScanOnOff.setValue( (data[0]&0x04)==0?"0":"1" );
        }
        сhannelScanOnOff=map.get("ChannelScanOnOffStationParameter:4");
        if (сhannelScanOnOff!=null) {
            сhannelScanOnOff.setValue( (data[0]&0x08)==0?"0":"1" );
        }
        сhannelScanOnOff=map.get("ChannelScanOnOffStationParameter:5");
        if (сhannelScanOnOff!=null) {
            сhannelScanOnOff.setValue( (data[0]&0x10)==0?"0":"1" );
        }
        сhannelScanOnOff=map.get("ChannelScanOnOffStationParameter:6");
        if (сhannelScanOnOff!=null) {
            сhannelScanOnOff.setValue( (data[0]&0x20)==0?"0":"1" );
        }
        сhannelScanOnOff=map.get("ChannelScanOnOffStationParameter:7");
        if (сhannelScanOnOff!=null) {
            сhannelScanOnOff.setValue( (data[0]&0x40)==0?"0":"1" );
        }
        сhannelScanOnOff=map.get("ChannelScanOnOffStationParameter:8");
        if (сhannelScanOnOff!=null) {
            сhannelScanOnOff.setValue( (data[0]&0x80)==0?"0":"1" );
        }
        сhannelScanOnOff=map.get("ChannelScanOnOffStationParameter:9");
        if (сhannelScanOnOff!=null) {
            сhannelScanOnOff.setValue( (data[1]&0x01)==0?"0":"1" );
        }
        сhannelScanOnOff=map.get("ChannelScanOnOffStationParameter:10");
        if (сhannelScanOnOff!=null) {
            сhannelScanOnOff.setValue( (data[1]&0x02)==0?"0":"1" );
        }
        сhannelScanOnOff=map.get("ChannelScanOnOffStationParameter:11");
        if (сhannelScanOnOff!=null) {
            сhannelScanOnOff.setValue( (data[1]&0x04)==0?"0":"1" );
        }
        сhannelScanOnOff=map.get("ChannelScanOnOffStationParameter:12");
        if (сhannelScanOnOff!=null) {
            сhannelScanOnOff.setValue( (data[1]&0x08)==0?"0":"1" );
        }
        сhannelScanOnOff=map.get("ChannelScanOnOffStationParameter:13");
        if (сhannelScanOnOff!=null) {
            сhannelScanOnOff.setValue( (data[1]&0x10)==0?"0":"1" );
        }
        сhannelScanOnOff=map.get("ChannelScanOnOffStationParameter:14");
        if (сhannelScanOnOff!=null) {
            сhannelScanOnOff.setValue( (data[1]&0x20)==0?"0":"1" );
        }
        сhannelScanOnOff=map.get("ChannelScanOnOffStationParameter:15");
        if (сhannelScanOnOff!=null) {
            сhannelScanOnOff.setValue( (data[1]&0x40)==0?"0":"1" );
        }
        сhannelScanOnOff=map.get("ChannelScanOnOffStationParameter:16");
        if (сhannelScanOnOff!=null) {
            сhannelScanOnOff.setValue( (data[1]&0x80)==0?"0":"1" );
        }
       
    }

    @Override
    public void read(String path, Set<StationParameter> pl) throws IOException {
        try {
            // Progress reports and stop checks need a controller, so a missing one fails before
            // the port is touched.
            if (progressController == null) {
                throw new IllegalStateException("Внутренняя ошибка чтения");
            }
            // Progress reaches 5, 10, 15 and 20 after the port opens and after each handshake
            // step. Memory reads start only after all three handshake steps pass.
            open();
            progressController.updateProgress(5);

            out.write("PROGRAM".getBytes());
            out.flush();
            
            this.ok_wait();
            progressController.updateProgress(10);
            
            this.model_test();
            progressController.updateProgress(15);
            
            this.echo_test();
            progressController.updateProgress(20);
            
            double update_step = 80.0;
            // Each of the 24 block reads and 16 decoded channels adds 2 progress points.
            update_step /= 40;
            double update_status = 20.0;
            
            // Parameters are keyed by simple class name and ID, such as
            // SQLLevelStationParameter:1. If two parameters share a key, only the one iterated
            // last is kept.
            Map<String, StationParameter> map = new HashMap<>();
            for (StationParameter p : pl) {
                map.put(p.getClass().getSimpleName() + ":" + p.getID(), p);
            }

            // Sixteen zero bytes pad the front so that an index into the image equals the device
            // address; for example, the block read at offset 272 lands at bin[272].
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            outputStream.write(new byte[16]);
            int offset = 16;
            // Reads 24 blocks from 0x010 to 0x180, giving 400 bytes. A stop request ends the loop
            // early; 'E' is still sent, and no parameter is filled.
            while (offset < 400 && !progressController.isStopped()) {
                // Each block read is followed by an echo exchange, and if either fails the whole
                // read stops. After all 24 blocks, progress is 20 + 24 × 2 = 68.
                outputStream.write(read_memory(offset));
                echo_test();
                
                update_status += update_step;
                progressController.updateProgress((int) update_status);
                
                offset += 16;
            }
            
            // Sent even after a stop request. The port is then closed before any decoding starts,
            // so decoding never holds the port open.
            out.write('E');
            out.flush();
            
            this.close();
            if (progressController.isStopped()) {
                return;
            }
            
            int ChID = 1;
            byte[] bin = outputStream.toByteArray();
            offset = 16;
            // Channel blocks are at addresses 16 to 256, for sixteen channels numbered from 1, and
            // progress rises from 68 to 100. A stop here only ends channel decoding; the general
            // and scan settings below are still applied.
            while (offset < 272 && !progressController.isStopped()) {
                set_ch_settings(map, ChID++, java.util.Arrays.copyOfRange(bin, offset, offset + 16));
                
                update_status += update_step;
                progressController.updateProgress((int) update_status);
                
                offset += 16;
            }
            
            // Slices are taken from the padded image by device address: 288 and 304 for the
            // general blocks and 382 for the scan bitmap.
            this.set_gen120_settings(map, java.util.Arrays.copyOfRange(bin, 288, 304));
            this.set_gen130_settings(map, java.util.Arrays.copyOfRange(bin, 304, 320));
            
            this.set_scan170_settings(map, java.util.Arrays.copyOfRange(bin, 382, 386));
            
            progressController.updateProgress(100);
        } catch (Exception ex) {
            // Any failure, including an IllegalStateException from the handshake checks, is logged
            // and rethrown as an IOException that carries only the message. The finally block then
            // releases the port.
            Logger.getLogger(ParametersReaderArgutF23New.class.getName()).log(Level.SEVERE, null, ex);
            throw new IOException(ex.getMessage());
        } finally {
            this.close();
        }
    }

    private void dump_write(byte[] input, String outputFileName) {
        try (OutputStream output = new BufferedOutputStream(new FileOutputStream(outputFileName))) {
            output.write(input);
        } catch (IOException e) {
        }
    }
}
