/*
 * Drives a serial link to a radio station using framed requests and replies. Each request is FEND,
 * a 0 byte, a command, a length, the payload and a check byte from crcCalculator, with payload and
 * check byte escaped; it is written through f2xIf. Replies arrive one byte at a time through
 * newByte, which unescapes them and stores each complete frame in answer, where waitAnswer polls
 * for it, so only one request may await a reply at a time. The run loop opens the port, sends an
 * echo as keep-alive after a second without writes and refreshes the station name; setPauseKa
 * holds it off during long command sequences. The command methods each send one frame, wait for
 * the reply and check its header and check byte.
 */
package callanex.core.proto.f25x;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import callanex.core.ProgressController;

/**
 * Passed as the listener to f2xIf.init, so received bytes come back through newByte.
 */
public class F2xProto implements F2xInterface.Listener {
    
    private static final Logger logger = Logger.getLogger("Main");
    
    /**
     * Framing bytes with the same values as SLIP: FEND opens a frame, and inside payload and check
     * byte a FEND goes out as FESC TFEND and a FESC as FESC TFESC.
     */
    public static final int FEND = 0xC0;
    public static final int FESC = 0xDB;
    public static final int TFEND = 0xDC;
    public static final int TFESC = 0xDD;
           //Command list
    public static final int C_ECHO = 0x0;
    public static final int C_INFO = 0x1;
    /**
     * C_ERR replies carry one code byte, one of the C_ERR_* values below; program and save
     * commands are answered with them.
     */
    public static final int C_ERR = 0x2;      
        public static final int C_ERR_OK = 0x0;
        public static final int C_ERR_CRC = 0x1;
        public static final int C_ERR_UNKNW = 0x2;
    public static final int C_WRITE = 0x3;
    public static final int C_READ = 0x4;
    public static final int C_GEN_SETTINGS_GET = 0x30;
    public static final int C_GEN_SETTINGS_SAVE = 0x31;
    public static final int C_CH_SETTINGS_GET = 0x32;
    public static final int C_CH_SETTINGS_SAVE = 0x33;
    public static final int C_PROG = 0x5;
    public static final int C_RESET = 0x6;
    /**
     * Station name from the last C_Info, empty when that gave no usable reply; set by
     * setSelectedPort and run.
     */
    private String info = "";
    private static final F2xCRCCalculator crcCalculator = new F2xCRCCalculator();
    //C_ERR
    public static final int ERR_OK = 0x0;
    public static final int ERR_CRC = 0x1;
    public static final int ERR_UNKNOWN_CMD = 0x2;
    //Thread
    private volatile boolean work = true;
    /**
     * Result of run's last keep-alive echo; while false, run does not wait on pauseKa after its
     * sleep.
     */
    private boolean connected = false;
    /**
     * Port name passed to init; null from setSelectedPort becomes "auto", and in that mode a
     * failed echo makes run close the interface.
     */
    private String selectedPort;
    
    private final F2xInterface f2xIf;
    
    /**
     * Nothing is opened here; the port is opened by run or setSelectedPort.
     */
    public F2xProto() {
        f2xIf = new F2xInterfaceSerial();
        selectedPort = "COM1";
    }
    
    /**
     * Only clears the flag; run ends its current pass and sleep, which lasts longer while paused
     * and connected, and then closes f2xIf.
     */
    public void deInit() {
        work = false;
    }
    
    public boolean isReady() {
        return true;
    }
    
    /**
     * Shares the object lock with run's pass, so a pass never runs in the middle of a port change.
     */
    public synchronized void setSelectedPort(String port) {
        if ( port == null )
            port = "auto";
        // A repeated call for the port already open returns at once, without reopening or probing.
        if ( selectedPort.contentEquals(port) && f2xIf.isInited() )
            return;
        selectedPort = port;
        if ( f2xIf.isInited() )
            f2xIf.deInit();
        f2xIf.init(port, this);
        // Probes the new port at once, so getInfo is current without waiting for the next run
        // pass.
        final boolean echo = C_Echo();
        if ( echo )
            info = C_Info();
        else
            info = "";
    }
    
    public String getInfo() {
        return info;
    }
    
