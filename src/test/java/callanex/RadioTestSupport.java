package callanex;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import callanex.core.ExchangeProtocol;
import callanex.core.ExchangeProtocolFactory;
import callanex.core.ParametersHashSet;
import callanex.core.ProgressController;
import callanex.core.StationParameter;

/**
 * Joins a radio the way the window does: protocol from the factory, tabs from its configuration,
 * reader and writer over ParametersHashSet. Also makes socat pseudo-terminal pairs.
 */
public class RadioTestSupport {

    public static final ExchangeProtocol.Listener QUIET = new ExchangeProtocol.Listener() {
        @Override
        public void portListUpdated(Collection<String> cl) {
        }

        @Override
        public void newConnectionState() {
        }
    };

    public static class Progress implements ProgressController {
        public volatile int last = -1;

        @Override
        public boolean isStopped() {
            return false;
        }

        @Override
        public void updateProgress(int percents) {
            last = percents;
        }
    }

    public static ExchangeProtocol open(String id) {
        ExchangeProtocol p = new ExchangeProtocolFactory().getExchangeProtocolForRadio(id, QUIET);
        CallaNexView.buildTabs(p.getNewStationConfiguration(id), new JTabbedPane());
        return p;
    }

    /**
     * New tabs for the radio, with default values, as after choosing it again in the window.
     */
    public static void rebuild(ExchangeProtocol p, String id) {
        CallaNexView.buildTabs(p.getNewStationConfiguration(id), new JTabbedPane());
    }

    /**
     * Sets each key to its value ("#n" means entry n of the parameter's list) and returns what
     * the parameters then hold.
     */
    public static String[] setAll(String[][] values) {
        String[] expected = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            String v = values[i][1];
            StationParameter p = param(values[i][0]);
            p.setValue(v.startsWith("#") ? p.getSuggest()[Integer.parseInt(v.substring(1))] : v);
            expected[i] = p.toString();
        }
        return expected;
    }

    public static StationParameter param(String key) {
        for (StationParameter p : ParametersHashSet.getInstance()) {
            if ((p.getClass().getSimpleName() + ":" + p.getID()).equals(key)) {
                return p;
            }
        }
        throw new AssertionError("no parameter " + key);
    }

    public static void set(String key, String value) {
        param(key).setValue(value);
    }

    public static String get(String key) {
        return param(key).toString();
    }

    public static void write(ExchangeProtocol p, String tag) throws Exception {
        callanex.core.ParametersWriter w = p.getParametersWriter(tag);
        w.setProgressController(new Progress());
        w.write(null, ParametersHashSet.getInstance());
        flushEdt();
    }

    public static void read(ExchangeProtocol p, String tag) throws Exception {
        callanex.core.ParametersReader r = p.getParametersReader(tag);
        r.setProgressController(new Progress());
        r.read(null, ParametersHashSet.getInstance());
        flushEdt();
    }

    public static void flushEdt() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
    }

    /**
     * Starts socat with two linked pseudo-terminals and waits for both links.
     */
    public static Process ptyPair(String near, String far) throws IOException, InterruptedException {
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + near, "pty,raw,echo=0,link=" + far)
                .redirectErrorStream(true).start();
        for (int i = 0; i < 50 && !(new File(near).exists() && new File(far).exists()); i++) {
            TimeUnit.MILLISECONDS.sleep(100);
        }
        return socat;
    }

    /**
     * Runs a stand-in's serve loop on a daemon thread.
     */
    public static void serveInBackground(ThrowingRunnable r) {
        Thread t = new Thread(() -> {
            try {
                r.run();
            } catch (Exception ex) {
                // the line closed at the end of the test
            }
        });
        t.setDaemon(true);
        t.start();
    }

    public interface ThrowingRunnable {
        void run() throws Exception;
    }
}
