/*
 * Contract for a destination of voice bytes: write an array slice, pause, or close.
 */
package cnt.forcom.mmedia;

public interface VoiceSink {
    public int write(byte data[], int offs, int len);
    public void close();
    public void pause();
}
