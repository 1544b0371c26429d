/*
 * Creates and starts a local speaker sink for a device name. A name containing "Left" or "Right"
 * gives a stereo sink on that channel, with the word removed from the name. On IOException the
 * error is logged and null is returned, so callers must check the result.
 */
package cnt.forcom.mmedia;

import cnt.forcom.mmedia.local.VoiceSinkLocalSpeaker;
import cnt.forcom.mmedia.local.VoiceSinkLocalStereoSpeaker;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Вспомогательный класс для создания приёмников аудио информации.
 */
public class VoiceSinkLocalFactory implements VoiceSinkFactory {

    /**
     * Protected, so only subclasses or same-package code can create the factory.
     */
    protected VoiceSinkLocalFactory(){
    }

    @Override
    public VoiceSink getSink(String device_name) {
        try {
            VoiceSinkLocalSpeaker sink;
            String dev_num_s;
            // "Left" is tested first, so a name containing both words picks the left channel. For
            // example, "2Left" becomes device "2". A null name throws NullPointerException, which
            // is not caught.
            if(device_name.contains("Left")){
                dev_num_s = device_name.replaceAll("Left", "");
                sink = new VoiceSinkLocalStereoSpeaker(dev_num_s, true);
                
            } else if(device_name.contains("Right")){
                dev_num_s = device_name.replaceAll("Right", "");
                sink = new VoiceSinkLocalStereoSpeaker(dev_num_s, false);
            } else {
                sink = new VoiceSinkLocalSpeaker(device_name);
            }
            // The sink is started before it is returned, so callers receive it already running.
            sink.start();
            return sink;
        } catch (IOException ex) {
            Logger.getLogger(VoiceSinkLocalSpeaker.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }



}
