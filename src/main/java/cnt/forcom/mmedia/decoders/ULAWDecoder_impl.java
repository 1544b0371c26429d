/*
 * Converts mu-law bytes to 16-bit little-endian PCM, two output bytes per input byte.
 */
package cnt.forcom.mmedia.decoders;

import org.tritonus.share.sampled.TConversionTool;

public class ULAWDecoder_impl implements Decoder {

    @Override
    public byte[] decode(byte[] data, int off, int len) {
        // len acts as an end index. An empty range or off at or past len returns null.
        if(len == 0) return null;
        if((len - off) < 1) return null;

        int s_len = (len-off)*2;

        byte sound[] = new byte[s_len];
        TConversionTool.ulaw2pcm16(data, off, sound, 0, (len-off), false);

        return sound;
    }

}
