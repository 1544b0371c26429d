package callanex.core.parameters;

import java.util.ResourceBundle;
import java.util.Set;

import callanex.Language;
import callanex.core.StationParameter;

public class IpAddrDR1000StationParameter extends JTextFieldStationParameter {

    /**
     * Read once at class initialization for the label and help texts.
     */
    private final static ResourceBundle strings = Language.getResourceBundle();
    protected static int _id = 1;
    /**
     * The counter is read but not incremented, so instances share its current value, "1" while the
     * counter is unchanged.
     */
    private final String id = "" + _id;
    private String v = "10.100.100.100";

    @Override
    public String getName() {
        return strings.getString("ipAddr");
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String toString() {
        return v;
    }

    @Override
    public void setValue(String v) throws IllegalArgumentException {
        setValue(v, false);
    }

    @Override
    public void setValue(String v, boolean noAttach) throws IllegalArgumentException {
        // Stores the text as given, with no format or length check.
        this.v = v;
        // Skipped while no text field has been set, so values can be assigned before any editor
        // exists.
        if (jTextField != null) {
            jTextField.setText(v);
        }
    }

    @Override
    public Object getValue() {
        // The address is read through toString and getXmlValue instead.
        return null;
    }

    @Override
    public String[] getSuggest() {
        return null;
    }

    @Override
    public boolean isSuggestEditable() {
        return true;
    }

    /**
     * Does nothing, and isItMayBeAttached returns false, so this parameter is never linked with
     * others.
     */
    @Override
    public void attach(Set<StationParameter> attach) {
    }

    @Override
    public boolean isItMayBeAttached(StationParameter sp) {
        return false;
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof IpAddrDR1000StationParameter) {
            return strings.getString("ipAddrHelp");
        } else if (o instanceof IllegalArgumentException) {
            return strings.getString("ipAddrError");
        } else {
            return "Упс :)";
        }
    }

    @Override
    public String getXmlValue() {
        return toString();
    }

    @Override
    public void parseXmlValue(String v) throws IllegalArgumentException {
        // Goes through setValue with noAttach true; the flag is ignored, so this just stores the
        // text.
        setValue(v, true);
    }
}
