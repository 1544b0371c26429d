package cnt.forcom.mmedia.decoders;

/**
 * Decodes to 8 kHz 16-bit PCM.
 */
public interface Decoder {

    public byte[] decode(byte[] data, int off, int len);
}
