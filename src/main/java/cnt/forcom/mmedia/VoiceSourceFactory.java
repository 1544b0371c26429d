/*
 * Contract for obtaining a voice source, by device name or by default.
 */
package cnt.forcom.mmedia;

public interface VoiceSourceFactory {
    public VoiceSource getSource(String dev);
    public VoiceSource getSource();
}
