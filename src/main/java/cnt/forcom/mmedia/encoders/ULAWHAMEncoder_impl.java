/*
 * Encodes 16-bit little-endian PCM to mu-law, one byte per sample, the same way as the plain
 * Tritonus conversion. It then XORs each written byte with 0xaa, and XORing again with 0xaa yields
 * the plain mu-law bytes.
 */
package cnt.forcom.mmedia.encoders;

import org.tritonus.share.sampled.TConversionTool;

public class ULAWHAMEncoder_impl implements Encoder{

    @Override
    public int encode(byte[] inData, int inOff, int inLen, byte[] outData, int outOff) {
        if (inData == null || outData == null) throw new IllegalArgumentException();
        if(inOff > inLen) throw new IllegalArgumentException();
        if((inLen - inOff)%2 != 0) throw new IllegalArgumentException();
        if((outData.length - outOff) < ((inLen - inOff) / 2))
            throw new IllegalArgumentException();
        
        TConversionTool.pcm162ulaw(inData, inOff, outData, outOff, (inLen - inOff) / 2, false);
        // Only the (inLen - inOff) / 2 bytes just written from outOff are scrambled. Bytes outside
        // that range keep their contents.
        for (int i = outOff; i < outOff + (inLen - inOff) / 2; i++) {
            outData[i] ^= (byte)0xaa;
        }
        
        return (inLen - inOff) / 2;
    }

    @Override
    public byte[] encode(byte[] inData, int inOff, int inLen) {
        if(inData == null) throw new IllegalArgumentException();
        if(inOff > inLen) throw new IllegalArgumentException();
        
        byte[] encoded = new byte[(inLen - inOff) / 2];
        
        // Already scrambled by the five-argument encode.
        encode(inData, inOff, inLen, encoded, 0);
        
        return encoded;
    }
    
}
