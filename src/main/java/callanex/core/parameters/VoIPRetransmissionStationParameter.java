/*
 * Holds an on/off switch for VoIP retransmission. Its labels, name and help text come from the
 * language resource bundle, read when the class loads and on each getName or commentItPlease call.
 * Value handling is inherited from AbstractStationParameter, since getValue is not overridden.
 */
package callanex.core.parameters;

import java.util.ResourceBundle;

import callanex.Language;

/**
 * Параметр, определяющий вкл/выкл ретрансляцию VoIP.
 */
public class VoIPRetransmissionStationParameter extends AbstractStationParameter {
    /**
     * Declared before the static block so it is assigned first; the block reads it.
     */
    private static final ResourceBundle strings = Language.getResourceBundle();

    protected static int _id = 1;

    public static final String[] suggest = new String[2];
    static {
        // ResourceBundle.getString throws MissingResourceException for an absent key, which would
        // fail class initialization. Index 0 is off and index 1 is on.
        suggest[0] = strings.getString("off");
        suggest[1] = strings.getString("on");
    }

    public VoIPRetransmissionStationParameter() {
        super(""+_id++);
    }

    @Override
    public String getName() {
        return strings.getString("voipRetr");
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
        if(o instanceof VoIPRetransmissionStationParameter)
            return strings.getString("voipRetrHelp");
        return "Упс :)";
    }
}
