/*
 * Holds a receive-frequency setting as display text, bounded to 430–470 MHz on a 6.25 kHz grid.
 * setValue parses input to hertz, rewrites it in the notation the input used, refreshes the bound
 * text field and loops over the attached set. getValue parses the stored text back to hertz. The
 * range limits and step appear as literals in the suggestion builder, toHz and setValue, and all
 * three must agree for suggestions, stored values and getValue to match.
 */
package callanex.core.parameters;

import java.util.Collection;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.Set;

import callanex.Language;
import callanex.core.StationParameter;
import callanex.utils.FrequencyParser;

public class UHFRxFrequencyDR1000StationParameter extends JTextFieldStationParameter {

    private static final ResourceBundle strings = Language.getResourceBundle();

    protected static int _id = 1;
    private Set<StationParameter> attachedParameters = null;
    private static final String[] suggest;
    private String v = "433,075000 МГц";
    /**
     * Each instance gets the next value of this class's own static counter as its id.
     */
    private final String id = "" + (_id++);

    static {
        Collection<String> l = new LinkedList<>();
        int band = (int) (470000000 - 430000000);
        // 40,000,000 / 6,250 = 6400 suggestions, running from 430000000 to 469993750.
        int steps = (int) (band / 6250);
        for (int i = 0; i < steps; i++) {
            l.add(Integer.toString((int) (430000000 + (i * 6250))));
        }
        suggest = l.toArray(new String[l.size()]);
    }

    private int toHz(String v) {
        return (int) FrequencyParser.toHz(v, 430000000, 470000000, 6250);
    }

    @Override
    public String getName() {
        return strings.getString("rxFreq");
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String toString() {
        return this.v;
    }

    @Override
    public void setValue(String v) throws IllegalArgumentException {
        setValue(v, false);
    }

    @Override
    public void setValue(String v, boolean noAttach) throws IllegalArgumentException {
        String oldValue = this.v;
        int format;
        int value;
        // Parsing comes first, so an invalid frequency throws before this.v or the text field
        // changes.
        value = (int) FrequencyParser.toHz(v, 430000000, 470000000, 6250);
        if (this.v != null) {
            try {
                format = FrequencyParser.getFormat(v);

                if (format == FrequencyParser.HZ) {
                    // Bare hertz input is redisplayed in MHz notation.
                    format = FrequencyParser.MHZ;
                }

            } catch (Exception ex) {
                // If the notation of the new input cannot be read, the notation of the current
                // stored text is reused.
                format = FrequencyParser.getFormat(this.v);
            }

            this.v = FrequencyParser.hzToFormat(format, value);
        } else {
            // Only when the stored text is null is the value kept as a bare hertz string.
            this.v = Integer.toString(value);
        }

        // The comparison uses the raw input, not the formatted result, so entering text identical
        // to what is stored skips both the field update and forwarding.
        if (oldValue == null ? v != null : !oldValue.equals(v)) {// Значение изменилось
            if (jTextField != null) {
                jTextField.setText(this.v);
            }
            if (attachedParameters != null && !noAttach) {

                for (StationParameter p : attachedParameters) {
                    // isItMayBeAttached returns false for every parameter in this class, so the
                    // loop changes nothing.
                    if (isItMayBeAttached(p)) {
                        p.setValue(this.v);
                    }
                }
            }
        }
    }

    @Override
    public Object getValue() {
        // Returns an Integer hertz count parsed from the stored text with the same limits as
        // setValue.
        return toHz(v);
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
        this.attachedParameters = attach;
    }

    @Override
    public boolean isItMayBeAttached(StationParameter sp) {
        return false;
    }

    @Override
    public String commentItPlease(Object o) {
        // Translates the two known exception messages through the resource bundle; anything else
        // falls through to the fallback text.
        if (o instanceof Exception) {
            Exception ex = (Exception) o;
            String msg = ex.getMessage();
            if (msg != null) {
                switch (msg) {
                    case "Step error.":
                        return strings.getString("freqStepError");
                    case "Range error.":
                        return strings.getString("freqRangeError");
                    default:
                        break;
                }
            }
        } else if (o instanceof UHFRxFrequencyDR1000StationParameter) {
            return "Ввод частоты канала";
        }
        return "Упс :)";
    }

    @Override
    public String getXmlValue() {
        return toString();
    }

    @Override
    public void parseXmlValue(String v) throws IllegalArgumentException {
        // noAttach true keeps values loaded from XML from being pushed to attached parameters.
        this.setValue(v, true);
    }
}
