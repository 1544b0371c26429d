/*
 * Shared audio format: signed 16-bit little-endian PCM, mono, at 8000 Hz. The frame size is 16 / 8
 * * 1 = 2 bytes, and the frame rate equals the sample rate at 8000 frames per second.
 */
package cnt.forcom.mmedia;

import javax.sound.sampled.AudioFormat;

public class RoIPAudioFormat extends AudioFormat {

    private static final float fFrameRate = 8000.0f;
    private static final int fBitInSample = 16;
    private static final int fChannels = 1;
    private static final AudioFormat instance = new RoIPAudioFormat();

    public static AudioFormat getInstance() {
        return instance;
    }

    private RoIPAudioFormat() {
        super(AudioFormat.Encoding.PCM_SIGNED, fFrameRate, fBitInSample, fChannels, fBitInSample / 8 * fChannels, fFrameRate, false);
    }
}
