package cnt.forcom.mmedia.encoders;

/**
 * Encodes 8 kHz 16-bit PCM. inLen is the end index of the input, not a count.
 */
public interface Encoder {

    /**
     * Writes the encoded data at outData[outOff] and returns the number of bytes written.
     */
    public int encode(byte[] inData, int inOff, int inLen, byte[] outData, int outOff);

    public byte[] encode(byte[] inData, int inOff, int inLen);
}
