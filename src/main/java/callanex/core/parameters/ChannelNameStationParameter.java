/*
 * Holds a channel's name as free text of at most 16 characters and copies it into the inherited
 * text field once that field exists. Each instance takes the next value of the shared static
 * counter as its ID and builds its default name from it, so the third instance created after a
 * reset starts as "Канал 3". XML export returns the stored text, and import runs through the same
 * length check as interactive edits.
 */
package callanex.core.parameters;

import java.util.Set;

import callanex.core.StationParameter;

public class ChannelNameStationParameter extends JTextFieldStationParameter {

    /**
     * Shared by all instances of this class; ChannelStationParametersIDReset sets it back to 1.
     */
    protected static int _id = 1;
    /**
     * Read and post-incremented once per instance at construction, so IDs run "1", "2", "3" in
     * creation order and never change afterwards.
     */
    private final String id = "" + _id++;
    private String v = "Канал " + id;

    @Override
    public String getName() {
        return "Имя канала";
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
        // Length is counted in UTF-16 chars, so a 17-char name throws and leaves both the stored
        // name and the text field unchanged; a null argument fails here with NullPointerException.
        if (v.length() > 16) {
            throw new IllegalArgumentException("Incorrect length.");
        }
        this.v = v;
        // Skipped while no text field has been set, so a value can be assigned before any editor
        // exists.
        if (jTextField != null) {
            jTextField.setText(v);
        }
    }

    @Override
    public Object getValue() {
        // The name is not exposed here; it is read through toString and getXmlValue.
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
        // Picks the help text by argument type: the parameter itself gets the field description,
        // the exception thrown by setValue gets the too-long message, and anything else gets the
        // "Упс :)" fallback.
        if (o instanceof ChannelNameStationParameter) {
            return "Имя канала";
        } else if (o instanceof IllegalArgumentException) {
            return "Слишком длинное имя канала";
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
        // Passes noAttach as true, but this class ignores the flag, so XML input is held to the
        // same 16-char limit.
        setValue(v, true);
    }
}
