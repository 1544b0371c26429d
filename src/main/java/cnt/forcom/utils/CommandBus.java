/*
 * Routes commands to listeners by integer address: each address maps to one listener, and send
 * hands that listener its argument collection on a ThreadPool task, so the caller does not wait
 * for the command to run. Registration, removal and lookup all share one lock on the map.
 */
package cnt.forcom.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CommandBus {

    private static final Logger logger = Logger.getLogger("Main");
    private final static Map<Integer, CommandListener> commandLine = new HashMap<Integer, CommandListener>();

    public static void addListener(CommandListener l) {
        synchronized (commandLine) {
            // A second listener with the same address replaces the first one.
            commandLine.put(l.getAddress(), l);
        }
    }

    public static void delListener(Integer addr) {
        synchronized (commandLine) {
            commandLine.remove(addr);
        }
    }

    public static CommandListener getListener(Integer addr) {
        synchronized (commandLine) {
            return commandLine.get(addr);
        }
    }

    public static void send(final Integer addr, final Collection<Object> vars) {
        // Logged at Level.ALL, so it appears only when the logger is set to ALL; vars has to be
        // non-null because toString runs here, before scheduling.
        logger.log(Level.ALL, "Broadcast command to: {0} = {1}.", new Object[]{addr, vars.toString()});
        Runnable inv = new Runnable() {

            @Override
            public void run() {
                CommandListener l;
                synchronized (commandLine) {
                    // Looked up when the task runs, so a listener added or removed after send but
                    // before then decides the outcome.
                    l = commandLine.get(addr);
                }
                try {
                    // An unknown address is silently ignored. An exception from doCommand is
                    // logged.
                    if (l != null) {
                        l.doCommand(vars);
                    }
                } catch (Exception e) {
                    logger.log(Level.SEVERE, null, e);
                }
            }
        };
        ThreadPool.execute(inv);
    }
}
