/*
 * Contract for obtaining a voice sink from a string argument.
 */
package cnt.forcom.mmedia;

public interface VoiceSinkFactory {
    public VoiceSink getSink(String arg);
}
