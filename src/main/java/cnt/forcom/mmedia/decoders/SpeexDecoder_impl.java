/*
 * Wraps a native Speex decoder, loaded once when the class initializes. decode passes whole
 * 20-byte chunks to native code in one call and writes the returned samples as little-endian bytes
 * without scaling. init and deInit guard a single native handle, and finalize calls deInit as a
 * fallback.
 */
package cnt.forcom.mmedia.decoders;

import java.util.Arrays;

import org.tritonus.share.sampled.TConversionTool;

/**
 * Этот класс делает обвязку нативного кода библиотеки декодирования
 */
public final class SpeexDecoder_impl implements Decoder{

    /**
     * The load Error is rethrown, so an instance exists only when the library loaded and this flag
     * is true.
     */
    private final static boolean isLibLoaded;
    
    static{
        boolean lf = false;
        try{
            System.loadLibrary("speexlib");
            lf = true;
        } catch(UnsatisfiedLinkError ex)
        {
            System.out.println(ex.getMessage());
            throw ex;
        }
        isLibLoaded = lf;
    }


    // handler to speex codec
    private long hnd;
    // flag inititalization
    private boolean inited;

    private native long speex_init();
    private native void speex_deinit(long handle);
    private native short[] speex_decode(long handle, byte[] frame);

    public SpeexDecoder_impl(){
        init();
    }

    @Override
    public byte[] decode(byte[] data, int off, int len) {
        if(inited == true && isLibLoaded == true){
            // Example: off 0 and len 50 give 2 chunks, so 40 bytes are copied and 10 are dropped.
            int nof_20ms_chunks = (len-off)/20;
            byte[] frame_vector = Arrays.copyOfRange(data, off, off + nof_20ms_chunks*20);

            // A null result from native code makes decode return null.
            short[] snd = speex_decode(hnd, frame_vector);
            byte[] d;

            if(snd != null){
                d = new byte[snd.length*2];
                for(int i = 0; i < snd.length;i++){
                    TConversionTool.intToBytes16(snd[i], d, i*2, false);
                }
                return d;
            }
        }
        return null;
    }

    /**
     * Метод инициализации декодера SPEEX
     */
    public void init(){
        // Allocates a handle only when none is held.
        if(inited == false && isLibLoaded == true){
            hnd = speex_init();
            inited = true;
        }
    }

    /**
     * Метод деинициализации декодера SPEEX
     */
    public void deInit(){
        // Guarded by inited, so an explicit call followed by finalize frees the handle once.
        if(inited == true && isLibLoaded == true){
            speex_deinit(hnd);
            inited = false;
        }
    }

    @Override
    protected void finalize() throws Throwable{
        super.finalize();
        deInit();
    }
}
