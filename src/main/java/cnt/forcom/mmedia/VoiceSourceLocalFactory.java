/*
 * Hands out one shared local microphone source, created and started on the first request. The
 * device name is ignored: every later call, with any name, returns that same instance.
 */
package cnt.forcom.mmedia;

import cnt.forcom.mmedia.local.VoiceSourceLocalMic;

/**
 * Вспомогательный класс для создания источников аудио информации
 */
public class VoiceSourceLocalFactory implements VoiceSourceFactory {

    /**
     * Static, so the single microphone is shared by all factory instances.
     */
    private static VoiceSourceLocalMic source = null;
    
    protected VoiceSourceLocalFactory(){
    }

    @Override
    public VoiceSource getSource(String dev_name) {
        // startSource runs only once, when the instance is first created.
        if(source != null){
            return source;
        }
        source = new VoiceSourceLocalMic();
        source.startSource();
        return source;
    }

    @Override
    public VoiceSource getSource() {
        return getSource(null);
    }

}