    /**
     * Sends bytes that are already framed and escaped; nothing is sent while f2xIf is closed, and
     * an IOException is only logged, so callers notice it as a missing reply. Each sent frame
     * resets run's idle timer.
     */
    private void write(byte[] data) {
        try {
            if ( f2xIf.isInited() ) {
                f2xIf.write(data);
                lastWriteMs = System.currentTimeMillis();
            }
        } catch (IOException ex) {
            logger.log(Level.SEVERE, ex.getMessage());
        }
    }
    
    @Override
    public boolean checkConnecion() {
        return true;
    }
    
    public String getStationInfo() {
        return info;
    }
    
    private boolean pauseKa = false;
    /**
     * Waits for a keep-alive pass under way to end, so none of its replies is left on the line.
     */
    public synchronized void setPauseKa(boolean pauseKa) {
        this.pauseKa = pauseKa;
    }
    
    /**
     * Time of the last frame sent by any method; run sends a keep-alive only after more than 1000
     * ms without a write, so command traffic delays it.
     */
    private long lastWriteMs = System.currentTimeMillis();
    public void run() {
        while (work) {
          // One pass at a time with setSelectedPort, so the port is never opened twice.
          synchronized (this) {
            if ( f2xIf.isInited() ) {
                final long now = System.currentTimeMillis();
                // No echo while a reader or writer holds the line, so no reply goes astray.
                if ( now - lastWriteMs > 1000 && !pauseKa ) {
                    final boolean echo = C_Echo();
                    if (!echo) {
                        logger.log(Level.WARNING, "C_Echo not received!");
                    }
                    if ( echo != connected ) {
                        connected = echo;
                    }
                    if ( connected ) {
                        info = C_Info();
                    } else {
                        // In "auto" mode a silent station closes the interface, so the next pass
                        // calls init again with "auto".
                        if ( selectedPort.contentEquals("auto") ){
                            f2xIf.deInit();
                            info = "";
                        }
                    }
                }
            } else {
                // While the port is closed, each pass tries to open it again, including after the
                // auto case above.
                f2xIf.init(selectedPort, this);
            }
          }
            try {
                Thread.sleep(1000);
                // While paused and connected, waits in 100 ms steps, so keep-alives resume within
                // about 0.1 s of setPauseKa(false).
                while (pauseKa && connected)
                    Thread.sleep(100);
            } catch (InterruptedException ex) {
                logger.log(Level.SEVERE, ex.getMessage());
            }
            
        }
        f2xIf.deInit();
    }
    
    /**
     * Last complete frame from newByte; waitAnswer takes it and clears it. Volatile so the polling
     * loop sees the frame that newByte stores.
     */
    private volatile Integer[] answer = null;
    /**
     * Frame being assembled; null outside a frame, so bytes up to the next FEND are dropped.
     */
    private LinkedList<Integer> answerBuffer = null;
    /**
     * Set by an FESC byte so that the next TFEND or TFESC is turned back into FEND or FESC.
     */
    private boolean fesc = false;       
    // -------------------------- C_ECHO --------------------------           
    public boolean C_Echo() {
           //Sending
        byte[] echo = { (byte) FEND, 0, C_ECHO, 0, 93 };
        // Succeeds only when the reply's first five values are exactly FEND, 1, C_ECHO, 0, 94; the
        // last byte of both frames is a literal, not computed by crcCalculator.
        if ( f2xIf.isInited() ) {
            write(echo);
          //waiting
            final Integer[] a = waitAnswer();
          //parsing
            if (a != null)
                if (a[0] == FEND)
                    if (a[1] == 1)
                        if (a[2] == C_ECHO)
                            if (a[3] == 0)
                                if (a[4] == 94)
                                    return true;        
        }
        return false;
    }
    
