/*
 * Holds a password string of at most 16 characters for a station configuration, starting as
 * "admin", and copies each accepted value into the inherited text field when one exists. toString,
 * getXmlValue and parseXmlValue all work on that same string, while getValue and getSuggest return
 * null and attaching other parameters has no effect.
 */
package callanex.core.parameters;

import java.util.ResourceBundle;
import java.util.Set;

import callanex.Language;
import callanex.core.StationParameter;

public class UserPwdDR1000StationParameter extends JTextFieldStationParameter {

    private static final ResourceBundle strings = Language.getResourceBundle();

    /**
     * Counter shared by all instances of this class: each new object takes its current value as
     * its ID and then increments it, so the first gets "1" and the second "2".
     */
    protected static int _id = 1;
    private final String id = "" + _id++;
    private String v = "admin";
    
    @Override
    public String getName() {
        return strings.getString("pwd");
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
        // v must be non-null; a 16-character string is accepted, and a 17-character one throws
        // before anything is stored.
        if (v.length() > 16) {
            throw new IllegalArgumentException("Incorrect length.");
        }
        this.v = v;
        // The text field is inherited and may not exist yet, so it is updated only when present.
        if (jTextField != null) {
            jTextField.setText(v);
        }
    }

    @Override
    public Object getValue() {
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

    @Override
    public void attach(Set<StationParameter> attach) {
    }

    @Override
    public boolean isItMayBeAttached(StationParameter sp) {
        return false;
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof UserPwdDR1000StationParameter) {
            return strings.getString("pwdHelp");
        } else if (o instanceof IllegalArgumentException) {
            return strings.getString("pwdError");
        }
        return "Упс :)";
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
