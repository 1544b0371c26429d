/*
 * Contract for a voice source that starts and stops and lets framers attach and detach. Each
 * framer exposes a PipedOutputStream.
 */
package cnt.forcom.mmedia;

import java.io.PipedOutputStream;

public interface VoiceSource {
    public interface VoiceFramer{
        public PipedOutputStream getOutStream();
    }
    public void connectFramer(VoiceFramer f);
    public void disconnectFramer(VoiceFramer f);
    public void startSource();
    public void stopSource();
}
