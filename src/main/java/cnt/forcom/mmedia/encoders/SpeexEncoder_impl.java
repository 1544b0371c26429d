/*
 * Loads the native speexlib once per class and keeps one native encoder handle per instance. The
 * constructor acquires it through init, and deInit or finalization releases it. Input is split
 * into 320-byte chunks of 160 little-endian 16-bit samples. Each chunk goes to speex_encode, and
 * the first 20 bytes of the result are written out, giving 20 output bytes per chunk.
 */
package cnt.forcom.mmedia.encoders;

import org.tritonus.share.sampled.TConversionTool;

public final class SpeexEncoder_impl implements Encoder {

    private static boolean isLibLoaded = false;

    static {
        try {
            System.loadLibrary("speexlib");
            isLibLoaded = true;
        } catch (UnsatisfiedLinkError ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Handle from speex_init, valid only while inited is true.
     */
    private long hnd;
    private boolean inited;

    private native long speex_init();

    private native void speex_deinit(long h);

    private native byte[] speex_encode(long h, short[] sv);

    
    private int encode_20ms_chunk(byte[] inData, int inOff, byte[] outData, int outOff) {
        if (inData == null || outData == null) throw new IllegalArgumentException();
        if(inData.length - inOff < 320)
            throw new IllegalArgumentException("in buffer data size < 320");
        if(outData.length - outOff < 20)
            throw new IllegalArgumentException("out buffer size < 11");
        
        short[] sound_vector = new short[160];

        for (int j = 0; j < sound_vector.length; j++)
            sound_vector[j] = TConversionTool.bytesToShort16(inData, inOff+(j*2), false);

        byte[] speex = speex_encode(hnd, sound_vector);
        
        // Copies exactly 20 bytes, so the native result must hold at least 20. A shorter one
        // raises an index exception, and a longer one is cut to 20.
        System.arraycopy(speex, 0, outData, outOff, 20);

        return 20;
    }

    /**
     * Repeated calls keep the first handle. With no library loaded, nothing happens.
     */
    public void init() {
        if (!inited && isLibLoaded) {
            hnd = speex_init();
            inited = true;
        }
    }

    public void deInit() {
        if (inited && isLibLoaded) {
            speex_deinit(hnd);
            inited = false;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        deInit();
    }

    public SpeexEncoder_impl() {
        init();
    }
    
    @Override
    public int encode(byte[] inData, int inOff, int inLen, byte[] outData, int outOff) {
        if (inData == null || outData == null) throw new IllegalArgumentException();
        if(inOff > inLen) throw new IllegalArgumentException();
        if((inLen - inOff)%2 != 0) throw new IllegalArgumentException();
        
        // Trailing bytes short of a full chunk are ignored. For example, 1000 bytes give three
        // chunks and 60 output bytes.
        int nof_20ms_chunks = (inLen-inOff)/320;
        int pkt_offset = 0;
        int raw_offset = 0;
        for (int i = 0; i < nof_20ms_chunks; i++) {
            
            // Each chunk checks its own room for 20 output bytes. A too-small outData therefore
            // fails partway, after earlier chunks were already written.
            pkt_offset += encode_20ms_chunk(inData, inOff+raw_offset, outData, outOff+pkt_offset);
            
            raw_offset += 320;
        }

        return pkt_offset;
    }

    @Override
    public byte[] encode(byte[] inData, int inOff, int inLen) {
        if(inData == null) throw new IllegalArgumentException();
        if(inOff > inLen) throw new IllegalArgumentException();
        
        int nof_20ms_chunks = (inLen - inOff) / 320;
        byte[] output = new byte[nof_20ms_chunks * 20]; 
        
        encode(inData, inOff, inLen, output, 0);
        
        return output;
    }

}
