/*
 * Drives a serial-attached codec device. Each instance owns one port opened at 115200 baud, 8 data
 * bits, 1 stop bit and no parity, and a static map keeps one instance per port name: getDongle
 * reuses it, and removeDongle drops it and closes it. decode_80ms_chunk sends a 36-byte block and
 * returns a 1280-byte reply, and encode_80ms_chunk does the reverse. Both share one idle timer and
 * one skip counter. Replies are taken by polling the bytes available, never by blocking.
 */
package cnt.forcom.mmedia.hardware;


import gnu.io.CommPort;
import gnu.io.PortInUseException;
import gnu.io.RXTXPort;
import gnu.io.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DPMR_Dongle {

    /**
     * An entry is added only after the constructor succeeds, so a port that failed to open is
     * tried again on the next getDongle call.
     */
    private static final HashMap<String, DPMR_Dongle> dongles = new HashMap<>();

    /**
     * Any failure while opening or configuring the port is logged and gives null, so callers must
     * check the result.
     */
    public static DPMR_Dongle getDongle(String com) {
        if (dongles.containsKey(com)) {
            return dongles.get(com);
        } else {
            try {
                DPMR_Dongle d = new DPMR_Dongle(com);
                dongles.put(com, d);
                return d;
            } catch (Exception ex) {
                Logger.getLogger(DPMR_Dongle.class.getName()).log(Level.SEVERE, null, ex);
                return null;
            }
        }
    }

    /**
     * An unknown name does nothing; otherwise the instance leaves the cache and its port is
     * closed.
     */
    public static void removeDongle(String com) {
        DPMR_Dongle dongle = dongles.remove(com);
        if (dongle != null && dongle.serialPort != null) dongle.serialPort.close();
    }

    /**
     * Removes the dongle by its port name and closes its serial port.
     */
    public static void removeDongle(DPMR_Dongle dongle) {
        removeDongle(dongle.getPort());
    }

    /**
     * Number of replies dropped after each idle reset before results are handed back.
     */
    private final int SKIP_AT_START = 2;
    private final int DECODED_ARRAY_SIZE = 1280;
    private final int ENCODED_ARRAY_SIZE = 36;
    /**
     * Gap in milliseconds after which the next encode or decode call starts a fresh session.
     */
    private final int DECODE_TIMEOUT_MS = 200;

    private OutputStream out_s;
    private InputStream in_s;
    private SerialPort serialPort = null;
    private final byte[] chand_array = new byte[40];
    private final byte[] speech_array = new byte[1284];

    /**
     * Encode and decode both update this, so alternating between them within 200 ms keeps one
     * session running.
     */
    private long last_decode_time = 0;
    private int nof_skips = 0;
    private final String port;

    /**
     * Only a SerialPort is configured; for any other port the streams stay null. Data-available
     * events are turned off because reads are done by polling available().
     */
    private void connect(CommPort commPort, int speed) throws Exception {
        if (commPort instanceof SerialPort) {
            serialPort = (SerialPort) commPort;
            serialPort.setSerialPortParams(speed, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            out_s = serialPort.getOutputStream();
            in_s = serialPort.getInputStream();
            serialPort.notifyOnDataAvailable(false);
            serialPort.disableReceiveFraming();
        }
    }

    private DPMR_Dongle(String com) throws PortInUseException, Exception {
        // port is assigned only after connect returns without throwing; a failed connect closes
        // the opened port.
        RXTXPort opened = new RXTXPort(com);
        try {
            connect(opened, 115200);
        } catch (Exception ex) {
            opened.close();
            throw ex;
        }
        this.port = com;
    }

    public String getPort() {
        return port;
    }

    /**
     * Copies 36 bytes from in, starting at in_off, behind the header, then writes and polls at
     * once. Because the poll does not wait, the block returned is whatever complete reply is
     * already buffered, which may answer an earlier chunk.
     */
    public byte[] decode_80ms_chunk(byte[] in, int in_off) {
        System.arraycopy(in, in_off, chand_array, 4, ENCODED_ARRAY_SIZE);
        // Fixed header; only the last byte differs from the one encode sends.
        chand_array[0] = (byte) 0x84;
        chand_array[1] = (byte) 0xA9;
        chand_array[2] = 0x61;
        chand_array[3] = 0x56;
        try {
            byte[] ret_array;
            // Idle reset drops stale input and restarts the skip count. Example: with calls at 0
            // ms and 150 ms the session continues; a call at 400 ms is more than 200 ms after 150
            // ms, so it resets.
            if (System.currentTimeMillis() > last_decode_time + DECODE_TIMEOUT_MS) {
                in_s.skip(in_s.available());
                nof_skips = 0;
            }
            last_decode_time = System.currentTimeMillis();
            out_s.write(chand_array, 0, chand_array.length);
            out_s.flush();
            ret_array = poll_decoded_data();
            if (null == ret_array) {
                return null;
            }
            // Trace after a reset: the first reply raises nof_skips to 1 and returns null, the
            // second raises it to 2 and returns null, and later replies are returned. A null poll
            // does not count as a skip.
            if (nof_skips >= SKIP_AT_START) {
                return ret_array;
            }
            nof_skips++;
        } catch (IOException ex) {
            Logger.getLogger(DPMR_Dongle.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Consumes a reply only when more than 1280 bytes are waiting, reads 1280 and then skips 2
     * more; otherwise nothing is consumed.
     */
    public byte[] poll_decoded_data() {
        try {
            byte[] ret_array;
            if (in_s.available() > DECODED_ARRAY_SIZE) {
                ret_array = new byte[DECODED_ARRAY_SIZE];
                Arrays.fill(ret_array, (byte) 0);
                in_s.read(ret_array, 0, ret_array.length);
                in_s.skip(2);
                return ret_array;
            } else {
                return null;
            }
        } catch (IOException ex) {
            Logger.getLogger(DPMR_Dongle.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    /**
     * Same timer and skip rules as decode, but sends 1280 bytes from in at in_off and expects 36
     * back.
     */
    public byte[] encode_80ms_chunk(byte[] in, int in_off) {
        System.arraycopy(in, in_off, speech_array, 4, DECODED_ARRAY_SIZE);
        speech_array[0] = (byte) 0x84;
        speech_array[1] = (byte) 0xA9;
        speech_array[2] = 0x61;
        speech_array[3] = 0x43;

        try {
            byte[] ret_array;
            if (System.currentTimeMillis() > last_decode_time + DECODE_TIMEOUT_MS) {
                in_s.skip(in_s.available());
                nof_skips = 0;
            }
            last_decode_time = System.currentTimeMillis();
            out_s.write(speech_array, 0, speech_array.length);
            out_s.flush();
            ret_array = poll_encoded_data();
            if (null == ret_array) {
                return null;
            }
            if (nof_skips >= SKIP_AT_START) {
                return ret_array;
            }
            nof_skips++;
        } catch (IOException ex) {
            Logger.getLogger(DPMR_Dongle.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public byte[] poll_encoded_data() {
        try {
            byte[] ret_array;
            // Needs at least 37 bytes buffered, reads 36, then skips 2.
            if (in_s.available() > ENCODED_ARRAY_SIZE) {
                ret_array = new byte[ENCODED_ARRAY_SIZE];
                Arrays.fill(ret_array, (byte) 0);
                in_s.read(ret_array, 0, ret_array.length);
                in_s.skip(2);
                return ret_array;
            } else {
                return null;
            }
        } catch (IOException ex) {
            Logger.getLogger(DPMR_Dongle.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
}
