/*
 * Transmit time limit held as seconds text, "60" by default, and edited through the shared text
 * field. Every write, whether typed or read from XML, goes through checkValue first. That method
 * keeps listed values, turns small numbers into list entries, and rejects negative or non-numeric
 * text before anything is stored. getValue then parses the stored text back into an integer.
 */
package callanex.core.parameters;

import java.util.Set;

import callanex.core.StationParameter;

public class PTTZTV68TimeoutStationParameter extends JTextFieldStationParameter {
    private Set<StationParameter> attachedParameters = null;
    private String v = "60";
    // sec
    public static final String[] suggest = {"0"
    , "30"
    , "60"
    , "90"
    , "120"
    , "150"
    , "180"
    , "210"
    , "240"
    , "270"
    , "300"
    };
    @Override
    public String getName() {
        return "Ограничение непрерывной передачи";
    }

    @Override
    public String getID() {
        return "1";
    }

    @Override
    public String toString() {
        return v;
    }

    /**
     * Returns the matching position, or -1 when the text is not in the list.
     */
    private int getSuggestIdx(String v){
        int ret = -1;
        final String[] s = getSuggest();
        // The match uses equals, so case and surrounding spaces count: " 60" does not match "60"
        // and falls through to parsing, where parseInt rejects it.
        for(int i = 0; i < s.length; i++)
            if(s[i].equals(v)) {
                ret = i;
                break;
            }
        return ret;
    }

    private String checkValue(String v){
        int idx;
        // Listed text such as "30" or "0" is returned unchanged. Other text must parse as an
        // integer, so "abc" and "1.5" are rejected with IllegalArgumentException.
        if(getSuggestIdx(v) < 0) {
            try {
                // In this branch, numeric input is taken as an index into suggest: "3" becomes
                // "90". Larger numbers stay as seconds, as the reader passes up to "450" from the
                // radio; negative numbers and other text are rejected.
                idx = Integer.parseInt(v);
            } catch (NumberFormatException ex) {
                throw new IllegalArgumentException("PTTZTV68Value = " + v);
            }
            if(idx < 0)
                throw new IllegalArgumentException("PTTZTV68Value = " + v);
            // Numbers 0 to 10 (suggest.length is 11) become list entries. For example, "10" is not
            // listed, so it maps to suggest[10], which is "300". A number of 11 or more, such as
            // "11", is kept as typed.
            if(idx < suggest.length)
                v = suggest[idx];
        }
        return v;
    }

    @Override
    public void setValue(String v) throws IllegalArgumentException {
        setValue(v, false);
    }
    @Override
    public void setValue(String v, boolean noAttach) throws IllegalArgumentException {

        // Validation comes first, so a rejected value throws before this.v or the field is
        // touched.
        v = checkValue(v);

        String oldValue = this.v;
        this.v = v;
        if(!(oldValue == null ? v == null : oldValue.equals(v))
        && (jTextField != null))
            jTextField.setText(v);

    }

    @Override
    public Object getValue() {
        // After checkValue, or with the default, the stored text always parses as an integer, so
        // "90" gives 90 seconds.
        return Integer.parseInt(v);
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
        if(o instanceof PTTZTV68TimeoutStationParameter) {
            return "Ограничение непрерывной передачи [0-255]";
        } else if(o instanceof IllegalArgumentException) {
            return "Введено неверное значение [0-255]";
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
