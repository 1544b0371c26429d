/*
 * Subnet mask parameter edited as free text in the shared text field. Its name, help text and
 * error text are looked up by key in the language resource bundle. setValue stores whatever text
 * it receives and mirrors it into the field once the field exists, and XML reading and writing use
 * the same plain text. The class offers no suggestion list and no converted value.
 */
package callanex.core.parameters;

import java.util.ResourceBundle;
import java.util.Set;

import callanex.Language;
import callanex.core.StationParameter;

public class MaskDR1000StationParameter extends JTextFieldStationParameter {
    /**
     * Loaded once when the class initialises, so every instance shares the bundle chosen at that
     * moment.
     */
    private static final ResourceBundle strings = Language.getResourceBundle();
    protected static int _id = 1;
    /**
     * Copied from the static _id when an instance is created, so changing _id later does not alter
     * ids already assigned.
     */
    private final String id = "" + _id;
    private String v = "255.255.255.0";

    @Override
    public String getName() {
        return strings.getString("subnetMask"); 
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
        // No format check happens here: any text, including an empty string, replaces the stored
        // mask.
        this.v = v;
        if(jTextField != null)
            jTextField.setText(v);

    }

    @Override
    public Object getValue() {
        // Not implemented
        return null;
    }

    /**
     * Returning null makes getGUIComponent skip the suggestion mouse listener, so the field works
     * purely by typing.
     */
    @Override
    public String[] getSuggest() {
        // Not implemented
        return null;
    }

    @Override
    public boolean isSuggestEditable() {
        return true;
    }

    @Override
    public void attach(Set<StationParameter> attach) {
        // Not implemented
    }

    @Override
    public boolean isItMayBeAttached(StationParameter sp) {
        // Not implemented
        return false;
    }

    @Override
    public String commentItPlease(Object o) {
        // An IllegalArgumentException argument selects the bundle's error text instead of the help
        // text.
        if(o instanceof MaskDR1000StationParameter) {
            return strings.getString("subnetMaskHelp");
        } else if(o instanceof IllegalArgumentException) {
            return strings.getString("subnetMaskError");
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
        setValue(v, true);
    }

}
