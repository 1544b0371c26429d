/*
 * Drives two push-to-talk sources obtained from PTTSourceFactory. The space-bar source is fed by
 * invoking the panel's bound actions, and the KD01 serial source through a socat pseudo-terminal
 * pair. Each test collects listener calls into a synchronized list, waits for the expected count,
 * closes the source and compares the sequence.
 */
package cnt.forcom.micpttdevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;

import org.junit.Test;

import callanex.RadioTestSupport;
import cnt.forcom.micpttdevice.impl.KD01PTTSource;
import cnt.forcom.micpttdevice.impl.PTTSourceFactory;
import cnt.forcom.micpttdevice.impl.SpaceButtonHandler;
import radiostubs.KD01Device;

public class PTTSourcesTest {

    /**
     * Records each callback as a word in a list shared with the test thread, which is why callers
     * pass a synchronized list.
     */
    private static PTTSource.PTTSourceListener recorder(final List<String> events) {
        return new PTTSource.PTTSourceListener() {
            @Override
            public void pressed() {
                events.add("pressed");
            }

            @Override
            public void released() {
                events.add("released");
            }
        };
    }

    /**
     * Polls every 50 ms for at most 100 rounds, about 5 seconds, and returns silently on timeout
     * so the following assertion reports the shortfall.
     */
    private static void waitFor(List<String> events, int n) throws InterruptedException {
        for (int i = 0; i < 100 && events.size() < n; i++) {
            TimeUnit.MILLISECONDS.sleep(50);
        }
    }

    @Test
    public void spaceBarPressAndReleaseReachTheListener() throws Exception {
        // Made on the event thread, as a window's panel is.
        JPanel panel = callanex.RadioTestSupport.onEdtGet(JPanel::new);
        callanex.RadioTestSupport.onEdt(() -> SpaceButtonHandler.getInstance(panel));
        PTTSource source = PTTSourceFactory.getPTTSource("ПРОБЕЛ");
        List<String> events = Collections.synchronizedList(new LinkedList<>());
        source.addPTTSourceListener(recorder(events));
        // Calls the actions SpaceButtonHandler registered on the panel directly, with no key
        // event, on the test thread.
        panel.getActionMap().get("pressed").actionPerformed(null);
        panel.getActionMap().get("released").actionPerformed(null);
        waitFor(events, 2);
        source.close();
        assertEquals(java.util.Arrays.asList("pressed", "released"), events);
    }

    @Test
    public void kd01LinesBecomePressesAndTheLedCommandGoesOut() throws Exception {
        String near = "/dev/ttyUSB63", far = "/tmp/ttyKD01Test";
        Process socat = RadioTestSupport.ptyPair(near, far);
        try (OutputStream out = new FileOutputStream(far);
             java.io.BufferedReader in = new java.io.BufferedReader(new java.io.FileReader(far))) {
            // The near end of the pair has to show among the ports the KD01 source lists.
            assertTrue(java.util.Arrays.asList(KD01PTTSource.getPortList()).contains(near));
            PTTSource source = PTTSourceFactory.getPTTSource(near);
            List<String> events = Collections.synchronizedList(new LinkedList<>());
            source.addPTTSourceListener(recorder(events));
            // Two presses on the far end should yield pressed and released twice, hence the wait
            // for four events.
            KD01Device.press(out, 2);
            waitFor(events, 4);
            source.setPttLED(true);
            // The LED command arrives at the far end as a text line.
            assertEquals("LED1", in.readLine().trim());
            source.close();
            assertEquals(java.util.Arrays.asList("pressed", "released", "pressed", "released"), events);
        } finally {
            socat.destroy();
        }
    }
}
