/*
 * Returns the input array itself, ignoring off and len.
 */
package cnt.forcom.mmedia.decoders;

/**
 * Передаёт данные без декодирования
 */
public class DMRDecoder_impl implements Decoder{

    @Override
    public byte[] decode(byte[] data, int off, int len) {
        return data;
    }

}
