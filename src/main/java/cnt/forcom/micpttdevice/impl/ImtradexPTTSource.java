package cnt.forcom.micpttdevice.impl;

/**
 * Imtradex push-to-talk device. Its protocol is not known to this project either, so, like
 * KD01MPTTSource, it is only the smallest class that PTTSourceFactory needs: no such device is
 * ever detected and it reports nothing.
 */
public class ImtradexPTTSource extends KD01MPTTSource {
}
