/*
 * Decodes consecutive 33-byte GSM frames into 320 bytes of 16-bit little-endian PCM each. The
 * decoder instance is reused across calls. If any frame lacks the 0xD high nibble, the whole call
 * returns null. If the library rejects a frame, the bytes are dumped to stderr in hex and null is
 * returned.
 */
package cnt.forcom.mmedia.decoders;

import org.tritonus.lowlevel.gsm.GSMDecoder;
import org.tritonus.lowlevel.gsm.InvalidGSMFrameException;

public class GSMDecoder_impl implements Decoder {

    private final GSMDecoder decoder;

    public GSMDecoder_impl(){
        decoder = new GSMDecoder();
    }

    @Override
    public byte[] decode(byte[] data, int off, int len) {
        try {
        int s_len = 0;
        // Only whole frames count. For example, off 0 and len 70 give 2 frames, 640 bytes, and 4
        // ignored bytes.
        s_len += (len-off)/33*320;

        byte sound[] = new byte[s_len];
            for(int j = 0;j < (len-off)/33; j++){
                if((data[j*33+off]&0xF0) != 0xD0){
                    return null;
                }
                decoder.decode(data, j*33+off, sound, j*320, false);
            }
        return sound;

        } catch (InvalidGSMFrameException e){

            // The dump runs to the end of the array, not to len, with a header at each 33-byte
            // frame boundary.
            for(int i = off; i < data.length; i++){

                if(i%10 == 0){
                    System.err.println("");
                }else if((i-off)%33 == 0){
                    System.err.println("");
                    System.err.println("GSM frame: " + (i-off)/33);
                }

                int v = data[i] & 0xFF;
                System.err.print("0x" + Integer.toHexString(v) + ", ");
            }

            System.err.println("\n" + e.toString());
        }
        return null;
    }

}
