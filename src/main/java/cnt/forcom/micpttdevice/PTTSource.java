package cnt.forcom.micpttdevice;

/**
 * A push-to-talk button that reports its presses and releases to its listeners.
 */
public interface PTTSource {

    public interface PTTSourceListener {

        public void pressed();

        public void released();
    }

    public void addPTTSourceListener(PTTSourceListener l);

    public void removePTTSourceListener(PTTSourceListener l);

    public void setPttLED(boolean state);

    public void close();
}
