package cnt.forcom.micpttdevice.impl;

import cnt.forcom.micpttdevice.PTTSource;

import gnu.io.CommPortIdentifier;
import gnu.io.RXTXPort;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * KD01 push-to-talk device on a serial port, 9600 baud 8N1, one CRLF-ended line per event.
 * The device's own protocol is not written down anywhere in this project, so this class assumes
 * the plainest one: the device sends "PTT1" when the button is pressed and "PTT0" when it is
 * released, and the host sends "LED1" / "LED0" to switch the PTT lamp.
 */
public class KD01PTTSource implements PTTSource, RXTXSerial.PortListener {

    private static final Logger logger = Logger.getLogger("Main");
    private static final boolean isWindows = System.getProperty("os.name").toLowerCase().contains("windows");

    private final Collection<PTTSourceListener> listeners = new LinkedList<>();
    private final RXTXSerial serial = new RXTXSerial();

    /**
     * Serial ports found through gnu.io: full device paths, or COMn on Windows. Never null; an
     * empty list when none can be found or the native library is missing.
     */
    public static String[] getPortList() {
        List<String> ports = new ArrayList<>();
        try {
            Enumeration<?> ids = CommPortIdentifier.getPortIdentifiers();
            while (ids.hasMoreElements()) {
                CommPortIdentifier id = (CommPortIdentifier) ids.nextElement();
                if (id.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                    String name = id.getName();
                    ports.add(isWindows || name.startsWith("/") ? name : "/dev/" + name);
                }
            }
        } catch (Throwable ex) {
            logger.log(Level.WARNING, "Can''t list serial ports: {0}", ex);
        }
        return ports.toArray(new String[0]);
    }

    public static String[] getAvailablePTTSources() {
        return getPortList();
    }

    /**
     * Opens the named port, or with "Auto" the first listed one.
     */
    public KD01PTTSource(String name) throws Exception {
        if (name.equalsIgnoreCase("Auto")) {
            String[] ports = getPortList();
            if (ports.length == 0) {
                throw new NotRightPortException("No serial port for KD01");
            }
            name = ports[0];
        }
        if (isWindows) {
            serial.connect(CommPortIdentifier.getPortIdentifier(name).open(KD01PTTSource.class.getName(), 2000), 9600);
        } else {
            serial.connect(new RXTXPort(name), 9600);
        }
        serial.setPortReceiveListener(this);
    }

    @Override
    public void stringReceived(String line) {
        String cmd = line.trim();
        synchronized (listeners) {
            for (PTTSourceListener l : listeners) {
                if (cmd.equals("PTT1")) {
                    l.pressed();
                } else if (cmd.equals("PTT0")) {
                    l.released();
                }
            }
        }
    }

    @Override
    public void addPTTSourceListener(PTTSourceListener l) {
        if (l == null) throw new IllegalArgumentException("l == null");
        synchronized (listeners) {
            listeners.add(l);
        }
    }

    @Override
    public void removePTTSourceListener(PTTSourceListener l) {
        if (l == null) throw new IllegalArgumentException("l == null");
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    @Override
    public void setPttLED(boolean state) {
        serial.writeln(state ? "LED1" : "LED0");
    }

    @Override
    public void close() {
        synchronized (listeners) {
            listeners.clear();
        }
        serial.close();
    }
}