    /**
     * Ids 0x0 and 0x10 give their model strings; any other id gives an empty string, the same
     * result as no reply.
     */
    private String idToName(final int i){
        switch(i){
            case 0x0:
                return "F24K";
            case 0x10:
                return "F25H";
            default:
                return "";
        }
    }
      // -------------------------- C_INFO --------------------------
    public String C_Info() {
       //Sending:
        Integer echoInt[] = {FEND, 0, C_INFO, 0};
        // Check byte over the four header values, sent unescaped as the fifth byte.
        int crc = crcCalculator.CalcCRC8(echoInt);
       
        byte[] c_info = new byte[] { (byte) FEND, 0, C_INFO, 0, (byte) crc };
        write(c_info);
        
       //waiting
        final Integer[] a = this.waitAnswer();
        
        if(a == null)
            return "";
        
       //parsing
        if (a[0] == FEND)
            if (a[1] == 1)
                if (a[2] == C_INFO) {
               //crc
                    crc = crcCalculator.CalcCRC8(a, a.length-1);
                    // The check byte is recomputed over every value but the last and compared with
                    // it; a mismatch gives an empty name.
                    if (crc != a[a.length - 1])
                        return "";
                    
                    // a[4], the first payload value, is the station id.
                    return this.idToName(a[4]);
                }
        return "";
    }
              // -------------------------- C_ERR --------------------------  
    public int C_Err() {
        // Sends a C_ERR request with no payload and reads no reply, so if the station answers,
        // that frame stays in answer and the next waitAnswer returns it. Always returns 0.
        Integer errInt[] = {FEND, 0, C_ERR, 0};
        byte[] err = new byte[] { (byte) FEND, 0, C_ERR, 0, (byte) crcCalculator.CalcCRC8(errInt) };
        write(err);
        return 0;
    }
    
    // -------------------------- C_PROG --------------------------
    private boolean send_C_Prog(){
       //Sending
        byte[] err = new byte[] { (byte) FEND, 0, C_PROG, 0, 96};
        // True only for a one-byte C_ERR reply with code C_ERR_OK and a matching check byte; any
        // other reply, or none, gives false.
        write(err);
          //waiting
        final Integer[] a = this.waitAnswer();
       //parsing
        if(a == null)
            return false;
        if (a[0] == FEND)
            if (a[1] == 1)
                if (a[2] == C_ERR)
                    if(a[3] == 1){
                       //check crc
                        final int crc = crcCalculator.CalcCRC8(a, a.length-1);
                        if (crc != a[a.length - 1])
                            return false;
                        if (a[4] == C_ERR_OK){
                            return true;
                        }
                        else
                            return false;
                    }
        return false;   
    }
    
    public boolean C_Prog(){
        // The do-while runs the first try, then one more for each check while retrys counts 5, 4,
        // 3, 2, 1, so up to six sends with about 1.1 s of waiting each when nothing comes back.
        int retrys = 5;
        boolean ret = false;
        do {
            ret = send_C_Prog();
            if (ret)
                break;
        } while (retrys-- != 0);
        return ret;
    }
    
     // -------------------------- C_RESET --------------------------
    public boolean C_Reset(){
       //Sending
        byte[] err = new byte[] { (byte) FEND, 0, C_RESET, 0, (byte)0xA4 };
        // Returns true as soon as the frame is written; no reply is awaited.
        write(err);
           return true;
    }    
    
    /**
     * Accepts only a C_GEN_SETTINGS_GET reply whose length byte equals the frame size minus five
     * and whose check byte matches; anything else gives null.
     */
    private RadioSettingsParser.GeneralSettings C_GenSettingsGetParseAnswer(final RadioSettingsParser parser, final Integer[] a){
        if (a != null)
            if (a[0] == FEND)
                if (a[1] == 1)
                    if (a[2] == C_GEN_SETTINGS_GET)
                        if (a.length-5 == a[3]) {
                            final int crc = a[a.length-1];
                            final int crcNew = crcCalculator.CalcCRC8(a, a.length-1);
                            if(crc == crcNew){
                                // The payload runs from a[4] to a[a.length-2]; for example a
                                // 20-value frame has length byte 15 and yields a[4]..a[18].
                                final byte[] set = new byte[a.length-5];
                                int i = 4;
                                if (i + set.length > a.length)
                                    return null;
                                
                                for (int j=0; j<set.length; j++)
                                    set[j] = a[i+j].byteValue();
                                
                                return parser.parseGeneralSettings(set);                               
                            }
                        }    
        return null;
    }
    
    public RadioSettingsParser.GeneralSettings C_GenSettingsGet(final RadioSettingsParser parser){
       //Sending
        final byte[] genSettingsGet = new byte[] { (byte) FEND, 0, C_GEN_SETTINGS_GET, 0, (byte) 0xB3 };
            // One request and one reply, with no retry; null when the reply fails any check or
            // never comes.
            write(genSettingsGet);
          //waiting  
            final Integer[] a = waitAnswer();
          
        return C_GenSettingsGetParseAnswer( parser, a );
    }
    
