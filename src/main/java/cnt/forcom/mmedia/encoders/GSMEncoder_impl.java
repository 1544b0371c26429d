/*
 * Encodes 16-bit little-endian PCM with the Tritonus GSM encoder. Each 320-byte frame of 160
 * samples becomes a 33-byte GSM frame. The encoder object and the signal and gsmChunk scratch
 * arrays are per-instance fields reused on every call, so concurrent calls on one instance would
 * overwrite each other's frames.
 */
package cnt.forcom.mmedia.encoders;

import org.tritonus.share.sampled.TConversionTool;

public class GSMEncoder_impl implements Encoder{

    private final org.tritonus.lowlevel.gsm.Encoder encoder = new org.tritonus.lowlevel.gsm.Encoder();
    
    private final short[] signal = new short[160];
    private final byte[] gsmChunk = new byte[33];

    
    @Override
    public int encode(byte[] inData, int inOff, int inLen, byte[] outData, int outOff) {
        if (inData == null || outData == null) throw new IllegalArgumentException();
        if(inOff > inLen) throw new IllegalArgumentException();
        // Input must be a whole number of frames. For example, 640 bytes give two frames and 66
        // output bytes, while 500 bytes are rejected.
        if((inLen - inOff)%320 != 0) throw new IllegalArgumentException();
        int ret = 0;
        
        int framesNum = ((inLen-inOff)/320); 
        
        if((outData.length - outOff) < (framesNum * 33))
            throw new IllegalArgumentException();

        for (int i = 0; i < framesNum; i++) {
            for (int j = 0; j < 160; j++) {
                // Sample j of frame i starts at byte inOff + i*320 + j*2.
                signal[j] = TConversionTool.bytesToShort16(inData, inOff+(j*2)+(i*320), false);
            }
            
            encoder.encode(signal, gsmChunk);
            
            System.arraycopy(gsmChunk, 0, outData, outOff+(i*gsmChunk.length), gsmChunk.length);
            ret += gsmChunk.length;
        }
        
        return ret;
    }

    @Override
    public byte[] encode(byte[] inData, int inOff, int inLen) {
        if(inData == null) throw new IllegalArgumentException();
        if(inOff > inLen) throw new IllegalArgumentException();

        // Integer division drops a partial frame here, but the buffer form then rejects such input
        // with IllegalArgumentException.
        byte[] encoded = new byte[((inLen - inOff) / 320)*33];

        encode(inData, inOff, inLen, encoded, 0);
        
        return encoded;
    }
    
}
