/*
 * Offers a channel's retransmission mode as one of three localized labels, off, on and auto. The
 * labels are fetched from the application resource bundle once, while the class initializes, and
 * stay fixed for the life of the class. Value handling is inherited, and the ID comes from a
 * static counter.
 */
package callanex.core.parameters;

import java.util.ResourceBundle;
import java.util.Set;

import callanex.Language;
import callanex.core.StationParameter;

public class ChannelRepeaterModeDR1000StationParameter extends AbstractStationParameter {

    /**
     * Static initializers run in textual order, so this field must stay above the static block
     * that reads it; declared after that block, it would still be null there.
     */
    private final static ResourceBundle strings = Language.getResourceBundle();

    protected static int _id = 1;

    public ChannelRepeaterModeDR1000StationParameter() {
        super("" + _id++);
    }
    public static final String[] suggest;
    static {
        // The index order off, on, auto is the order the choices are offered in.
        suggest = new String[3];
        suggest[0] = strings.getString("off");
        suggest[1] = strings.getString("on");
        suggest[2] = strings.getString("auto");
    }

    @Override
    public String getName() {
        return strings.getString("retransmission");
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public void attach(Set<StationParameter> attach) {
        // Adds nothing to the inherited attach; linking behaves exactly as in the parent.
        super.attach(attach);
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof ChannelRepeaterModeDR1000StationParameter) {
            return strings.getString("retransmissionHelp");
        } else {
            return "Упс :)";
        }
    }
}
