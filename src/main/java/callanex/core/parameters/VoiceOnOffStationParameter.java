/*
 * Holds the on/off setting for voice announcements. getValue is true only when the stored text
 * equals the last suggestion, "Вкл"; a null or any other text gives false.
 */
package callanex.core.parameters;

public class VoiceOnOffStationParameter extends AbstractStationParameter {

    protected static int _id = 1;

    /**
     * getValue compares against the last entry, so "Вкл" must stay at the end.
     */
    public static final String[] suggest = {
        "Выкл",
        "Вкл"
    };
    public VoiceOnOffStationParameter() {
        super(""+_id++);
    }

    @Override
    public String getName() {
        return "Голос";
    }

    @Override
    public Object getValue() {
        return (v==null) ? false : suggest[suggest.length-1].contentEquals(v);
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
        if(o instanceof VoiceOnOffStationParameter)
            return "Голосовые оповещения";
        return "Упс :)";
    }

}
