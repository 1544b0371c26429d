/*
 * Buffers raw speech in an in-process pipe and hands it to a DPMR_Dongle in 1280-byte blocks. It
 * queues the byte arrays the dongle returns directly or later yields through poll_encoded_data.
 * Both encode methods share the pipe and the queue, so leftovers and undelivered items from one
 * call surface in the next, whichever form is called. The buffer form delivers queued items into
 * 40-byte slots and may leave some queued. The array form drains the whole queue into one
 * concatenated array.
 */
package cnt.forcom.mmedia.encoders;

import cnt.forcom.mmedia.hardware.DPMR_Dongle;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DPMREncoder_impl implements Encoder{
    private final DPMR_Dongle dongle;
    private final PipedOutputStream paos = new PipedOutputStream();
    /**
     * Leftover bytes short of one block stay in the pipe until a later call. The pipe holds such a
     * leftover plus a new block of up to 1280 bytes, since a write to a full pipe would wait for
     * this same thread.
     */
    private final PipedInputStream pais = new PipedInputStream(paos, 2 * 40*32);
    /**
     * FIFO of encoded items waiting to be delivered. Items are removed from index 0, so output
     * keeps the order in which they were added.
     */
    final ArrayList<byte[]> encoded = new ArrayList<>(10);

    public DPMREncoder_impl() throws IOException {
        // Any IOException from getDongle reaches the caller, so no instance exists without a
        // dongle.
        dongle = DPMR_Dongle.getDongle("COM6");
    }

    @Override
    public int encode(byte[] speech, int inOff, int inLen, byte[] chan_d, int outOff) {
        try {
            
            paos.write(speech, inOff, inLen - inOff);
            
            // With fewer than 1280 bytes buffered, nothing is encoded or delivered, even if items
            // remain queued from earlier calls.
            if(pais.available() < 40*32)
                return 0;

            byte[] sp = new byte[40*32];
            while (pais.available() >= sp.length){                
                pais.read(sp);
                byte[] enc = dongle.encode_80ms_chunk(sp, 0);
                if(enc!=null) 
                    encoded.add(enc);
            }

            byte[] enc;
            // Collects every further result the dongle reports until poll_encoded_data returns
            // null.
            while((enc = dongle.poll_encoded_data()) != null){
                encoded.add(enc);
            }
            byte[] item;
            int out_array_idx = 0;
            while(!encoded.isEmpty()){
                // Each queued item takes a 40-byte slot; items that do not fit stay queued for the
                // next call.
                if(out_array_idx+outOff+encoded.get(0).length>chan_d.length)
                    break;
                item=encoded.remove(0);
                System.arraycopy(item, 0, chan_d, out_array_idx+outOff, item.length);
                out_array_idx += 40;
            }
            // Returns 40 times the number of items copied, whatever each item's real length. For
            // example, three items give 120.
            return out_array_idx;
            
        } catch (IOException ex) {
            // On a pipe error the exception is logged and the call reports 0 bytes.
            Logger.getLogger(DPMREncoder_impl.class.getName()).log(Level.SEVERE, null, ex);
        }
        return 0;
    }

    @Override
    public byte[] encode(byte[] speech, int off, int len) {
        
        try {
            
            paos.write(speech, off, len - off);
            
            
            // Returns null, not an empty array, when less than one block is buffered.
            if(pais.available() < 40*32)
                return null;
            
            int nof_encoded_bytes = 0;
            byte[] sp = new byte[40*32];
            while (pais.available() >= sp.length){                
                pais.read(sp);
                byte[] enc = dongle.encode_80ms_chunk(sp, 0);
                if(enc!=null) {
                    encoded.add(enc);
                    nof_encoded_bytes += enc.length;
                }
            }

            byte[] enc;
            while((enc = dongle.poll_encoded_data()) != null){
                encoded.add(enc);
                nof_encoded_bytes += enc.length;
            }

            // Sized to the bytes added in this call only, while the loop below copies the whole
            // queue.
            byte[] out_array = new byte[nof_encoded_bytes];
            
            int out_array_idx = 0;
            // Concatenates every queued item in order, including ones left by the buffer form,
            // then clears the queue.
            for (byte[] item : encoded) {
                System.arraycopy(item, 0, out_array, out_array_idx, item.length);
                out_array_idx += item.length;
            }
            encoded.clear();
            
            return out_array;
            
        } catch (IOException ex) {
            Logger.getLogger(DPMREncoder_impl.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        return null;
    }

}
