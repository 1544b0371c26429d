/*
 * Converts 16-bit little-endian PCM to 8-bit A-law through Tritonus, writing one output byte per
 * input sample. Both encode methods treat inLen as an exclusive end index, so the byte count is
 * inLen - inOff. The array-returning form sizes a new array and hands the work to the buffer form.
 */
package cnt.forcom.mmedia.encoders;

import org.tritonus.share.sampled.TConversionTool;

public class ALAWEncoder_impl implements Encoder{

    @Override
    public int encode(byte[] inData, int inOff, int inLen, byte[] outData, int outOff) {
        if (inData == null || outData == null) throw new IllegalArgumentException();
        if(inOff > inLen) throw new IllegalArgumentException();
        if((inLen - inOff)%2 != 0) throw new IllegalArgumentException();
        // The output needs one free byte for every two input bytes. For example, 320 input bytes
        // need 160 bytes from outOff.
        if((outData.length - outOff) < ((inLen - inOff) / 2))
            throw new IllegalArgumentException();
        
        TConversionTool.pcm162alaw(inData, inOff, outData, outOff, (inLen - inOff) / 2, false);

        return (inLen - inOff) / 2;
    }

    @Override
    public byte[] encode(byte[] inData, int inOff, int inLen) {
        if(inData == null) throw new IllegalArgumentException();
        if(inOff > inLen) throw new IllegalArgumentException();

        byte[] encoded = new byte[(inLen - inOff) / 2];

        encode(inData, inOff, inLen, encoded, 0);
        
        return encoded;
    }
    
}
