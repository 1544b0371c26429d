package cnt.forcom.utils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Broadcasts each event to every registered listener, in order of registration. The same listener
 * can be added twice and is then called twice.
 */
public class MessageBus {

    private static final Logger logger = Logger.getLogger("Main");
    private final static Collection<ActionListener> commandLine = new LinkedList<ActionListener>();

    public static void addListener(ActionListener l) {
        synchronized (commandLine) {
            commandLine.add(l);
        }
    }

    public static void delListener(ActionListener l) {
        synchronized (commandLine) {
            // Removes only the first registration of l.
            commandLine.remove(l);
        }
    }

    public static void send(final ActionEvent e) {
        
        logger.log(Level.ALL, "Broadcast event: {0}.", e.getActionCommand());
        Runnable inv = new Runnable() {

            @Override
            public void run() {
                // Listeners run while the lock is held, over a copy of the list, so a listener may
                // register or remove listeners from inside actionPerformed. An exception from one
                // listener skips the rest.
                synchronized (commandLine) {
                    for (ActionListener l : commandLine.toArray(new ActionListener[0])) {
                        l.actionPerformed(e);
                    }
                }
            }
        };
        ThreadPool.execute(inv);
    }
}
