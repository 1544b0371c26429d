/*
 * Decodes a byte stream through a hardware dongle. Input is pushed into an internal pipe that
 * carries leftover bytes across calls. Each full 40-byte chunk goes to the dongle, and then all
 * output the dongle has queued is drained. Every decoded piece is concatenated into one array.
 */
package cnt.forcom.mmedia.decoders;

import cnt.forcom.mmedia.hardware.DPMR_Dongle;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DPMRDecoder_impl implements Decoder{

    private final DPMR_Dongle dongle;
    private final PipedOutputStream paos = new PipedOutputStream();
    /**
     * 512-byte pipe buffer; fewer than 40 bytes left over stay in it until the next call.
     */
    private final PipedInputStream pais = new PipedInputStream(paos,512);
    
    public DPMRDecoder_impl() throws IOException{
        // The dongle is obtained by a fixed port name, and any IOException propagates to the
        // caller.
        dongle = DPMR_Dongle.getDongle("COM6");
    }

    @Override
    public byte[] decode(byte[] data, int off, int len) {
        try {
            // Here len is a byte count, not an end index.
            paos.write(data, off, len);
            byte ch[] = new byte[40];
            byte dec[];

            ArrayList<byte[]> decoded = new ArrayList<byte[]>(10);
            int nof_decoded_bytes = 0;
            int out_array_idx;

            // Example: 100 buffered bytes give two 40-byte chunks, and 20 bytes wait for more
            // input.
            while(pais.available() >= ch.length){
                pais.read(ch);
                dec = dongle.decode_80ms_chunk(ch, 0);
                if(dec != null){
                    decoded.add(dec);
                    nof_decoded_bytes+=dec.length;
                }
            }

            // Drains everything the dongle has queued, including output not tied to this call's
            // chunks, until it returns null.
            dec = dongle.poll_decoded_data();
            while(dec != null){
                decoded.add(dec);
                nof_decoded_bytes+=dec.length;
                dec = dongle.poll_decoded_data();
            }

            // May be zero-length when nothing was decoded; null is returned only after an
            // IOException.
            byte[] out_array = new byte[nof_decoded_bytes];
            out_array_idx = 0;
            for (byte[] item_arr : decoded) {
                System.arraycopy(item_arr,0,out_array,out_array_idx,item_arr.length);
                out_array_idx+=item_arr.length;
            }

            return out_array;
        } catch (IOException ex) {
            Logger.getLogger(DPMRDecoder_impl.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

}
