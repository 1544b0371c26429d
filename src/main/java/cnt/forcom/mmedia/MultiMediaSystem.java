package cnt.forcom.mmedia;

/**
 * Класс хранит в себе ссылки на фабрику вокодеров, VoiceSourceFactory и VoiceSinkFactory для последующего их
 * использования в приложении.
 */
public class MultiMediaSystem {

    /**
     * Only the vocoder factory can be replaced, for example with VocoderFactoryHAM. The sink and
     * source factories stay fixed for the whole application.
     */
    private static VocoderFactory vocFactory = new VocoderFactory();
    private static final VoiceSinkFactory vSinkFactory = new VoiceSinkLocalFactory();
    private static final VoiceSourceFactory vSourceFactory = new VoiceSourceLocalFactory();

    public static void setVocoderFactory(VocoderFactory factory) {
        vocFactory = factory;
    }

    public static VocoderFactory getVocoderFactory() {
        return vocFactory;
    }

    public static VoiceSinkFactory getVoiceSinkFactory() {
        return vSinkFactory;
    }

    public static VoiceSourceFactory getVoiceSourceFactory() {
        return vSourceFactory;
    }

}
