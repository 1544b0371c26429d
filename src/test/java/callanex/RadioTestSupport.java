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
import callanex.core.StationConfiguration;
import callanex.core.StationParameter;

/**
 * Joins a radio the way the window does: protocol from the factory, tabs from its configuration,
 * reader and writer over ParametersHashSet. Also makes socat pseudo-terminal pairs.
 */
public class RadioTestSupport {

    /**
     * The port list the protocol last reported, as the window's port chooser shows it.
     */
    private static volatile Collection<String> ports = null;

    public static final ExchangeProtocol.Listener LISTENER = new ExchangeProtocol.Listener() {
        @Override
        public void portListUpdated(Collection<String> cl) {
            ports = cl;
        }

        @Override
        public void newConnectionState() {
        }
    };

    /**
     * Chooses the port once the protocol has listed it, as a user does in the window.
     */
    public static void choosePort(ExchangeProtocol p, String port) throws InterruptedException {
        for (int i = 0; i < 100 && (ports == null || !ports.contains(port)); i++) {
            TimeUnit.MILLISECONDS.sleep(100);
        }
        p.setExchangePort(port);
    }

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
        ports = null;
        ExchangeProtocol p = new ExchangeProtocolFactory().getExchangeProtocolForRadio(id, LISTENER);
        rebuild(p, id);
        return p;
    }

    /**
     * The reader and writer tag the window passes for the tabs shown now.
     */
    public static String tag(StationConfiguration config) {
        return CallaNexView.tag(config);
    }

    /**
     * New tabs for the radio, with default values, as after choosing it again in the window.
     */
    public static void rebuild(ExchangeProtocol p, String id) {
        onEdt(() -> CallaNexView.buildTabs(p.getNewStationConfiguration(id), new JTabbedPane()));
    }

    public static <T> T onEdtGet(java.util.function.Supplier<T> make) {
        java.util.concurrent.atomic.AtomicReference<T> ref = new java.util.concurrent.atomic.AtomicReference<>();
        onEdt(() -> ref.set(make.get()));
        return ref.get();
    }

    /**
     * Runs on the event thread, as the window's own handlers do.
     */
    public static void onEdt(Runnable r) {
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                r.run();
            } else {
                SwingUtilities.invokeAndWait(r);
            }
        } catch (java.lang.reflect.InvocationTargetException ex) {
            throw ex.getCause() instanceof RuntimeException ? (RuntimeException) ex.getCause() : new RuntimeException(ex.getCause());
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Sets each key to its value ("#n" means entry n of the parameter's list) and returns the
     * parameters' values then.
     */
    public static Object[] setAll(String[][] values) {
        Object[] expected = new Object[values.length];
        onEdt(() -> {
            for (int i = 0; i < values.length; i++) {
                String v = values[i][1];
                StationParameter p = param(values[i][0]);
                p.setValue(v.startsWith("#") ? p.getSuggest()[Integer.parseInt(v.substring(1))] : v);
                expected[i] = p.getValue();
            }
        });
        return expected;
    }

    /**
     * Types the values in, writes them to the radio, builds fresh tabs and reads them back.
     */
    public static void roundTrip(ExchangeProtocol p, String id, String tag, String[][] values) throws Exception {
        Object[] expected = setAll(values);
        write(p, tag);
        rebuild(p, id);
        read(p, tag);
        for (int i = 0; i < values.length; i++) {
            org.junit.Assert.assertEquals(values[i][0], expected[i], get(values[i][0]));
        }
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
        onEdt(() -> param(key).setValue(value));
    }

    public static Object get(String key) {
        return param(key).getValue();
    }

    public static void write(ExchangeProtocol p, String tag) throws Exception {
        callanex.core.ParametersWriter w = p.getParametersWriter(tag);
        w.setProgressController(new Progress());
        w.write(null, ParametersHashSet.getInstance());
        onEdt(() -> { });
    }

    public static void read(ExchangeProtocol p, String tag) throws Exception {
        callanex.core.ParametersReader r = p.getParametersReader(tag);
        r.setProgressController(new Progress());
        r.read(null, ParametersHashSet.getInstance());
        onEdt(() -> { });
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