    public boolean C_GenSettingsSave(final RadioSettingsParser.GeneralSettings settings){
       //Sending
        byte data[] = settings.getData();
        // Frame is four header values, the payload and a check byte. The check byte covers the
        // unescaped values; only index 4 onward is escaped, so the header goes out as it is.
        final Integer wr[] = new Integer[data.length+5];
            Arrays.fill(wr, 0);
            wr[0] = FEND;
            wr[1] = 0;
            wr[2] = C_GEN_SETTINGS_SAVE;
            wr[3] = data.length;
            int k=4;
            for(byte field : data)
                wr[k++] = field&0xff;
            wr[wr.length-1] = crcCalculator.CalcCRC8(wr, wr.length-1);
        //формируем сырой буфер байтов
            final List<Integer> l = new LinkedList<>();
            l.add(wr[0]);
            l.add(wr[1]);
            l.add(wr[2]);
            l.add(wr[3]);
          //стафим со сдвигом
            for(int i=4; i<wr.length; i++) {
                switch (wr[i]) {
                    case FEND:
                        l.add(FESC);
                        l.add(TFEND);
                        break;
                    case FESC:
                        l.add(FESC);
                        l.add(TFESC);
                        break;
                    default:
                        l.add(wr[i]);}
            }  
            data = new byte[l.size()];
            Integer[] tmp = new Integer[l.size()];
            tmp = l.toArray(tmp);
            for(int i=0; i<data.length; i++)
                data[i] = (byte)tmp[i].intValue();
        write(data);
          //waiting
                final Integer[] a = waitAnswer();
          //parsing
                if(a == null){
                     // Each failure is printed to standard output and returns false rather than
                     // throwing, unlike C_ChSettingsSave.
                     System.out.println("GEN: /a == null");
                     return false;
                }
                 if (a[0] != FEND){
                     System.out.println("GEN: /Frame start not found.");
                     return false;
                 }
                 if (a[1] != 1){
                     System.out.println("GEN: /Not for me.");
                     return false;
                }
                 if (a[2] != C_ERR){
                     System.out.println("GEN: /Pkt type error: " + a[2]);
                     return false;
               }
                 if (a[3] != 1){
                     System.out.println("GEN: /Pkt len error: " + a[3]);
                     return false;
                }
                 // A C_ERR_OK code still needs a matching check byte; the other codes only print
                 // their cause.
                 switch(a[4]){
                    case C_ERR_OK:
                        final int crc = crcCalculator.CalcCRC8(a, a.length-1);
                        if (crc != a[a.length - 1])
                            System.out.println("GEN: /CRC error");
                        else
                            return true;
                        break;
                    case C_ERR_CRC:
                        System.out.println("GEN:  /C_ERR = CRC error");
                        break;
                    case C_ERR_UNKNW:
                        System.out.println("GEN: /C_ERR = Unknown CMD");
                        break;
                    default:
                        System.out.println("GEN: /C_ERR = Unknown answer: " + a[4]);
                }
        return false;   
    }
    
    
    /**
     * Splits the payload into 32-byte records and parses each one; a record the parser rejects
     * with IllegalArgumentException is skipped. The result is an empty list, never null, when the
     * frame fails its checks.
     */
    private Collection<RadioSettingsParser.ChSettings> C_ChSettingsGetParseAnswer(final RadioSettingsParser parser, final Integer[] a){
        final LinkedList<RadioSettingsParser.ChSettings> ret = new LinkedList<>();
        if (a != null)
            if (a[0] == FEND)
                if (a[1] == 1)
                    if (a[2] == C_CH_SETTINGS_GET)
                        if (a.length-5 == a[3]) {
                            final int crc = a[a.length-1];
                            final int crcNew = crcCalculator.CalcCRC8(a, a.length-1);
                            if(crc == crcNew){
                                // The same array is refilled for every record, so a parser that
                                // keeps the array instead of its contents would see only the last
                                // record.
                                final byte[] set = new byte[32];
                                
                                // Steps in 32s while a whole record fits. For example a length
                                // byte of 224 gives a.length 229, and starts 4, 36, …, 196 give
                                // seven records; start 228 would pass the end.
                                for (int i=4; i+set.length<=a.length; i+=set.length){
                                    for (int j=0; j<set.length; j++)
                                        set[j] = a[i+j].byteValue();
                                    try{
                                        ret.add( parser.parseChSettings(set) );
                                    } catch (IllegalArgumentException ex) {
                                    }
                                }
                            }
                        }    
        return ret;
    }
    
