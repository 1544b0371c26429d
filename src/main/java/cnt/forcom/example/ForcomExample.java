package cnt.forcom.example;

import java.util.concurrent.TimeUnit;

import javax.swing.JPanel;

import cnt.forcom.micpttdevice.PTTSource;
import cnt.forcom.micpttdevice.impl.PTTSourceFactory;
import cnt.forcom.micpttdevice.impl.SpaceButtonHandler;
import cnt.forcom.mmedia.MultiMediaSystem;
import cnt.forcom.mmedia.VocoderFactory;
import cnt.forcom.mmedia.decoders.Decoder;
import cnt.forcom.mmedia.encoders.Encoder;

/**
 * What a caller of the library does: lists the codecs, round-trips a tone through each, and
 * reports push-to-talk presses from the space bar and, when a port is given, from a KD01 device.
 *
 * Usage: ForcomExample [KD01_PORT [SECONDS]]
 */
public class ForcomExample {

    /**
     * One second of a 1 kHz tone, 8 kHz 16-bit little-endian mono.
     */
    public static byte[] tone() {
        byte[] pcm = new byte[16000];
        for (int i = 0; i < pcm.length / 2; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * 1000 * i / 8000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    /**
     * Signal to noise ratio of b against a, in dB, over the samples both hold.
     */
    public static double snr(byte[] a, byte[] b) {
        double signal = 0, noise = 0;
        for (int i = 0; i + 1 < Math.min(a.length, b.length); i += 2) {
            int x = (short) ((a[i] & 0xFF) | (a[i + 1] << 8));
            int y = (short) ((b[i] & 0xFF) | (b[i + 1] << 8));
            signal += (double) x * x;
            noise += (double) (x - y) * (x - y);
        }
        return noise == 0 ? Double.POSITIVE_INFINITY : 10 * Math.log10(signal / noise);
    }

    /**
     * Encodes in 320-byte (20 ms) frames, as the microphone source hands them on.
     */
    static byte[] encode(Encoder enc, byte[] pcm) {
        java.io.ByteArrayOutputStream coded = new java.io.ByteArrayOutputStream();
        for (int i = 0; i + 320 <= pcm.length; i += 320) {
            byte[] c = enc.encode(java.util.Arrays.copyOfRange(pcm, i, i + 320), 0, 320);
            if (c != null) {
                coded.write(c, 0, c.length);
            }
        }
        return coded.toByteArray();
    }

    static PTTSource.PTTSourceListener report(final String name) {
        return new PTTSource.PTTSourceListener() {
            @Override
            public void pressed() {
                System.out.println(name + ": PTT pressed");
            }

            @Override
            public void released() {
                System.out.println(name + ": PTT released");
            }
        };
    }

    public static void main(String[] args) throws Exception {
        VocoderFactory vf = MultiMediaSystem.getVocoderFactory();
        System.out.println("Codecs: " + vf.getAvailebleCodecs());
        byte[] pcm = tone();
        for (String codec : vf.getAvailebleCodecs()) {
            try {
                int id = vf.getCodecId(codec);
                Encoder enc = vf.newEncoder(id);
                Decoder dec = vf.newDecoder(id);
                byte[] coded = encode(enc, pcm);
                byte[] back = dec.decode(coded, 0, coded.length);
                System.out.printf("%s: %d bytes -> %d -> %d, SNR %.1f dB%n", codec, pcm.length, coded.length, back.length, snr(pcm, back));
            } catch (Exception | Error ex) {
                System.out.println(codec + ": no round trip here (" + ex + ")");
            }
        }

        JPanel panel = new JPanel();
        SpaceButtonHandler.getInstance(panel);
        PTTSource space = PTTSourceFactory.getPTTSource("ПРОБЕЛ");
        space.addPTTSourceListener(report("space bar"));
        // What the panel's key bindings do when the space bar goes down and up.
        panel.getActionMap().get("pressed").actionPerformed(null);
        panel.getActionMap().get("released").actionPerformed(null);
        TimeUnit.MILLISECONDS.sleep(500);
        space.close();

        if (args.length > 0) {
            PTTSource kd01 = PTTSourceFactory.getPTTSource(args[0]);
            kd01.addPTTSourceListener(report("KD01 " + args[0]));
            kd01.setPttLED(true);
            TimeUnit.SECONDS.sleep(args.length > 1 ? Integer.parseInt(args[1]) : 5);
            kd01.setPttLED(false);
            kd01.close();
        }
        System.exit(0);
    }
}
