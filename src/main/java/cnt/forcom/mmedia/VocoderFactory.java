/*
 * Maps codec names and numeric ids to decoder and encoder implementations. getAvailebleCodecs
 * probes codecs by building a decoder and an encoder for each and caches the names of those that
 * construct without an Error. getCodecId turns a name or an implementation object into an id, and
 * newDecoder/newEncoder build fresh instances from that id. The cached list lives in a static
 * field shared with subclasses such as VocoderFactoryHAM, so whichever getAvailebleCodecs call
 * runs first decides the list for every factory.
 */
package cnt.forcom.mmedia;

import cnt.forcom.mmedia.decoders.ALAWDecoder_impl;
import cnt.forcom.mmedia.decoders.DMRDecoder_impl;
import cnt.forcom.mmedia.decoders.DPMRDecoder_impl;
import cnt.forcom.mmedia.decoders.Decoder;
import cnt.forcom.mmedia.decoders.GSMDecoder_impl;
import cnt.forcom.mmedia.decoders.GSMHAMDecoder_impl;
import cnt.forcom.mmedia.decoders.IMBEDecoder_impl;
import cnt.forcom.mmedia.decoders.RAWDecoder_impl;
import cnt.forcom.mmedia.decoders.SpeexDecoder_impl;
import cnt.forcom.mmedia.decoders.ULAWDecoder_impl;
import cnt.forcom.mmedia.decoders.ULAWHAMDecoder_impl;
import cnt.forcom.mmedia.encoders.ALAWEncoder_impl;
import cnt.forcom.mmedia.encoders.DMREncoder_impl;
import cnt.forcom.mmedia.encoders.DPMREncoder_impl;
import cnt.forcom.mmedia.encoders.Encoder;
import cnt.forcom.mmedia.encoders.GSMEncoder_impl;
import cnt.forcom.mmedia.encoders.GSMHAMEncoder_impl;
import cnt.forcom.mmedia.encoders.IMBEEncoder_impl;
import cnt.forcom.mmedia.encoders.RAWEncoder_impl;
import cnt.forcom.mmedia.encoders.SpeexEncoder_impl;
import cnt.forcom.mmedia.encoders.ULAWEncoder_impl;
import cnt.forcom.mmedia.encoders.ULAWHAMEncoder_impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VocoderFactory {

    /**
     * Being protected, it can be called only from this package or from subclasses.
     */
    protected VocoderFactory() {
    }

    /**
     * Null until the first getAvailebleCodecs call; afterwards the same ArrayList is returned each
     * time, not a copy.
     */
    protected static Collection<String> codecList = null;

    /**
     * Numeric ids accepted by newDecoder/newEncoder and returned by getCodecId. RAW has no name
     * constant; its name is the literal "RAW" in getCodecId.
     */
    public static final int CODEC_RAW = -1;

    public static final int CODEC_GSM = 1;

    public static final int CODEC_G711U = 5;

    public static final int CODEC_G711A = 6;

    public static final int CODEC_SPEEX = 7;

    public static final int CODEC_IMBE = 85;

    public static final int CODEC_DPMR = 86;

    public static final int CODEC_DMR = 87;

    public static final int CODEC_GSM_HAM = 2;

    public static final int CODEC_G711U_HAM = 10;

    /**
     * Names put in the codec list and matched exactly by getCodecId(String).
     */
    public static final String CODEC_GSM_STR = "GSM";

    public static final String CODEC_G711U_STR = "G.711 (uLaw)";

    public static final String CODEC_G711A_STR = "G.711 (aLaw)";

    public static final String CODEC_SPEEX_STR = "Speex";

    public static final String CODEC_IMBE_STR = "IMBE";

    public final static String CODEC_DPMR_STR = "DPMR";

    public final static String CODEC_DMR_STR = "DMR";

    public static final String CODEC_GSM_HAM_STR = "GSM HAM";

    public static final String CODEC_G711U_HAM_STR = "G.711 HAM";

    /**
     * Probes in a fixed order: G.711 uLaw, GSM, IMBE, Speex, G.711 HAM, GSM HAM, DPMR, DMR. G.711
     * aLaw and RAW are never probed, so they never appear in the list, although getCodecId and
     * newDecoder/newEncoder accept them.
     */
    public Collection<String> getAvailebleCodecs() {
        if (codecList != null) {
            return codecList;
        }

        codecList = new ArrayList<>();

        // Reused for each probe. An Error from either constructor resets both to null, so a codec
        // is listed only if both halves construct, and an earlier probe's objects never count for
        // a later one.
        Decoder decoder;
        Encoder coder;

        try {
            decoder = new ULAWDecoder_impl();
            coder = new ULAWEncoder_impl();

        } catch (Error err) {
            decoder = null;
            coder = null;
        }

        if ((decoder != null) && (coder != null)) {
            codecList.add(CODEC_G711U_STR);
        }

        try {
            decoder = new GSMDecoder_impl();
            coder = new GSMEncoder_impl();

        } catch (Error err) {
            decoder = null;
            coder = null;
        }

        if ((decoder != null) && (coder != null)) {
            codecList.add(CODEC_GSM_STR);
        }

        try {
            decoder = new IMBEDecoder_impl();
            coder = new IMBEEncoder_impl();

        } catch (Error err) {
            decoder = null;
            coder = null;
        }

        if ((decoder != null) && (coder != null)) {
            codecList.add(CODEC_IMBE_STR);
        }
        try {
            decoder = new SpeexDecoder_impl();
            coder = new SpeexEncoder_impl();
        } catch (Error err) {
            decoder = null;
            coder = null;
        }
        if ((decoder != null) && (coder != null)) {
            codecList.add(CODEC_SPEEX_STR);
        }

        try {
            decoder = new ULAWHAMDecoder_impl();
            coder = new ULAWHAMEncoder_impl();
        } catch (Error err) {
            decoder = null;
            coder = null;
        }

        if ((decoder != null) && (coder != null)) {
            codecList.add(CODEC_G711U_HAM_STR);
        }
        try {
            decoder = new GSMHAMDecoder_impl();
            coder = new GSMHAMEncoder_impl();
        } catch (Error err) {
            decoder = null;
            coder = null;
        }
        if ((decoder != null) && (coder != null)) {
            codecList.add(CODEC_GSM_HAM_STR);
        }
        
        try {
            decoder = new DPMRDecoder_impl();
            coder = new DPMREncoder_impl();
        } catch (Error err) {
            decoder = null;
            coder = null;
        } catch (IOException ex) {
            decoder = null;
            coder = null;
        }
        if ((decoder != null) && (coder != null)) {
            codecList.add(CODEC_DPMR_STR);
        }

        try {
            decoder = new DMRDecoder_impl();
            coder = new DMREncoder_impl();
        } catch (Error err) {
            decoder = null;
            coder = null;
        }
        if ((decoder != null) && (coder != null)) {
            codecList.add(CODEC_DMR_STR);
        }
        return codecList;
    }

    /**
     * Matching is an exact, case-sensitive comparison against the name constants. An unknown name
     * gives 0, which no codec uses, and newDecoder/newEncoder then fall back to G.711 uLaw.
     * Example: "GSM" gives 1, while "gsm" gives 0.
     */
    public final int getCodecId(String codec) {
        if (CODEC_G711U_STR.contentEquals(codec)) {
            return CODEC_G711U;
        }

        if (CODEC_G711A_STR.contentEquals(codec)) {
            return CODEC_G711A;
        }

        if (CODEC_SPEEX_STR.contentEquals(codec)) {
            return CODEC_SPEEX;
        }

        if (CODEC_GSM_STR.contentEquals(codec)) {
            return CODEC_GSM;
        }

        if (CODEC_IMBE_STR.contentEquals(codec)) {
            return CODEC_IMBE;
        }
        if (CODEC_DPMR_STR.contentEquals(codec)) {
            return CODEC_DPMR;
        }
        if (CODEC_DMR_STR.contentEquals(codec)) {
            return CODEC_DMR;
        }
        
        if ("RAW".contentEquals(codec)) {
            return CODEC_RAW;
        }

        if (CODEC_G711U_HAM_STR.contentEquals(codec)) {
            return CODEC_G711U_HAM;
        }

        if (CODEC_GSM_HAM_STR.contentEquals(codec)) {
            return CODEC_GSM_HAM;
        }

        return 0;
    }

    /**
     * Identifies the codec of a decoder or encoder instance by its class. Null or any other object
     * yields Integer.MAX_VALUE, unlike the name lookup, which returns 0 for an unknown name.
     */
    public int getCodecId(Object o) {
        if (o == null) {
            return Integer.MAX_VALUE;
        }

        if ((o instanceof GSMDecoder_impl) || (o instanceof GSMEncoder_impl)) {
            return CODEC_GSM;
        }

        if ((o instanceof IMBEDecoder_impl) || (o instanceof IMBEEncoder_impl)) {
            return CODEC_IMBE;
        }
        if ((o instanceof DPMRDecoder_impl) || (o instanceof DPMREncoder_impl)) {
            return CODEC_DPMR;
        }
        if ((o instanceof DMRDecoder_impl) || (o instanceof DMREncoder_impl)) {
            return CODEC_DMR;
        }
        if ((o instanceof RAWDecoder_impl) || (o instanceof RAWEncoder_impl)) {
            return CODEC_RAW;
        }
        if ((o instanceof ULAWDecoder_impl) || (o instanceof ULAWEncoder_impl)) {
            return CODEC_G711U;
        }

        if ((o instanceof ALAWDecoder_impl) || (o instanceof ALAWEncoder_impl)) {
            return CODEC_G711A;
        }

        if ((o instanceof SpeexDecoder_impl) || (o instanceof SpeexEncoder_impl)) {
            return CODEC_SPEEX;
        }

        if ((o instanceof ULAWHAMDecoder_impl) || (o instanceof ULAWHAMEncoder_impl)) {
            return CODEC_G711U_HAM;
        }

        if ((o instanceof GSMHAMDecoder_impl) || (o instanceof GSMHAMEncoder_impl)) {
            return CODEC_GSM_HAM;
        }

        return Integer.MAX_VALUE;
    }

    /**
     * Builds a new decoder on each call. An id with no case, such as 0 from an unknown name,
     * yields a G.711 uLaw decoder. An IOException from a constructor is logged and null is
     * returned instead.
     */
    public Decoder newDecoder(int decId) {
        try {
            switch (decId) {
                case CODEC_G711U:
                    return new ULAWDecoder_impl();
                case CODEC_G711A:
                    return new ALAWDecoder_impl();

                case CODEC_SPEEX:
                    return new SpeexDecoder_impl();

                case CODEC_GSM:
                    return new GSMDecoder_impl();

                case CODEC_IMBE:
                    return new IMBEDecoder_impl();
                case CODEC_DPMR:
                    return new DPMRDecoder_impl();
                case CODEC_DMR:
                    return new DMRDecoder_impl();

                case CODEC_RAW:
                    return new RAWDecoder_impl();

                case CODEC_G711U_HAM:
                    return new ULAWHAMDecoder_impl();
                case CODEC_GSM_HAM:
                    return new GSMHAMDecoder_impl();
            }
            return new ULAWDecoder_impl();
        } catch (IOException ex) {
            Logger.getLogger(VocoderFactory.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * Mirrors newDecoder: the same ids, the same uLaw fallback, and null after a logged
     * IOException.
     */
    public Encoder newEncoder(int encId) {
        try {
            switch (encId) {
                case CODEC_G711U:
                    return new ULAWEncoder_impl();
                case CODEC_G711A:
                    return new ALAWEncoder_impl();
                case CODEC_SPEEX:
                    return new SpeexEncoder_impl();
                case CODEC_GSM:
                    return new GSMEncoder_impl();
                case CODEC_IMBE:
                    return new IMBEEncoder_impl();
                case CODEC_DPMR:
                    return new DPMREncoder_impl();
                case CODEC_DMR:
                    return new DMREncoder_impl();
                case CODEC_RAW:
                    return new RAWEncoder_impl();
                case CODEC_G711U_HAM:
                    return new ULAWHAMEncoder_impl();
                case CODEC_GSM_HAM:
                    return new GSMHAMEncoder_impl();
            }
            return new ULAWEncoder_impl();
        } catch (IOException ex) {
            Logger.getLogger(VocoderFactory.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

}
