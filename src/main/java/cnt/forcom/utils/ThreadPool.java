package cnt.forcom.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs one-shot tasks on a single daemon worker, in the order they were handed in, so that events
 * sent back to back (a press, then its release) reach the listeners in that order.
 */
public class ThreadPool {

    private static final ExecutorService pool = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ThreadPool");
        t.setDaemon(true);
        return t;
    });

    public static void execute(Runnable r) {
        pool.execute(r);
    }
}
