package cnt.forcom.micpttdevice.impl;

import cnt.forcom.micpttdevice.PTTSource;

/**
 * Imtradex push-to-talk device. Its protocol is not known to this project, so no such device is ever
 * detected: this is only the smallest class that PTTSourceFactory needs, and it reports nothing.
 */
public class ImtradexPTTSource implements PTTSource {

    public static String[] getAvailablePTTSources() {
        return new String[0];
    }

    @Override
    public void addPTTSourceListener(PTTSourceListener l) {
    }

    @Override
    public void removePTTSourceListener(PTTSourceListener l) {
    }

    @Override
    public void setPttLED(boolean state) {
    }

    @Override
    public void close() {
    }
}
