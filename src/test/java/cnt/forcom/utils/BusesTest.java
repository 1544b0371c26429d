/*
 * Exercises the static MessageBus and CommandBus. Delivery happens off the sending thread, so each
 * test polls a synchronized list before asserting. Each test also removes its listeners
 * afterwards, because both buses are static and keep them across tests.
 */
package cnt.forcom.utils;

import static org.junit.Assert.assertEquals;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class BusesTest {

    /**
     * Polls every 20 ms up to 100 times, about 2 seconds, returning without error on timeout.
     */
    private static void waitFor(List<?> got, int n) throws InterruptedException {
        for (int i = 0; i < 100 && got.size() < n; i++) {
            TimeUnit.MILLISECONDS.sleep(20);
        }
    }

    @Test
    public void messageBusDeliversEventsInOrderToEveryListener() throws Exception {
        List<String> got = Collections.synchronizedList(new LinkedList<>());
        ActionListener a = e -> got.add("a" + e.getID());
        ActionListener b = e -> got.add("b" + e.getID());
        MessageBus.addListener(a);
        MessageBus.addListener(b);
        MessageBus.send(new ActionEvent(this, 1, "one"));
        MessageBus.send(new ActionEvent(this, 2, "two"));
        waitFor(got, 4);
        MessageBus.delListener(a);
        MessageBus.delListener(b);
        // The expected order needs the first event to reach both listeners, in the order they were
        // added, before the second event does.
        assertEquals(Arrays.asList("a1", "b1", "a2", "b2"), got);
    }

    @Test
    public void aListenerMayLeaveTheMessageBusWhileHandlingAnEvent() throws Exception {
        List<String> got = Collections.synchronizedList(new LinkedList<>());
        ActionListener leaving = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                got.add("left");
                // Removing itself while the bus dispatches to it must not keep the event from the
                // listener added after it.
                MessageBus.delListener(this);
            }
        };
        ActionListener staying = e -> got.add("stayed");
        MessageBus.addListener(leaving);
        MessageBus.addListener(staying);
        MessageBus.send(new ActionEvent(this, 1, "one"));
        waitFor(got, 2);
        MessageBus.delListener(staying);
        assertEquals(Arrays.asList("left", "stayed"), got);
    }

    @Test
    public void commandBusDeliversByAddress() throws Exception {
        List<String> got = Collections.synchronizedList(new LinkedList<>());
        // addr is final per loop pass, so each anonymous listener reports its own address.
        for (final int addr : new int[]{7, 8}) {
            CommandBus.addListener(new CommandListener() {
                @Override
                public Integer getAddress() {
                    return addr;
                }

                @Override
                public void doCommand(Collection<Object> vars) {
                    got.add(addr + ":" + vars);
                }
            });
        }
        CommandBus.send(8, Arrays.<Object>asList("on"));
        // No listener has address 9, so this command must vanish without an error.
        CommandBus.send(9, Arrays.<Object>asList("nobody"));
        CommandBus.send(7, Arrays.<Object>asList("off"));
        waitFor(got, 2);
        // The extra 100 ms after the two expected entries gives a wrongly routed delivery time to
        // show up in the list.
        TimeUnit.MILLISECONDS.sleep(100);
        CommandBus.delListener(7);
        CommandBus.delListener(8);
        assertEquals(Arrays.asList("8:[on]", "7:[off]"), got);
    }
}
