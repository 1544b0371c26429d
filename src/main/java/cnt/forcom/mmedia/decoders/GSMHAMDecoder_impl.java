/*
 * Same as the plain GSM decoder, except that each byte from off to len-1 is first XORed with 0xAA.
 * 320 bytes of 16-bit PCM are produced for each whole 33-byte frame.
 */
package cnt.forcom.mmedia.decoders;

import org.tritonus.lowlevel.gsm.GSMDecoder;
import org.tritonus.lowlevel.gsm.InvalidGSMFrameException;

public class GSMHAMDecoder_impl implements Decoder {

    private final GSMDecoder decoder;

    public GSMHAMDecoder_impl(){
        decoder = new GSMDecoder();
    }

    @Override
    public byte[] decode(byte[] data, int off, int len) {
        try {
        // The XOR is done in place, so the caller's array stays modified even when null is
        // returned, and the dump shows the modified bytes.
        for(int i = off; i < len; i++){
            data[i] ^= 0xAA;
        }

        int s_len = 0;
        s_len += (len-off)/33*320;

        byte sound[] = new byte[s_len];
            // The first frame whose top nibble is not 0xD discards the whole block.
            for(int j = 0;j < (len-off)/33; j++){
                if((data[j*33+off]&0xF0) != 0xD0){
                    return null;
                }

                decoder.decode(data, j*33+off, sound, j*320, false);
            }
        return sound;

        } catch (InvalidGSMFrameException e){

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
