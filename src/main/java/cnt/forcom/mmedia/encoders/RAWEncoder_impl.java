/*
 * Passes 16-bit PCM through unchanged, copying bytes from inOff up to the exclusive end inLen. The
 * buffer form additionally requires an even byte count and room in outData for the whole range. It
 * returns the number of bytes copied.
 */
package cnt.forcom.mmedia.encoders;

import java.util.Arrays;

public class RAWEncoder_impl implements Encoder{

    @Override
    public int encode(byte[] inData, int inOff, int inLen, byte[] outData, int outOff) {
        if (inData == null || outData == null) throw new IllegalArgumentException();
        if(inOff > inLen) throw new IllegalArgumentException();
        if((inLen - inOff)%2 != 0) throw new IllegalArgumentException();
        if((outData.length - outOff) < (inLen - inOff))
            throw new IllegalArgumentException();
        
        System.arraycopy(inData, inOff, outData, outOff, inLen - inOff);

        return inLen - inOff;
    }

    @Override
    public byte[] encode(byte[] inData, int inOff, int inLen) {
        if(inData == null) throw new IllegalArgumentException();
        if(inOff > inLen) throw new IllegalArgumentException();

        // This form has no even-length check, so an odd range is copied as is.
        return Arrays.copyOfRange(inData, inOff, inLen);
    }
}