    /**
     * Repeats the request until 14 answers with channels arrive (14 answers of up to 7 records
     * cover the 96 channels a radio holds), 4 tries in a row fail, or pc is stopped. Progress
     * rises by 7 per answer, reaching 98 after 14. An interrupt during the 100
     * ms pause repeats the try without counting it. If nothing was received, C_Err is sent and
     * null is returned.
     */
    public RadioSettingsParser.ChSettings[] C_ChSettingsGet(final RadioSettingsParser parser, final ProgressController pc){
       //Sending
        final LinkedList<RadioSettingsParser.ChSettings> list = new LinkedList<>();
        // The same request is sent on every try, and all answers are appended in arrival order.
        final byte[] chSettingsGet = new byte[] { (byte) FEND, 0, C_CH_SETTINGS_GET, 0, (byte) 0xE4 };
            final long step = 7;
            int i = 0;//number of received answers
            for(int rtr=4; i < 14 && rtr>0 && !pc.isStopped(); ) {
                try {
                    Thread.sleep(100);
                    write(chSettingsGet);
                      //waiting
                    final Integer[] a = waitAnswer();                    
                    final Collection<RadioSettingsParser.ChSettings> chnls = C_ChSettingsGetParseAnswer(parser, a);
                    if(chnls == null || chnls.isEmpty()) {
                        rtr--;
                        continue;
                    }
                    list.addAll(chnls);
                    i++;
                    rtr=4;
                    pc.updateProgress((int)(step*i));
                } catch (InterruptedException ex) {}
            }
            
        if(!list.isEmpty()) {
            // Copies the records into an array in the order they were received.
            final RadioSettingsParser.ChSettings ret[] =  new RadioSettingsParser.ChSettings[list.size()];
            int i1 = 0;
            for(RadioSettingsParser.ChSettings s : list )
                ret[i1++] = s;
            return ret;
        } else {
            C_Err();
            return null;
        }
    }
    
    /**
     * Reads one reply and returns true only for a one-byte C_ERR frame with code C_ERR_OK and a
     * matching check byte. Every other outcome, including no reply within the wait, throws
     * IllegalStateException stating the cause.
     */
    private boolean C_WaitAck() {
        final Integer[] a = waitAnswer();
  //parsing
        if(a == null)
            throw new IllegalStateException("a == null");
        if (a[0] != FEND)
            throw new IllegalStateException("Frame start not found.");
        if (a[1] != 1)
            throw new IllegalStateException("Not for me.");
        if (a[2] != C_ERR)
            throw new IllegalStateException("Pkt type error: " + a[2]);
        if (a[3] != 1)
            throw new IllegalStateException("Pkt len error: " + a[3]);
        switch(a[4]){
            case C_ERR_OK:
                final int crc = crcCalculator.CalcCRC8(a, a.length-1);
                if (crc != a[a.length - 1])
                    throw new IllegalStateException("CRC error.");
                else
                    return true;
            case C_ERR_CRC:
                throw new IllegalStateException("C_ERR = CRC error.");
            case C_ERR_UNKNW:
                throw new IllegalStateException("C_ERR = Unknown CMD.");
            default:
                throw new IllegalStateException("C_ERR = Unknown answer: " + a[4]);
        }
    }
    
