/*
 * Loads the native imbelib once per class, and each instance keeps a native handle from imbe_init
 * until deInit or finalization releases it. Encoding slices the input into 320-byte chunks and
 * turns each into 160 samples. The native code returns eight parameter words per chunk, which
 * imbe_pack squeezes into 11 bytes. isLibLoaded guards init and deInit, so a missing library only
 * prints its message when the class loads.
 */
package cnt.forcom.mmedia.encoders;

/* Encodes raw 16 bit audio frames into packed 11-byte IMBE frames via the native imbelib. */
public final class IMBEEncoder_impl implements Encoder {

    /**
     * Set once by the static block. If it stays false, no instance ever obtains a handle.
     */
    private static boolean isLibLoaded = false;

    static {
        try {
            System.loadLibrary("imbelib");
            isLibLoaded = true;
        } catch (UnsatisfiedLinkError ex) {
            System.out.println(ex.getMessage());
        }
    }
    /**
     * Native handle, meaningful only while inited is true.
     */
    private long hnd;
    private boolean inited;

    /**
     * Packs eight words into 11 bytes of the array named in, starting at off, most significant
     * bits first. The fields are four 12-bit, three 11-bit and one 7-bit: 4*12 + 3*11 + 7 = 88
     * bits. Masking first drops any higher bits so fields cannot overlap.
     */
    static void imbe_pack(byte[] in, int off, short u0, short u1, short u2, short u3, short u4, short u5, short u6, short u7) {
        u0 &= 0xFFF;
        u1 &= 0xFFF;
        u2 &= 0xFFF;
        u3 &= 0xFFF;
        u4 &= 0x7FF;
        u5 &= 0x7FF;
        u6 &= 0x7FF;
        u7 &= 0x7F;

        in[0 + off] = (byte) ((u0 >> 4) & 0xff);
        // & binds tighter than |, so this byte holds u0's low 4 bits above u1's top 4 bits. The
        // cast discards u0's higher bits.
        in[1 + off] = (byte) ((u0 << 4) | (u1 >> 8) & 0xf);
        in[2 + off] = (byte) (u1 & 0xff);
        in[3 + off] = (byte) ((u2 >> 4) & 0xff);

        in[4 + off] = (byte) ((u2 << 4) | (u3 >> 8) & 0xf);
        in[5 + off] = (byte) (u3 & 0xff);
        in[6 + off] = (byte) ((u4 >> 3) & 0xff);
        in[7 + off] = (byte) ((u4 << 5) | (u5 >> 6) & 0x1f);

        // Byte 8 holds u5's low 6 bits and u6's top 2 bits. Bytes 9 and 10 finish u6, whose lowest
        // bit becomes bit 7 of byte 10, above u7.
        in[8 + off] = (byte) ((u5 << 2) | (u6 >> 9) & 0x3);
        in[9 + off] = (byte) ((u6 >> 1) & 0xff);
        in[10 + off] = (byte) (((u6 << 7) & 0x80) | (u7 & 0x7f));
    }

    private native long imbe_init();

    private native void imbe_deinit(long h);

    private native short[] imbe_encode(long h, short[] sv);

    
    private int encode_20ms_chunk(byte[] inData, int inOff, byte[] outData, int outOff) {
        if (inData == null || outData == null) throw new IllegalArgumentException();
        if(inData.length - inOff < 320)
            throw new IllegalArgumentException("in buffer data size < 320");
        if(outData.length - outOff < 11)
            throw new IllegalArgumentException("out buffer size < 11");
        
        short[] sound_vector = new short[160];

        // little-endian 16 bit samples, scaled down by 3 bits
        for (int j = 0; j < sound_vector.length; j++) {
            // For example, bytes 0x10, 0x00 form 16, which the shift turns into 2. The arithmetic
            // shift keeps negative samples negative.
            sound_vector[j] = (short) ((inData[(inOff + j*2) +1] << 8 & 0xff00) | (inData[inOff + j*2] & 0xff));
            sound_vector[j] >>= 3;
        }
        
        short[] imbe = imbe_encode(hnd, sound_vector);
        
        // A null native result writes nothing and adds 0, so the next packet lands in this slot
        // and the total shrinks by 11.
        if(imbe != null){
            imbe_pack(outData, outOff, imbe[0], imbe[1], imbe[2], imbe[3], imbe[4], imbe[5], imbe[6], imbe[7]);
            return 11;
        }
        return 0;
    }

    @Override
    public int encode(byte[] inData, int inOff, int inLen, byte[] outData, int outOff) {
        if (inData == null || outData == null) throw new IllegalArgumentException();
        if(inOff > inLen) throw new IllegalArgumentException();
        if((inLen - inOff)%2 != 0) throw new IllegalArgumentException();
        
        // Only whole 320-byte chunks are encoded, and trailing bytes short of one chunk are
        // ignored. For example, 700 bytes give two chunks and 22 output bytes.
        int nof_20ms_chunks = (inLen-inOff)/320;
        int pkt_offset = 0;
        int raw_offset = 0;
        for (int i = 0; i < nof_20ms_chunks; i++) {
            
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
        // Sized for 11 bytes per chunk. If some chunk yields no packet, the tail of the array
        // stays zero.
        byte[] output = new byte[nof_20ms_chunks * 11]; 
        
        encode(inData, inOff, inLen, output, 0);
        
        return output;
    }

    public IMBEEncoder_impl() {
        init();
    }

    /**
     * A second call keeps the existing handle, and after deInit a fresh one is obtained.
     */
    public void init() {
        if (!inited && isLibLoaded) {
            hnd = imbe_init();
            inited = true;
        }
    }

    public void deInit() {
        if (inited && isLibLoaded) {
            imbe_deinit(hnd);
            inited = false;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Releases the native handle when the object is collected, unless deInit already did so.
        deInit();
    }

}
