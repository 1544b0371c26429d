/*
 * Converts 16-bit little-endian PCM to 8-bit mu-law through Tritonus, writing one output byte per
 * sample. inLen is an exclusive end index, so for example inOff 0 and inLen 320 give 160 bytes.
 * The array form sizes the result and hands the work to the buffer form.
 */
package cnt.forcom.mmedia.encoders;

import org.tritonus.share.sampled.TConversionTool;

public class ULAWEncoder_impl implements Encoder{

    @Override
    public int encode(byte[] inData, int inOff, int inLen, byte[] outData, int outOff) {
        if (inData == null || outData == null) throw new IllegalArgumentException();
        if(inOff > inLen) throw new IllegalArgumentException();
        // An odd byte count would split a sample, so it is rejected.
        if((inLen - inOff)%2 != 0) throw new IllegalArgumentException();
        if((outData.length - outOff) < ((inLen - inOff) / 2))
            throw new IllegalArgumentException();
        
        TConversionTool.pcm162ulaw(inData, inOff, outData, outOff, (inLen - inOff) / 2, false);
        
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
