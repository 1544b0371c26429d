/*
 * Encodes and decodes a generated tone through codecs looked up by display name in the shared
 * VocoderFactory and checks the signal-to-noise ratio of the result. It also checks the XOR
 * scrambling of the HAM variants, their output buffer bounds and the raw decoder's offset.
 */
package cnt.forcom.mmedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cnt.forcom.example.ForcomExample;
import cnt.forcom.mmedia.decoders.ALAWDecoder_impl;
import cnt.forcom.mmedia.decoders.RAWDecoder_impl;
import cnt.forcom.mmedia.encoders.ALAWEncoder_impl;
import cnt.forcom.mmedia.encoders.Encoder;
import cnt.forcom.mmedia.encoders.GSMHAMEncoder_impl;
import cnt.forcom.mmedia.encoders.ULAWHAMEncoder_impl;

/**
 * A tone through each codec family, chosen by name as callers do.
 */
public class CodecsTest {

    private final VocoderFactory vf = MultiMediaSystem.getVocoderFactory();

    /**
     * Maps the name to an id, encodes the whole tone and decodes it with a decoder for the same id
     * before comparing input and output.
     */
    private double roundTrip(String codec) {
        int id = vf.getCodecId(codec);
        byte[] pcm = ForcomExample.tone();
        byte[] coded = vf.newEncoder(id).encode(pcm, 0, pcm.length);
        return ForcomExample.snr(pcm, vf.newDecoder(id).decode(coded, 0, coded.length));
    }

    @Test
    public void listedCodecsRoundTripATone() {
        assertTrue(vf.getAvailebleCodecs().containsAll(java.util.Arrays.asList("G.711 (uLaw)", "GSM", "G.711 HAM", "GSM HAM", "DMR")));
        assertTrue(roundTrip("G.711 (uLaw)") > 35);
        assertTrue(roundTrip("GSM") > 12);
        // DMR is held to positive infinity rather than to a lower bound like the other codecs.
        assertTrue(roundTrip("DMR") == Double.POSITIVE_INFINITY);
    }

    @Test
    public void hamCodecsScrambleOnceAndDecodeBack() {
        assertTrue(roundTrip("G.711 HAM") > 35);
        assertTrue(roundTrip("GSM HAM") > 12);
        byte[] pcm = ForcomExample.tone();
        // The HAM stream differs from the plain one: it is scrambled.
        byte[] ham = new ULAWHAMEncoder_impl().encode(pcm, 0, 320);
        byte[] plain = vf.newEncoder(VocoderFactory.CODEC_G711U).encode(pcm, 0, 320);
        // Byte 5 of the HAM stream is the plain uLaw byte XOR 0xAA, for the same 320 input bytes.
        assertEquals((byte) (plain[5] ^ 0xAA), ham[5]);
    }

    @Test
    public void hamEncodersLeaveTheRestOfTheBufferAlone() {
        byte[] pcm = ForcomExample.tone();
        for (Encoder e : new Encoder[]{new ULAWHAMEncoder_impl(), new GSMHAMEncoder_impl()}) {
            byte[] out = new byte[400];
            out[399] = 0x11;
            // Writes at offset 10 of a 400-byte buffer; byte 0 before the offset and the 0x11
            // sentinel at the end must stay untouched.
            int n = e.encode(pcm, 0, 320, out, 10);
            assertTrue(n > 0);
            assertEquals(0x11, out[399]);
            assertEquals(0, out[0]);
        }
    }

    @Test
    public void aLawByNameIsALaw() {
        assertTrue(vf.newEncoder(vf.getCodecId("G.711 (aLaw)")) instanceof ALAWEncoder_impl);
        assertTrue(vf.newDecoder(vf.getCodecId("G.711 (aLaw)")) instanceof ALAWDecoder_impl);
        assertTrue(roundTrip("G.711 (aLaw)") > 35);
    }

    @Test
    public void rawDecodeTakesTheOffset() {
        // Offset 2 with 4, the array length, as third argument returns only bytes 2 and 3.
        assertArrayEquals(new byte[]{1, 2}, new RAWDecoder_impl().decode(new byte[]{9, 9, 1, 2}, 2, 4));
    }
}
