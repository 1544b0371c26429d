/*
 * Passes encoded bytes through unchanged. The buffer form copies bytes from inOff up to the
 * exclusive end inLen into outData and returns that count. The array form returns a copy of the
 * same range.
 */
package cnt.forcom.mmedia.encoders;

import java.util.Arrays;

public class DMREncoder_impl implements Encoder{

    @Override
    public int encode(byte[] inData, int inOff, int inLen, byte[] outData, int outOff) {
        if (inData == null || outData == null) throw new IllegalArgumentException();
        if(inOff > inLen) throw new IllegalArgumentException();
        // outData must have room from outOff for all inLen - inOff bytes, since nothing is
        // shortened.
        if((outData.length - outOff) < (inLen - inOff))
            throw new IllegalArgumentException();
        
        System.arraycopy(inData, inOff, outData, outOff, inLen - inOff);

        return inLen - inOff;

    }

    @Override
    public byte[] encode(byte[] inData, int inOff, int inLen) {
        return Arrays.copyOfRange(inData, inOff, inLen);
    }
}
