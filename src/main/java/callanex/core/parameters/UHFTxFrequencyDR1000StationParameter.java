/*
 * Holds a transmit-frequency setting as display text, limited to 430–470 MHz in 6.25 kHz steps.
 * Input is parsed to hertz, rewritten in the notation it was entered in and shown in the bound
 * text field. attach keeps nothing, so nothing is forwarded, whatever noAttach says. getValue
 * parses the stored text back to hertz, and the XML value is that text.
 */
package callanex.core.parameters;

import java.util.Collection;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.Set;

import callanex.Language;
import callanex.core.StationParameter;
import callanex.utils.FrequencyParser;

public class UHFTxFrequencyDR1000StationParameter extends JTextFieldStationParameter {

    private static final ResourceBundle strings = Language.getResourceBundle();

    /**
     * Class-wide counter; the constructor gives each instance its next value as its id.
     */
    protected static int _id = 1;

    private static final String[] suggest;
    private String v = "433,075000 МГц";
    private final String id;

    static {
        Collection<String> l = new LinkedList<>();
        int band = (int) (470000000 - 430000000);
        // 40,000,000 / 6,250 = 6400 suggestions, 430000000 up to 469993750.
        int steps = (int) (band / 6250);
        for (int i = 0; i < steps; i++) {
            l.add(Integer.toString((int) (430000000 + (i * 6250))));
        }
        suggest = l.toArray(new String[l.size()]);
    }

    public UHFTxFrequencyDR1000StationParameter() {
        id = "" + (_id++);
    }

    private int toHz(String v) {
        // The limits and step here must match those in setValue and the suggestion builder, or
        // getValue could reject text that setValue accepted.
        return (int) FrequencyParser.toHz(v, 430000000, 470000000, 6250);
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getName() {
        return strings.getString("txFreq");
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
        // Parsing comes first, so an exception here leaves the previous state intact.
        value = (int) FrequencyParser.toHz(v, 430000000, 470000000, 6250);
        if (this.v != null) {
            try {
                format = FrequencyParser.getFormat(v);

                // Hertz input is displayed in MHz notation instead.
                if (format == FrequencyParser.HZ) {
                    format = FrequencyParser.MHZ;
                }

            } catch (Exception ex) {
                // Falls back to the stored text's notation when the input's notation cannot be
                // read.
                format = FrequencyParser.getFormat(this.v);
            }

            this.v = FrequencyParser.hzToFormat(format, value);
        } else {
            this.v = Integer.toString(value);
        }

        // Compares the old text with the raw input rather than the formatted result, so retyping
        // the exact stored text leaves the field alone.
        if (oldValue == null ? v != null : !oldValue.equals(v)) {// Значение изменилось
            if (jTextField != null) {
                jTextField.setText(this.v);
            }
        }
    }

    @Override
    public Object getValue() {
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

    /**
     * The set is discarded, so this parameter never forwards a value.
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
        // Maps the two known exception messages to localized text through the resource bundle; all
        // other input yields the fallback text.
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
        } else if (o instanceof UHFTxFrequencyDR1000StationParameter) {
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
        // Uses noAttach true like the receive parameters, though nothing is forwarded here in any
        // case.
        this.setValue(v, true);
    }
}
