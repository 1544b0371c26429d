/*
 * Returns a copy of bytes off to len-1; len is an end index.
 */
package cnt.forcom.mmedia.decoders;

import java.util.Arrays;

public class RAWDecoder_impl implements Decoder {

    @Override
    public byte[] decode(byte[] data, int off, int len) {
        return Arrays.copyOfRange(data, off, len);
    }

}
