/*
 * Holds the delay before scanning resumes after transmitting, as text picked from five suggestions
 * or typed freely. The text is kept in a field of this class. setValue accepts whole numbers from
 * 0 to 10000 and rewrites the text field only when the value changes. XML export and import go
 * through the same text and checks.
 */
package callanex.core.parameters;

import java.util.Set;

import callanex.core.StationParameter;

public class ScanAfterPTTTimeoutStationParameter extends JTextFieldStationParameter {

    private Set<StationParameter> attachedParameters = null;

    /**
     * Starts at 500, one of the suggestions. toString and getXmlValue read this field.
     */
    private String v = "500";

    public static final String[] suggest = new String[]{"100", "200", "500", "1000", "2000"};

    @Override
    public String getID() {
        // Every instance reports id "1"; there is no counter.
        return "1";
    }

    @Override
    public String getName() {
        return "Таймаут возобновления сканирования после передачи";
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
        // The catch also receives the range errors thrown just above, so any rejection is rethrown
        // as "Can't parse number". For example, "-1", "10001" and "abc" all give that message,
        // while "10000" passes.
        try {
            int n = Integer.parseInt(v);
            if (n < 0) {
                throw new IllegalArgumentException("Illegal value");
            }
            if (n > 10000) {
                throw new IllegalArgumentException("Illegal value");
            }
        } catch (IllegalArgumentException ex) {
            throw new IllegalArgumentException("Can't parse number");
        }
        // The text field is rewritten only when the new text differs, so setting "500" on a fresh
        // instance leaves it alone. A rejected value never reaches this point, so it changes
        // neither.
        String oldValue = this.v;
        this.v = v;
        if (oldValue != null ? !oldValue.equals(v) : v != null) {
            if (jTextField != null) {
                jTextField.setText(v);
            }
        }
    }

    @Override
    public Object getValue() {
        return null;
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
        return false;
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof ScanAfterPTTTimeoutStationParameter) {
            return "Таймаут возобновления сканирования после передачи   [100-10000] мС";
        }
        return "Упс :)";
    }

    @Override
    public String getXmlValue() {
        return toString();
    }

    @Override
    public void parseXmlValue(String v) throws IllegalArgumentException {
        // Goes through the same range check, so a saved value outside 0 to 10000 throws instead of
        // loading.
        setValue(v, true);
    }
}
