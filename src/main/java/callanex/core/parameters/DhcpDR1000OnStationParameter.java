/*
 * DHCP on/off switch whose off and on labels are read from the resource bundle when the class
 * initializes. getValue is true only when the stored text exactly matches the localized on label.
 * The constructor uses the counter without advancing it, so each instance gets the counter's
 * current value as its ID, "1" while the counter is unchanged.
 */
package callanex.core.parameters;

import java.util.ResourceBundle;

import callanex.Language;

public class DhcpDR1000OnStationParameter extends AbstractStationParameter {

    private final static ResourceBundle strings = Language.getResourceBundle();
    protected static int _id = 1;

    public DhcpDR1000OnStationParameter() {
        super("" + _id);
    }
    public static final String[] suggest;
    static {
        // Index 1 must hold the on label, because getValue compares against suggest[1].
        suggest = new String[2];
        suggest[0] = strings.getString("off");
        suggest[1] = strings.getString("on");
    }

    @Override
    public String getName() {
        return "DHCP";
    }

    @Override
    public Object getValue() {
        if (v == null) {
            // Unset counts as off.
            return false;
        }
        return suggest[1].contentEquals(v);
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof DhcpDR1000OnStationParameter) {
            return strings.getString("dhcpHelp");
        } else {
            return "Упс :)";
        }
    }
}
