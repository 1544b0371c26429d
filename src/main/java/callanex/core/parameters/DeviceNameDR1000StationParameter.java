/*
 * Holds the device name as free text of at most 16 characters, starting as "DR-25", and copies it
 * into the inherited text field once that field exists. The field label and help texts come from
 * the resource bundle. The ID comes from a post-incremented static counter. XML export returns the
 * stored text, and import goes through the same length check as edits.
 */
package callanex.core.parameters;

import java.util.ResourceBundle;
import java.util.Set;

import callanex.Language;
import callanex.core.StationParameter;

public class DeviceNameDR1000StationParameter extends JTextFieldStationParameter {
    
    /**
     * Read once at class initialization and shared by all instances for labels and help texts.
     */
    private final static ResourceBundle strings = Language.getResourceBundle();
    protected static int _id = 1;
    private final String id = "" + _id++;
    private String v = "DR-25";
    
    @Override
    public String getName() {
        return strings.getString("devName");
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
        // A 17-char name throws before anything is assigned, so the old name and the text field
        // stay as they were.
        if (v.length() > 16) {
            throw new IllegalArgumentException("Incorrect length.");
        }
        this.v = v;
        // Skipped while no text field has been set, so values can be assigned before any editor
        // exists.
        if (jTextField != null) {
            jTextField.setText(v);
        }
    }
    
    @Override
    public Object getValue() {
        // The name is read through toString and getXmlValue instead.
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
     * Does nothing, and isItMayBeAttached returns false, so this parameter takes no part in
     * linking with others.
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
        if (o instanceof DeviceNameDR1000StationParameter) {
            // The exception thrown by setValue gets the localized length error; any other argument
            // gets the fallback.
            return strings.getString("devNameHelp");
        } else if (o instanceof IllegalArgumentException) {
            return strings.getString("devNameError");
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
        // noAttach is ignored here, so XML input also gets the 16-char limit.
        setValue(v, true);
    }
}
