/*
 * Wraps an RXTX serial port as a line-oriented text channel. connect must run first: it sets the
 * given speed with 8 data bits, 1 stop bit and no parity, keeps the port's streams and registers a
 * SerialReader. That reader collects incoming bytes and hands text ending in CRLF to the
 * PortListener given to setPortReceiveListener. writeln appends CRLF on the same port, and close
 * shuts both streams and then the port.
 */
package cnt.forcom.micpttdevice.impl;

import gnu.io.CommPort;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RXTXSerial {

    private PortListener portReceiveListener = null;

    private OutputStream out;
    private InputStream in;
    private SerialPort serialPort = null;

    /**
     * A port that is not a SerialPort is ignored, leaving the streams and serialPort null.
     */
    void connect(CommPort commPort, int speed) throws Exception {
        if (commPort instanceof SerialPort) {
            serialPort = (SerialPort) commPort;
            serialPort.setSerialPortParams(speed,
                    SerialPort.DATABITS_8,
                    SerialPort.STOPBITS_1,
                    SerialPort.PARITY_NONE);
            out = serialPort.getOutputStream();
            in = serialPort.getInputStream();
            serialPort.addEventListener(new SerialReader(in));
            serialPort.notifyOnDataAvailable(true);
        }
    }

    public class SerialReader implements SerialPortEventListener {

        private InputStream in;

        /**
         * Text gathered since the last delivery; it is replaced by a new builder after each
         * delivery.
         */
        private StringBuilder sb = new StringBuilder();

        public SerialReader(InputStream in) {
            this.in = in;
        }

        /**
         * Delivers only when the buffer holds CRLF, so partial text waits for more bytes; the
         * buffer is reset even when no listener is set, which drops that text.
         */
        private void sendEvent(String str) {
            if (str.contains("\r\n")) {
                if (portReceiveListener != null) {
                    portReceiveListener.stringReceived(str);
                }
                sb = new StringBuilder();
            }
        }

        @Override
        public void serialEvent(SerialPortEvent arg0) {
            int data;

            try {
                while ((data = in.read()) > -1) {

                    // Each byte becomes one char as is, so multi-byte text is not decoded.
                    sb.append((char) data);
                    String str = sb.toString();
                    // Each CRLF delivers a line; reading goes on while more bytes wait, so lines
                    // sent in one burst all arrive now.
                    if (str.contains("\r\n")) {
                        sendEvent(str);
                        if (in.available() == 0) return;
                    }
                }
                // Reached only at end of stream; the remainder is passed on only if it holds CRLF.
                String str = sb.toString();
                sendEvent(str);
            } catch (Exception ex) {
                return;
            }
        }
    }

    public interface PortListener {

        public void stringReceived(String line);
    }

    public void setPortReceiveListener(PortListener l) {
        this.portReceiveListener = l;
    }

    public void writeln(String line) {
        try {
            // getBytes uses the platform default charset.
            out.write((line + "\r\n").getBytes());
        } catch (Exception ex) {
            Logger.getLogger(RXTXSerial.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void close() {
        if (serialPort != null) {
            try {
                out.close();
                in.close();
            } catch (IOException ex) {
                Logger.getLogger(RXTXSerial.class.getName()).log(Level.SEVERE, null, ex);
            }
            serialPort.close();
        }
    }

}
