/*
 * Call tone frequency parameter that keeps its own text value, "700 Гц" by default, and is edited
 * through the shared text field. setValue accepts a listed label as it is, or a typed number from
 * 500 to 2700 that it rewrites in the "N Гц" form. getValue turns the stored text back into hertz.
 * XML reading goes through the same setter with noAttach set, so loaded values are checked just
 * like typed ones.
 */
package callanex.core.parameters;

import java.util.Set;

import callanex.core.StationParameter;

public class KeyToneStationParameter extends JTextFieldStationParameter {
    private Set<StationParameter> attachedParameters = null;
    private String v = "700 Гц";
    // Hz
    public static final String[] suggest = {"700 Гц"
    , "1000 Гц"
    , "1400 Гц"
    , "1450 Гц"
    , "2100 Гц"
    };
    @Override
    public String getName() {
        return "Частота вызывного тона"; 
    }

    @Override
    public String getID() {
        return "1";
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
        // in case of value in Hz        
        boolean isValid = false;
        // An exact match with a listed label skips parsing, so "1400 Гц" is stored unchanged.
        for(String i : suggest){
            if(i.contentEquals(v)){
                isValid = true;
                break;
            }
        }
        
        if(!isValid){
            // in case user enter numeric value
            try {                
                // Unit spellings and spaces are removed before parsing. For example, "1200 гц"
                // becomes "1200", passes the 500–2700 check and is rebuilt as "1200 Гц".
                v = v.replace("Гц", "");
                v = v.replace(" ", "");
                v = v.replace("ГЦ", "");
                v = v.replace("гц", "");                
                final int idx = Integer.parseInt(v);
                if(idx < 500 || idx > 2700)
                    throw new IllegalArgumentException("Invalid value: " + v);
                v = Integer.toString(idx) + " Гц";
            } catch(IllegalArgumentException ex) {
                throw new IllegalArgumentException("Invalid value: " + v);
            }
        }

        String oldValue = this.v;
        this.v = v;
        // Writes to the field only when the stored text actually changed and getGUIComponent has
        // already created the field.
        if(!(oldValue == null ? v == null : oldValue.equals(v))
        && (jTextField != null))
            jTextField.setText(v);

    }

    @Override
    public Object getValue() {
        // Relies on the stored text ending in " Гц", which the default and setValue both provide,
        // so "1400 Гц" gives 1400.
        return Integer.parseInt(v.replace(" Гц", ""));
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public boolean isSuggestEditable() {
        return true;
    }

    @Override
    public void attach(Set<StationParameter> attach) {
        attachedParameters = attach;
    }

    @Override
    public boolean isItMayBeAttached(StationParameter sp) {
        // Not implemented
        return false;
    }

    @Override
    public String commentItPlease(Object o) {
        if(o instanceof KeyToneStationParameter) {
            return "Частота вызывного тона, от 500 Гц до 2700 Гц";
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
