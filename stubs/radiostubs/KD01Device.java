package radiostubs;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for a KD01 push-to-talk device on a serial line. It is not the device: it presses and
 * releases its button a number of times, sending "PTT1" and "PTT0" lines (CRLF), and prints the
 * LED lines the host sends ("LED1", "LED0"), the line protocol KD01PTTSource assumes.
 *
 * Usage: KD01Device DEVICE [PRESSES], DEVICE being the far end of a socat pseudo-terminal pair.
 */
public class KD01Device {

    public static void press(OutputStream out, int presses) throws IOException, InterruptedException {
        for (int i = 0; i < presses; i++) {
            Thread.sleep(1000);
            out.write("PTT1\r\n".getBytes());
            out.flush();
            Thread.sleep(300);
            out.write("PTT0\r\n".getBytes());
            out.flush();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: KD01Device DEVICE [PRESSES]");
            System.exit(2);
        }
        Thread led = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new FileReader(args[0]))) {
                String line;
                while ((line = in.readLine()) != null) {
                    System.out.println("host: " + line.trim());
                }
            } catch (IOException ex) {
                // line closed
            }
        });
        led.setDaemon(true);
        led.start();
        try (OutputStream out = new FileOutputStream(args[0])) {
            System.out.println("KD01 device on " + args[0]);
            press(out, args.length > 1 ? Integer.parseInt(args[1]) : 5);
        }
    }
}