    /**
     * Frame building and escaping are the same as in C_GenSettingsSave, but the acknowledgement
     * goes through C_WaitAck, so this returns true or throws.
     */
    public boolean C_ChSettingsSave(final RadioSettingsParser.ChSettings settings){
   //Sending:
    byte data[] = settings.getData();
    final Integer wr[] = new Integer[data.length+5];
        Arrays.fill(wr, 0);
        wr[0] = FEND;
        wr[1] = 0;
        wr[2] = C_CH_SETTINGS_SAVE;
        wr[3] = data.length;
        int k=4;
        for(byte field : data)
            wr[k++] = field&0xff;
        wr[wr.length-1] = crcCalculator.CalcCRC8(wr, wr.length-1);
    //формируем сырой буфер байтов
        final List<Integer> l = new LinkedList<>();
        l.add(wr[0]);
        l.add(wr[1]);
        l.add(wr[2]);
        l.add(wr[3]);
      //стафим со сдвигом
        for(int i=4; i<wr.length; i++) {
            switch (wr[i]) {
                case FEND:
                    l.add(FESC);
                    l.add(TFEND);
                    break;
                case FESC:
                    l.add(FESC);
                    l.add(TFESC);
                    break;
                default:
                    l.add(wr[i]);}
        }  
        data = new byte[l.size()];
        Integer[] tmp = new Integer[l.size()];
        tmp = l.toArray(tmp);
        for(int i=0; i<data.length; i++)
            data[i] = (byte)tmp[i].intValue();
    write(data);

    return C_WaitAck();
 }
    
    /**
     * Polls every 100 ms: tmt counts 10 down to 0 across checks, so the loop gives up after 11
     * sleeps, about 1.1 s. A frame already waiting is returned without sleeping. The frame is
     * cleared on return, so each frame is handed out once; an interrupt returns null.
     */
    private Integer[] waitAnswer(){
        Integer[] ret = null;
        try {
            int tmt = 10;  //1sec
            while(answer == null) {
                Thread.sleep(100);
                if (tmt-- == 0)
                    break;
            }
            ret = answer;
            answer = null;
            return ret;
        } catch (InterruptedException ex) {
        }
        return ret;
    }
    
    /**
     * Needs a C_READ reply whose length byte plus five equals the frame size. Returns 16 bytes
     * starting at a[6], skipping a[4] and a[5]. A check byte mismatch throws
     * IllegalStateException; any other mismatch gives null.
     */
    private byte[] C_ReadParseAnswer(Integer[] a){
        if (a != null)
            if (a[0] == FEND)
                if (a[1] == 1)
                    if (a[2] == C_READ)
                        if (a[3]+5 == a.length) {
                            final int crc = a[a.length-1];
                            final int crcNew = crcCalculator.CalcCRC8(a, a.length-1);
                            if(crc == crcNew){
                                final byte[] set = new byte[16];
                                for (int i=0, j=6; i < set.length; i++, j++)
                                    set[i] = a[j].byteValue();
                                
                                return set;
                            } else
                                throw new IllegalStateException("calculated crc (" + crcNew + ") != received crc(" + crc + ")");
                        }    
        return null;
    }
    
    /**
     * Запись тела фрейма
     * @param data - тело
     * @param offset - адрес
     */
    public void C_Write(final byte[] data, final int offset, final ProgressController pc) {
        // An offset above 1072 returns without sending and without an error.
        if (offset > 1072)
            return;
      //Sending
        final Integer wr[] = new Integer[data.length+7];
            Arrays.fill(wr, 0);
            wr[0] = FEND;
            wr[1] = 0;
            wr[2] = C_WRITE;
            wr[3] = data.length+2;
            wr[4]=(offset>>8)&0xFF; wr[5]=offset&0xFF;
            for (int j=0; j<data.length; j++)
                wr[j+6] = data[j]&0xff;
            wr[wr.length-1] = crcCalculator.CalcCRC8(wr, wr.length-1);
        //формируем сырой буфер байтов
            final List<Integer> l = new LinkedList<>();
            l.add(wr[0]);
            l.add(wr[1]);
            l.add(wr[2]);
            l.add(wr[3]);
          //стафим со сдвигом
            for(int i=4; i<wr.length; i++) {
                switch (wr[i]) {
                    case FEND:
                        l.add(FESC);
                        l.add(TFEND);
                        break;
                    case FESC:
                        l.add(FESC);
                        l.add(TFESC);
                        break;
                    default:
                        l.add(wr[i]);}
            }
            byte c_write[] = new byte[l.size()];
            Integer[] tmp = new Integer[l.size()];
            tmp = l.toArray(tmp);
            for(int i=0; i < c_write.length; i++)
                c_write[i] = (byte)(tmp[i]&0xFF); 
            // Up to four sends, stopping at the first acknowledgement; if pc is stopped the loop
            // ends without an error.
            for (int rtr=4; rtr>0 && !pc.isStopped(); rtr--) {
                try {
                    Thread.sleep(10);
                    write(c_write);
                    C_WaitAck();
                    break;
                } catch (InterruptedException ex) {
                    // An interrupt is logged and still uses up one of the four tries.
                    Logger.getLogger(F2xProto.class.getName()).log(Level.SEVERE, null, ex);
                }catch(IllegalStateException ex) {
                    Logger.getLogger(F2xProto.class.getName()).log(Level.SEVERE, null, ex);
                    // last attempt failed
                    if (rtr==1)
                        throw ex;
                }
            }  
    }
    
