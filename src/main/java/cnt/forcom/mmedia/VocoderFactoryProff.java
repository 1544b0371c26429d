/*
 * Builds, on the first call only, the list of codec names whose decoder and encoder can both be
 * constructed. It probes G.711 uLaw, GSM, IMBE and Speex in that order. The list is cached in the
 * inherited codecList field, so every later call returns the same collection without probing
 * again.
 */
package cnt.forcom.mmedia;

import cnt.forcom.mmedia.decoders.GSMDecoder_impl;
import cnt.forcom.mmedia.decoders.IMBEDecoder_impl;
import cnt.forcom.mmedia.decoders.SpeexDecoder_impl;
import cnt.forcom.mmedia.decoders.ULAWDecoder_impl;
import cnt.forcom.mmedia.encoders.GSMEncoder_impl;
import cnt.forcom.mmedia.encoders.IMBEEncoder_impl;
import cnt.forcom.mmedia.encoders.SpeexEncoder_impl;
import cnt.forcom.mmedia.encoders.ULAWEncoder_impl;

import java.util.ArrayList;
import java.util.Collection;

public class VocoderFactoryProff extends VocoderFactory{

    @Override
    public Collection<String> getAvailebleCodecs(){

        Object decoder = null;
        Object encoder = null;

        // Once built, the list is never rebuilt, even if a library would load on a later attempt.
        if(codecList != null){
            return codecList;
        }

        codecList = new ArrayList<String>();

        // a codec is listed only if both its native-backed decoder and encoder can be created
        try{
            decoder = new ULAWDecoder_impl();
            encoder = new ULAWEncoder_impl();
        } catch(Error e){
            // A constructor that throws leaves the variables unassigned, so they would still hold
            // the previous codec's objects; resetting them stops a failed codec being listed
            // because an earlier one succeeded.
            decoder = null;
            encoder = null;
        }
        if(decoder != null && encoder != null){
            codecList.add("G.711 (uLaw)");
        }

        try{
            decoder = new GSMDecoder_impl();
            encoder = new GSMEncoder_impl();
        } catch(Error e){
            decoder = null;
            encoder = null;
        }
        if(decoder != null && encoder != null){
            codecList.add("GSM");
        }
        
        // IMBE and Speex rethrow UnsatisfiedLinkError from their static initializers. That
        // surfaces here as ExceptionInInitializerError, or as NoClassDefFoundError on a later
        // attempt, and both are caught as Error.
        try{
            decoder = new IMBEDecoder_impl();
            encoder = new IMBEEncoder_impl();
        } catch(Error e){
            decoder = null;
            encoder = null;
        }
        if(decoder != null && encoder != null){
            codecList.add("IMBE");
        }

        try{
            decoder = new SpeexDecoder_impl();
            encoder = new SpeexEncoder_impl();
        } catch(Error e){
            decoder = null;
            encoder = null;
        }
        if(decoder != null && encoder != null){
            codecList.add("Speex");
        }

        return codecList;
    }
}
