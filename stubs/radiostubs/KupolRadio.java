package radiostubs;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Stand-in for a Kupol radio (F25H mobile or F24K handheld) on its F2x serial link. It is not the
 * radio: it answers the F2x frames (C0 addr cmd len payload crc8, SLIP-stuffed after the C0) and
 * keeps in memory what is written to it: the 32-byte channel records by channel number, the
 * 32-byte general record and a 1088-byte memory for READ/WRITE. RESET and ERR get no reply.
 *
 * Usage: KupolRadio F25H|F24K DEVICE, DEVICE being the far end of a socat pseudo-terminal pair.
 */
public class KupolRadio {

    private static final int ECHO = 0x00, INFO = 0x01, ERR = 0x02, WRITE = 0x03, READ = 0x04,
            PROG = 0x05, RESET = 0x06, GEN_GET = 0x30, GEN_SAVE = 0x31, CH_GET = 0x32, CH_SAVE = 0x33;

    private final int model;
    private final InputStream in;
    private final OutputStream out;
    private final TreeMap<Integer, int[]> channels = new TreeMap<>();
    private int[] general = new int[32];
    private final int[] memory = new int[1088];
    private List<int[]> pending = new ArrayList<>();

    public KupolRadio(String model, InputStream in, OutputStream out) {
        this.model = model.equals("F25H") ? 0x10 : 0x00;
        this.in = in;
        this.out = out;
    }

    /**
     * CRC-8, polynomial 0x1D reflected, init 0, over every unstuffed byte from the C0.
     */
    static int crc(List<Integer> frame, int len) {
        int c = 0;
        for (int i = 0; i < len; i++) {
            c ^= frame.get(i);
            for (int b = 0; b < 8; b++) {
                c = (c & 1) != 0 ? (c >>> 1) ^ 0xB8 : c >>> 1;
            }
        }
        return c;
    }

    private void reply(int cmd, int... payload) throws IOException {
        List<Integer> f = new ArrayList<>();
        f.add(0xC0);
        f.add(1);
        f.add(cmd);
        f.add(payload.length);
        for (int p : payload) {
            f.add(p & 0xFF);
        }
        f.add(crc(f, f.size()));
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        raw.write(0xC0);
        for (int i = 1; i < f.size(); i++) {
            int b = f.get(i);
            if (b == 0xC0) {
                raw.write(0xDB);
                raw.write(0xDC);
            } else if (b == 0xDB) {
                raw.write(0xDB);
                raw.write(0xDD);
            } else {
                raw.write(b);
            }
        }
        out.write(raw.toByteArray());
        out.flush();
    }

    private void ack() throws IOException {
        reply(ERR, 0);
    }

    private static int[] slice(List<Integer> f, int from, int len) {
        int[] r = new int[len];
        for (int i = 0; i < len; i++) {
            r[i] = f.get(from + i);
        }
        return r;
    }

    private void handle(List<Integer> f) throws IOException {
        int len = f.get(3);
        if (crc(f, f.size() - 1) != f.get(f.size() - 1)) {
            System.out.println("bad CRC in command " + f.get(2));
            return;
        }
        switch (f.get(2)) {
            case ECHO:
                reply(ECHO);
                break;
            case INFO:
                reply(INFO, model);
                break;
            case PROG:
                pending = new ArrayList<>(channels.values());
                ack();
                break;
            case GEN_GET:
                reply(GEN_GET, general);
                break;
            case GEN_SAVE:
                general = slice(f, 4, len);
                ack();
                break;
            case CH_SAVE:
                channels.put(f.get(4 + 8), slice(f, 4, len));
                ack();
                break;
            case CH_GET: {
                int n = Math.min(7, pending.size());
                int[] payload = new int[32 * n];
                for (int i = 0; i < n; i++) {
                    System.arraycopy(pending.remove(0), 0, payload, 32 * i, 32);
                }
                reply(CH_GET, payload);
                break;
            }
            case READ: {
                int offset = (f.get(4) << 8) | f.get(5);
                int[] payload = new int[18];
                payload[0] = f.get(4);
                payload[1] = f.get(5);
                System.arraycopy(memory, offset, payload, 2, 16);
                reply(READ, payload);
                break;
            }
            case WRITE: {
                int offset = (f.get(4) << 8) | f.get(5);
                System.arraycopy(slice(f, 6, len - 2), 0, memory, offset, len - 2);
                ack();
                break;
            }
            default:
                // RESET and ERR: no reply.
                break;
        }
    }

    /**
     * Reads frames until the line closes.
     */
    public void serve() throws IOException {
        List<Integer> frame = null;
        boolean esc = false;
        int b;
        while ((b = in.read()) >= 0) {
            if (b == 0xC0) {
                frame = new ArrayList<>();
                frame.add(b);
                esc = false;
                continue;
            }
            if (frame == null) {
                continue;
            }
            if (b == 0xDB) {
                esc = true;
                continue;
            }
            if (esc) {
                b = b == 0xDC ? 0xC0 : b == 0xDD ? 0xDB : b;
                esc = false;
            }
            frame.add(b);
            if (frame.size() >= 5 && frame.size() == frame.get(3) + 5) {
                handle(frame);
                frame = null;
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: KupolRadio F25H|F24K DEVICE");
            System.exit(2);
        }
        try (InputStream in = new FileInputStream(args[1]); OutputStream out = new FileOutputStream(args[1])) {
            System.out.println("Kupol radio " + args[0] + " on " + args[1]);
            new KupolRadio(args[0], in, out).serve();
        }
    }
}