    /**
     * Чтение тела фрейма
     * @param offset - адрес
     */
    public byte[] C_Read(final int offset, final ProgressController pc) {
        if (offset>1072)
            return null;
      //Sending
        byte c_read[] = new byte[] {(byte) FEND, 0, C_READ, 2, 0, 0, 0};
            c_read[4] = (byte)((offset>>8)&0xFF);
            c_read[5] = (byte)((offset)&0xFF);
            Integer wr[] = new Integer[c_read.length];
            Arrays.fill(wr, 0);
            int j=0;
            for(byte field : c_read)
                wr[j++] = field&0xff;
            wr[wr.length-1] = crcCalculator.CalcCRC8(wr, wr.length-1);
        //формируем сырой буфер байтов
            final List<Integer> l = new LinkedList<>();
            l.add(wr[0]);
            l.add(wr[1]);
            l.add(wr[2]);
            l.add(wr[3]);
          //стафим со сдвигом
            for(int i=4; i < wr.length; i++) {
                switch (wr[i]) {
                    case FEND:
                        l.add(FESC);
                        l.add(TFEND);
                        break;
                    case FESC:
                        l.add(FESC);
                        l.add(TFESC);
                        break;
                    default:
                        l.add(wr[i]);
                }
            }
            c_read = new byte[l.size()];
            Integer[] tmp = new Integer[l.size()];
            tmp = l.toArray(tmp);
            for(int i=0; i < c_read.length; i++)
                c_read[i] = (byte)(tmp[i]&0xFF); 
            for (int rtr=4; rtr>0 && !pc.isStopped(); rtr--) {
                try {
                    Thread.sleep(10);
                    write(c_read);
                      //waiting
                    final Integer[] a = waitAnswer();
                    // Only a missing reply is retried. Any reply is parsed once and returned, so a
                    // mismatched reply gives null with no retry, and a check byte mismatch throws
                    // out of this method.
                    if(a == null || a.length == 0)
                        continue;
                    return C_ReadParseAnswer(a);
                } catch (InterruptedException ex) {
                    // An interrupt stops retrying and falls through to C_Err.
                    break;
                }
            }  
            // Reached after four unanswered tries or when pc was stopped.
            C_Err();
            return null;
    }

    /**
     * Receives each byte from f2xIf and assembles frames into answer.
     */
    @Override
    public void newByte(int data) {
        data &= 0xFF;
        // A FEND always starts a new frame and discards any partial one.
        if (data == FEND) {
            answerBuffer = new LinkedList<>();
            answerBuffer.add(data);
            return;
        }
        
        if (answerBuffer == null)
            return;
        
        switch (data) {
        // The FESC itself is not stored; it only marks the next byte.
        case FESC:
            fesc = true;
            return;
        // Without a preceding FESC, a TFEND or TFESC is stored unchanged.
        case TFEND:
            if (fesc) {
                data = FEND;
                fesc = false;
            }
            break;
        case TFESC:
            if (fesc) {
                data = FESC;
                fesc = false;
            }
            break;
            default:
            }
        
        answerBuffer.add(data);
        final int size = answerBuffer.size();
        if (size <5)
            return;
        
        // Once five values are in, index 3 gives the payload length.
        final Integer len = answerBuffer.get(3);
        
        // Complete when the size equals the length plus five; for example the echo reply FEND, 1,
        // 0, 0, 94 completes at its fifth byte with length 0. A new frame replaces answer if
        // waitAnswer has not taken the previous one.
        if (len == 0 || len == size - 5) {
            Integer[] d = new Integer[size];
            d = answerBuffer.toArray(d);
            answer = d;
            answerBuffer = null;
            // Clears an escape left open at the end so it cannot alter the next frame.
            if (fesc) {
                fesc = false;
                System.err.println("fesc == true!");
            }
        }
    }
}
