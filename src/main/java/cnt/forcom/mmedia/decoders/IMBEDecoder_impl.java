/*
 * Wraps a native IMBE decoder. The library is loaded once when the class initializes, and a handle
 * is taken in the constructor. decode unpacks each 11-byte frame into eight words and passes them
 * all to native code in one call. The returned samples are scaled, clipped and written as
 * little-endian bytes. deInit frees the handle, and finalize calls it as a fallback.
 */
package cnt.forcom.mmedia.decoders;

import org.tritonus.share.sampled.TConversionTool;

/**
 * Этот класс делает обвязку нативного кода библиотеки декодирования
 *
 */
public final class IMBEDecoder_impl implements Decoder{

    /**
     * Loading failure is rethrown, so the class cannot initialize without the library; any
     * existing instance therefore sees this flag as true.
     */
    private final static boolean isLibLoaded;
    
    static{
        boolean lf = false;
        try{
            System.loadLibrary("imbelib");
            lf = true;
        } catch(UnsatisfiedLinkError ex)
        {
            // Prints the loader message before rethrowing, so it appears even if a caller swallows
            // the Error.
            System.out.println(ex.getMessage());
            throw ex;
        }
        isLibLoaded = lf;
    }


    // handler to imbe codec
    private long hnd;
    // flag inititalization
    private boolean inited;

    /**
     * The handle from imbe_init must go to decode and later to imbe_deinit exactly once.
     */
    private native long imbe_init();
    private native void imbe_deinit(long handle);
    private native short[] imbe_decode(long handle, short[] frame_vector);

    public IMBEDecoder_impl(){
        init();
    }

    /**
     * Распаковка данных из формата IMBE в массив цифровых слов, размещаемых в short
     * Операция производится над только 20 ms блоком
     */
    private static void imbe_unpack(byte[] in, int in_off, short[] imbe, int imbe_off){
        // The 88 bits of a frame split into four 12-bit words (bytes 0–5), three 11-bit words
        // (bytes 6–10) and one 7-bit word (low bits of byte 10). Byte right shifts sign-extend,
        // which is why each part is masked.
        imbe[0+imbe_off] = (short) ((in[0+in_off] << 4) & 0xFF0 | (in[1+in_off] >> 4)  & 0x00F);
        imbe[1+imbe_off] = (short) ((in[1+in_off] << 8) & 0xF00 | (in[2+in_off])       & 0x0FF);
        imbe[2+imbe_off] = (short) ((in[3+in_off] << 4) & 0xFF0 | (in[4+in_off] >> 4)  & 0x00F);
        imbe[3+imbe_off] = (short) ((in[4+in_off] << 8) & 0xF00 | (in[5+in_off])       & 0x0FF);
        imbe[4+imbe_off] = (short) ((in[6+in_off] << 3) & 0x7F8 | (in[7+in_off] >> 5)  & 0x007);
        imbe[5+imbe_off] = (short) ((in[7+in_off] << 6) & 0x7C0 | (in[8+in_off] >> 2)  & 0x03F);
        imbe[6+imbe_off] = (short) ((in[8+in_off] << 9) & 0x600 | (in[9+in_off] << 1)  & 0x1FE | (in[10+in_off] >> 7) & 0x001);
        imbe[7+imbe_off] = (short) (in[10+in_off] & 0x7F);

        // Keeps each word within its width: 12, 11 or 7 bits.
        imbe[0+imbe_off] &= 0xFFF;
        imbe[1+imbe_off] &= 0xFFF;
        imbe[2+imbe_off] &= 0xFFF;
        imbe[3+imbe_off] &= 0xFFF;
        imbe[4+imbe_off] &= 0x7FF;
        imbe[5+imbe_off] &= 0x7FF;
        imbe[6+imbe_off] &= 0x7FF;
        imbe[7+imbe_off] &= 0x07F;
    }

    @Override
    public byte[] decode(byte[] data, int off, int len) {
        if(inited == true && isLibLoaded == true){
            // each 20 ms IMBE frame is 11 bytes
            int nof_20ms_chunks = (len-off)/11;
            // Example: off 0 and len 33 give 3 frames and 24 words; trailing bytes short of a
            // frame are ignored.
            short[] frame_vector = new short[8*nof_20ms_chunks];
            for(int i = 0;i<nof_20ms_chunks;i++){
                imbe_unpack(data, off+11*i, frame_vector, 8*i);
            }

            short[] snd = imbe_decode(hnd, frame_vector);
            byte[] d;

            if(snd != null){
                d = new byte[snd.length*2];
                for(int i = 0; i < snd.length;i++){
                    // Samples are scaled by 3, clipped to 16 bits and written little-endian.
                    TConversionTool.intToBytes16(Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, snd[i]*3)), d, i*2, false);
                }

                return d;
            }
        }
        return null;
    }

    /**
     * Метод инициализации декодера IMBE
     */
    public void init(){
        // Repeated calls are ignored while a handle is held, so no second handle is allocated.
        if(inited == false && isLibLoaded == true){
            hnd = imbe_init();
            inited = true;
        }
    }

    /**
     * Метод деинициализации декодера IMBE
     */
    public void deInit(){
        // The inited guard makes a second call a no-op, so an explicit deInit followed by finalize
        // frees the handle only once.
        if(inited == true && isLibLoaded == true){
            imbe_deinit(hnd);
            inited = false;
        }
    }

    @Override
    protected void finalize() throws Throwable{
        super.finalize();
        deInit();
    }
}
