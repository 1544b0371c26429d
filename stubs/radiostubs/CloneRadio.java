package radiostubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for a radio programmed in serial clone mode (models A23N, A23NV, A53, G44, A24N, A44).
 * It is not the radio: it holds a 64 KiB memory image and answers the clone protocol at once and
 * exactly once, storing what is written and answering reads from what it stores.
 *
 * Usage: CloneRadio MODEL DEVICE [IMAGE]. DEVICE is the far end of a socat pseudo-terminal pair
 * whose near end the program uses as its port; IMAGE, when given, is loaded at start and saved
 * after every written block.
 */
public class CloneRadio {

    private static final int ACK = 0x06;

    private final String model;
    private final InputStream in;
    private final OutputStream out;
    private final File imageFile;
    final byte[] memory = new byte[0x10000];

    public CloneRadio(String model, InputStream in, OutputStream out, File imageFile) throws IOException {
        this.model = model;
        this.in = in;
        this.out = out;
        this.imageFile = imageFile;
        Arrays.fill(memory, (byte) 0xFF);
        if (imageFile != null && imageFile.exists()) {
            byte[] saved = Files.readAllBytes(imageFile.toPath());
            System.arraycopy(saved, 0, memory, 0, Math.min(saved.length, memory.length));
        }
    }

    private int next() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("line closed");
        }
        return b;
    }

    private boolean expect(String text) throws IOException {
        for (char c : text.toCharArray()) {
            if (next() != c) {
                return false;
            }
        }
        return true;
    }

    private void send(byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    private void send(int b) throws IOException {
        send(new byte[]{(byte) b});
    }

    /**
     * The 8 bytes a radio answers to its ident request: the model code the programs check.
     */
    private byte[] ident() {
        switch (model) {
            case "G44":
                return "P3107G44".getBytes();
            case "A44":
                return "A44     ".getBytes();
            default:
                return "P32073AR".getBytes();
        }
    }

    /**
     * Answers commands until the line closes.
     */
    public void serve() throws IOException {
        while (true) {
            int c = next();
            switch (c) {
                case 'P':
                    if (expect("ROGRAM")) {
                        send(ACK);
                    }
                    break;
                case 0x02:
                    if (model.equals("A44")) {
                        if (next() == 'P' && expect("ROGRA")) {
                            send(ACK);
                        }
                    } else if (!model.equals("A24N")) {
                        send(ident());
                    }
                    break;
                case 'M':
                    if (next() == 0x02) {
                        send(ident());
                    }
                    break;
                case ACK:
                    send(ACK);
                    break;
                case 'R': {
                    int hi = next(), lo = next(), len = next();
                    int addr = (hi << 8) | lo;
                    byte[] reply = new byte[len + 4];
                    reply[0] = 'W';
                    reply[1] = (byte) hi;
                    reply[2] = (byte) lo;
                    reply[3] = (byte) len;
                    System.arraycopy(memory, addr, reply, 4, len);
                    send(reply);
                    break;
                }
                case 'W': {
                    int hi = next(), lo = next(), len = next();
                    int addr = (hi << 8) | lo;
                    for (int i = 0; i < len; i++) {
                        memory[addr + i] = (byte) next();
                    }
                    save();
                    send(ACK);
                    break;
                }
                default:
                    // 'E' ends the session; anything else is ignored.
                    break;
            }
        }
    }

    private void save() throws IOException {
        if (imageFile != null) {
            Files.write(imageFile.toPath(), memory);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: CloneRadio A23N|A23NV|A53|G44|A24N|A44 DEVICE [IMAGE]");
            System.exit(2);
        }
        File image = args.length > 2 ? new File(args[2]) : null;
        try (InputStream in = new FileInputStream(args[1]); OutputStream out = new FileOutputStream(args[1])) {
            System.out.println("Clone-mode radio " + args[0] + " on " + args[1]);
            new CloneRadio(args[0], in, out, image).serve();
        }
    }
}
