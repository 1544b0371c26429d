/*
 * Produces the same 33-byte GSM frame per 320 bytes of 16-bit little-endian PCM as a plain
 * Tritonus GSM encode, then XORs every output byte with 0xaa. Applying the same XOR again restores
 * the plain GSM bytes. The encoder and the scratch arrays are per-instance fields reused on every
 * call.
 */
package cnt.forcom.mmedia.encoders;

import org.tritonus.share.sampled.TConversionTool;

public class GSMHAMEncoder_impl implements Encoder{

    private final org.tritonus.lowlevel.gsm.Encoder encoder = new org.tritonus.lowlevel.gsm.Encoder();
    
    private final short[] signal = new short[160];
    private final byte[] gsmChunk = new byte[33];

    
    @Override
    public int encode(byte[] inData, int inOff, int inLen, byte[] outData, int outOff) {
        if (inData == null || outData == null) throw new IllegalArgumentException();
        if(inOff > inLen) throw new IllegalArgumentException();
        // Rejects input that is not a whole number of 320-byte frames. For example, 960 bytes give
        // three frames.
        if((inLen - inOff)%320 != 0) throw new IllegalArgumentException();
        int ret = 0;
        
        int framesNum = ((inLen-inOff)/320); 
        
        if((outData.length - outOff) < (framesNum * 33))
            throw new IllegalArgumentException();

        for (int i = 0; i < framesNum; i++) {
            for (int j = 0; j < 160; j++) {
                signal[j] = TConversionTool.bytesToShort16(inData, inOff+(j*2)+(i*320), false);
            }
            
            encoder.encode(signal, gsmChunk);
            
            System.arraycopy(gsmChunk, 0, outData, outOff+(i*gsmChunk.length), gsmChunk.length);
            ret += gsmChunk.length;
        }

        // Only the ret bytes written in this call, starting at outOff, are scrambled. For example,
        // two frames XOR 66 bytes and leave the rest of outData untouched.
        for (int i = outOff; i < outOff + ret; i++) {
            outData[i] ^= (byte)0xaa;
        }
        
        return ret;
    }

    @Override
    public byte[] encode(byte[] inData, int inOff, int inLen) {
        if(inData == null) throw new IllegalArgumentException();
        if(inOff > inLen) throw new IllegalArgumentException();

        byte[] encoded = new byte[((inLen - inOff) / 320)*33];

        // Already scrambled by the five-argument encode.
        encode(inData, inOff, inLen, encoded, 0);
        
        return encoded;
    }
    
}
