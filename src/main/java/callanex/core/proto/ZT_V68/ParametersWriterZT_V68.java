/*
 * Programs a two-way radio over a serial port by building a byte image from a set of station
 * parameters and writing it into the radio's memory. write() indexes the parameters by type and
 * channel number, then builds 16 sixteen-byte channel records behind a 16-byte 0xFF lead-in, plus
 * two eight-byte settings blocks. It then opens the port, sends "PROGRAM", checks the model reply
 * and an echo, and writes the image in eight-byte 'W' frames. Each frame must be answered with
 * 0x06 before the next is sent, and 'E' ends the session. The port, streams and progress
 * controller are shared instance state, so setProgressController must be called before write.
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

import callanex.core.ParametersWriter;
import callanex.core.ProgressController;
import callanex.core.StationParameter;
import callanex.core.proto.a23new.ArgutUtils;
import callanex.core.proto.a23new.ParametersReaderArgutF23New;

public class ParametersWriterZT_V68 implements ParametersWriter {

    private static final int PORT_SPEED = 9600;
    /**
     * Chosen once per class load from the os.name property; any name containing "Windows" or
     * "windows" selects the CommPortIdentifier path in open().
     */
    private static final boolean isWindows;

    static {
        String name = System.getProperty("os.name");
        isWindows = name.contains("Windows") || name.contains("windows");
    }

    private final String port;

    private ProgressController progressController = null;

    private SerialPort serialPort;
    private OutputStream out = null;
    private InputStream in = null;

    /**
     * Safe to call repeatedly, because serialPort is nulled after closing; write() relies on this,
     * calling it on success and again in its finally block.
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
     * On Windows the port name is resolved through CommPortIdentifier, waiting up to 2000 ms for
     * ownership; elsewhere it is treated as a device path that must exist as a file. The line is
     * set to 9600 baud, 8 data bits, 1 stop bit, no parity.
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
            serialPort.setSerialPortParams(PORT_SPEED, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            out = serialPort.getOutputStream();
            in = serialPort.getInputStream();
            serialPort.notifyOnDataAvailable(false);
        } else {
            throw new IOException("Не удается открыть порт: " + port);
        }
    }

    /**
     * Sleeps first and only then checks the input, so the reply must already be buffered when tmt
     * ms have passed; no data, or a first byte other than 0x06, raises IllegalStateException.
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
     * Sends 0x02 and needs at least 8 reply bytes within 100 ms; only the first five are checked,
     * against the ASCII codes in the trailing comment.
     */
    private void model_test() throws IOException, InterruptedException {
        out.write(2);
        out.flush();
        Thread.sleep(100);
        if (in.available() < 8) {
            throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
        }
        byte data[] = new byte[8];
        in.read(data);
        if (data[0] != 80 || data[1] != 51 || data[2] != 49 || data[3] != 48 || data[4] != 55) { //P3107
            throw new IllegalStateException("Ошибка обмена! [Неверный тип станции]");
        }
    }

    /**
     * Sends 0x06 and expects the same byte back within 50 ms.
     */
    private void echo_test() throws IOException, InterruptedException {
        out.write(6);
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
     * Frame layout is 'W', address high byte, address low byte, byte count, then the payload; for
     * example address 0x02b0 goes out as 0x02, 0xB0. The count is sent as one byte, so length must
     * stay below 256.
     */
    private void write_memory(int mem_offset, byte[] data, int buf_offset, int length) throws IOException, InterruptedException {
        out.write('W');
        out.write(((mem_offset >> 8) & 0xff));
        out.write((mem_offset & 0xff));
        out.write(length);
        out.write(data, buf_offset, length);
        out.flush();
        ok_wait(100);
    }

    private void setRxCTCSSFreq(byte[] data, String CTCSS) {
        ArgutUtils.setTone_V2(8, data, CTCSS);
    }

    private void setTxCTCSSFreq(byte[] data, String CTCSS) {
        ArgutUtils.setTone_V2(10, data, CTCSS);
    }

    /**
     * Fills the block written at device address 0x02b0. Absent parameters leave their bytes at the
     * array's initial zero, while bytes 1, 6 and 7 are always forced.
     */
    private void make_general_settings_0x02b0(byte[] bin_0x02b0,Map<String, StationParameter> map) {
        StationParameter parameter;
        
        parameter = map.get("VoiceOnOffStationParameter:1");
        if (parameter != null) {
            Boolean voice = (Boolean) parameter.getValue();
            if (voice) {
                bin_0x02b0[0] = 1;
            } else {
                bin_0x02b0[0] = 0;
            }
        }
        
        bin_0x02b0[1] = 00;
        
        parameter = map.get("ScanOnOffStationParameter:1");
        if (parameter != null) {
            Boolean scan = (Boolean) parameter.getValue();
            if (scan) {
                bin_0x02b0[2] = 1;
            } else {
                bin_0x02b0[2] = 0;
            }
        }
        
        // VOX level 0 writes 0/0 (off); any other level n writes an enable byte of 1 and n-1, e.g.
        // level 3 gives 1 and 2.
        parameter = map.get("VOXLevelZTV68StationParameter:1");
        if(parameter != null){
            Integer idx = (Integer)parameter.getValue();
            if (idx == 0) {
                bin_0x02b0[3] = 0;
                bin_0x02b0[4] = 0;
            } else {
                bin_0x02b0[3] = 1;
                bin_0x02b0[4] = (byte)(idx - 1);
            }
        }
        
        parameter = map.get("VOXInhibitReceiveStationParameter:1");
        if(parameter != null){
            Boolean inhibit = (Boolean)parameter.getValue();
            if (inhibit) {
                bin_0x02b0[5] = 1;
            } else {
                bin_0x02b0[5] = 0;
            }
        }
        
        bin_0x02b0[6] = 1;
        bin_0x02b0[7] = 1;
        
    }
    
    /**
     * Fills the block written at device address 0x03C0. Byte 0 collects two flags by OR, so beep
     * (bit 0) and power saving (bit 1) can both be set; a false value leaves the bit at the fresh
     * array's zero.
     */
    private void make_general_settings_0x03C0(byte[] bin_0x03C0, Map<String, StationParameter> map) {
        StationParameter parameter;
        
        parameter = map.get("BeepStationParameter:1");
        if (parameter != null) {
            Boolean on_off = (Boolean) parameter.getValue();
            if (on_off) {
                bin_0x03C0[0] |= 1;
            }
        }
        
        //Power Save
        parameter = map.get("PowerSavingStationParameter:1");
        if (parameter != null) {
            Boolean power_saveing = (Boolean) parameter.getValue();
            if (power_saveing) {
                bin_0x03C0[0] |= 2;
            }
        }
        
        //SQL Level
        parameter = map.get("SQLLevelStationParameter:1");
        if (parameter != null) {
            Integer sql = (Integer) parameter.getValue();
            bin_0x03C0[1] = (byte) (sql & 0x0f);
        }
        
        //KeyFunc
        parameter = map.get("KeyFuncArgutZTV68StationParameter:1");
        if (parameter != null) {
            Integer key = (Integer) parameter.getValue();
            bin_0x03C0[2] = (byte) (key & 0x03);
        }
        
        //Transmit time out, stored in 30 sec steps
        parameter = map.get("PTTZTV68TimeoutStationParameter:1");
        if (parameter != null) {
            Integer tot = (Integer) parameter.getValue();
            // Integer division truncates, e.g. 90 s gives 3 and 45 s gives 1; the low four bits
            // are kept, so results above 15 wrap.
            tot = tot / 30;
            bin_0x03C0[3] = (byte) (tot & 0x0f);
        }
        
        bin_0x03C0[4] = (byte) 0xff;
        bin_0x03C0[5] = (byte) 0xff;
        bin_0x03C0[6] = (byte) 0xff;
        bin_0x03C0[7] = (byte) 0xff;
    }
    
    @Override
    public void write(String path, Set<StationParameter> pl) throws IOException {
        try {
            // The progress controller is needed both for cancellation and for reporting, so a
            // missing one fails before any port I/O.
            if (progressController == null) {
                throw new IllegalStateException("Внутренняя ошибка чтения");
            }
            
            //index parameters by class name and ID
            Map<String, StationParameter> map = new HashMap<>();
            for (StationParameter p : pl) {
                // Keys look like "UHFRxFrequencyStationParameter:3"; a later parameter with the
                // same type and ID replaces an earlier one.
                map.put(p.getClass().getSimpleName() + ":" + p.getID(), p);
            }

            StationParameter parameter;
            Integer value;
            int ChID = 1;

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            byte gap[] = new byte[16];
            Arrays.fill(gap, (byte) 0xff);
            // The lead-in puts channel 1 at image offset 16, and since frames use image offset as
            // device address, channel 1 lands at address 0x10.
            outputStream.write(gap);

            //Channels filling
            for (int offset = 0; offset < 0x100 && !progressController.isStopped(); offset += 16) {
                byte data[] = new byte[16];
                Arrays.fill(data, (byte) 0);
                parameter = map.get("ChannelStateStationParameter:" + ChID);
                // A nonzero ChannelState writes the whole record as 0xFF and skips every other
                // channel setting.
                if ((parameter != null) && ((value = (Integer) parameter.getValue()) != 0)) {
                    Arrays.fill(data, (byte) 0xff);
                    outputStream.write(data);
                    ChID++;
                } else {
                    //RX CTCSS
                    parameter = map.get("RxToneDCSStationParameter:" + ChID);
                    if (parameter != null) {
                        setRxCTCSSFreq(data, parameter.toString());
                    }
                    //TX CTCSS
                    parameter = map.get("TxToneDCSStationParameter:" + ChID);
                    if (parameter != null) {
                        setTxCTCSSFreq(data, parameter.toString());
                    }
                    //RX
                    parameter = map.get("UHFRxFrequencyStationParameter:" + ChID);
                    if (parameter != null) {
                        ArgutUtils.setRxFreq(data, (Integer) parameter.getValue());
                    }
                    //TX
                    parameter = map.get("UHFTxFrequencyStationParameter:" + ChID);
                    if (parameter != null) {
                        ArgutUtils.setTxFreq(data, (Integer) parameter.getValue());
                    }
                    
                    //ChannelBW
                    parameter = map.get("ChannelBWStationParameter:" + ChID);
                    if (parameter != null) {
                        Boolean wide = (Boolean) parameter.getValue();
                        //0 == Wide 1 == Narrow
                        if (wide) {
                            // Byte 12 is a flag byte built bit by bit: 0x04 set means narrow, 0x01
                            // is cleared only when busy lock equals 1, 0x08 set means low power,
                            // 0x10 set means scan off, and 0x02 is always set.
                            data[12] &= 0xfb;
                        } else {
                            data[12] |= 0x04;
                        }
                    }
                    
                    //busy lock
                    parameter = map.get("BusyLockQTDQTStationParameter:" + ChID);
                    if (parameter != null) {
                        Integer bl = (Integer) parameter.getValue();
                        //0 == Off  1 == On
                        if (bl == 1) {
                            data[12] &= 0xfe;
                        } else {
                            data[12] |= 0x01;
                        }
                    }

                    //Tx Low power = 1
                    parameter = map.get("TxPowerHighLowStationParameter:" + ChID);
                    if (parameter != null) {
                        Integer on = (Integer) parameter.getValue();
                        //0 == High  1 == Low
                        if (on == 0) {
                            data[12] &= 0xf7;
                        } else {
                            data[12] |= 0x08;
                        }
                    }
                    
                    //Scan ON/OFF
                    parameter = map.get("ChannelScanOnOffStationParameter:" + ChID);
                    if (parameter != null) {
                        Boolean on = (Boolean) parameter.getValue();
                        //0 == Off  1 == On
                        if (on) {
                            data[12] &= 0xef;
                        } else {
                            data[12] |= 0x10;
                        }
                    }
                    //fixed flag bit and trailing 0xFF bytes
                    data[12] |= 0x02;
                    data[13] = (byte) 0xff;
                    data[14] = (byte) 0xff;
                    data[15] = (byte) 0xff;
                    
                    outputStream.write(data);
                    ChID++;
                }
            }
            
            byte bin_0x02b0[] = new byte[8];
            make_general_settings_0x02b0(bin_0x02b0, map);

            byte bin_0x03C0[] = new byte[8];
            make_general_settings_0x03C0(bin_0x03C0, map);

            // With all 16 slots filled the image is 16 + 256 = 272 bytes, which is 0x110, the
            // bound of the write loop below.
            byte bin[] = outputStream.toByteArray();

            open();
            progressController.updateProgress(5);

            // Each failed handshake shortens the wait by 10 ms, so there are at most ten tries
            // (100, 90, ... 10 ms) before the exchange error is thrown.
            long tmt = 100;
            while (!progressController.isStopped())
            {
                try {
                    out.write("PROGRAM".getBytes());
                    out.flush();
                    ok_wait(tmt);
                    break;
                } catch (IllegalStateException ex) {
                    // Only IllegalStateException from ok_wait is retried; an IOException from the
                    // stream leaves through the outer catch.
                    if ((tmt -= 10) == 0) {
                        throw new IllegalStateException("Ошибка обмена! [Станция не ответила]");
                    }
                }
            }
            progressController.updateProgress(10);
            // Model check and echo must follow the accepted "PROGRAM" handshake, before any memory
            // frame is sent.
            model_test();
            progressController.updateProgress(15);
            echo_test();
            progressController.updateProgress(28);

            double update_step = 2;
            double update_status = 28;
            // 272 bytes in 8-byte frames is 34 writes; at 2 points each, progress goes from 28 to
            // 96, and the two settings frames bring it to 100.
            for (int offset = 0; offset < 0x110 && !progressController.isStopped(); offset += 8) {
                write_memory(offset, bin, offset, 8);
                update_status += update_step;
                progressController.updateProgress((int) update_status);
            }
            // A cancelled write ends the session here, before the settings frames.
            if (progressController.isStopped()) {
                out.write('E');
                out.flush();
                return;
            }
            
            //General Settings StartAddress = 0x02b0
            write_memory(0x02b0, bin_0x02b0, 0, 8);
            update_status += update_step;
            progressController.updateProgress((int) update_status);
            
            //General Settings StartAddress = 0x03C0
            write_memory(0x03C0, bin_0x03C0, 0, 8);
            update_status += update_step;
            progressController.updateProgress((int) update_status);
            
            progressController.updateProgress(100);
            out.write('E');
            out.flush();
            this.close();
        } catch (Exception ex) {
            Logger.getLogger(ParametersReaderArgutF23New.class.getName()).log(Level.SEVERE, null, ex);
            throw new IOException(ex.getMessage());
        } finally {
            this.close();
        }
    }
    
    public ParametersWriterZT_V68(String port) {
        this.port = port;
    }
    
    @Override
    public void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }
    
}
