/*
 * Plays the mono stream on one side of a stereo line by widening each frame before it is written.
 */
package cnt.forcom.mmedia.local;

import cnt.forcom.mmedia.RoIPAudioStereoFormat;

import java.io.IOException;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

public class VoiceSinkLocalStereoSpeaker extends VoiceSinkLocalSpeaker {

    private byte[] stereo = null;
    private int left = 0;

    public VoiceSinkLocalStereoSpeaker(String device, boolean left) throws IOException {
        super(device);
        // Byte offset of the chosen channel in each 4-byte stereo frame.
        this.left = left ? 0:2;
    }

    @Override
    protected AudioFormat getAudioFormat() {
        return RoIPAudioStereoFormat.getInstance();
    }

    @Override
    protected void write_to_line(byte[] d, int l) {
        if (stereo == null) {
            stereo = new byte[l * 2];
        } else if (stereo.length != l * 2) {
            stereo = null;
            stereo = new byte[l * 2];
        }
        Arrays.fill(stereo, (byte) 0);
        // Example with left = 2: mono bytes 0,1 go to stereo bytes 2,3, and bytes 2,3 go to 6,7;
        // the other channel stays zero.
        for (int i = 0, j = left; i < l; i += 2, j += 4) {
            stereo[j] = d[i];
            stereo[j + 1] = d[i + 1];
        }
        line.write(stereo, 0, stereo.length);
    }
}
