/*
 * Holds a transmit-frequency setting as display text, limited to 400–450 MHz in 6.25 kHz steps.
 * Input is parsed to hertz, written back in the notation it was typed in and shown in the bound
 * text field. attach keeps nothing, so unlike the receive variants setValue has no forwarding step
 * and noAttach has no effect. getValue parses the stored text to hertz, and the XML value is that
 * same text.
 */
package callanex.core.parameters;

import java.util.Collection;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.Set;

import callanex.Language;
import callanex.core.StationParameter;
import callanex.utils.FrequencyParser;

public class UHF0TxFrequencyDR25StationParameter extends JTextFieldStationParameter {

    private static final int FLOW_HZ = 400000000;
    private static final int FHIGH_HZ = 450000000;
    private static final int STEP_HZ = 6250;

    private static final ResourceBundle strings = Language.getResourceBundle();

    /**
     * Per-class counter; the constructor takes the next value for each instance's id.
     */
    protected static int _id = 1;

    private static final String[] suggest;
    private String v = "433,075000 МГц";
    private final String id;

    static {
        Collection<String> l = new LinkedList<>();
        int band = FHIGH_HZ - FLOW_HZ;
        // 50,000,000 / 6,250 = 8000 suggestions, 400000000 through 449993750.
        int steps = band / STEP_HZ;
        for (int i = 0; i < steps; i++) {
            l.add(Integer.toString(FLOW_HZ + i * STEP_HZ));
        }
        suggest = l.toArray(new String[l.size()]);
    }

    public UHF0TxFrequencyDR25StationParameter() {
        id = "" + (_id++);
    }

    private int toHz(String v) {
        return (int) FrequencyParser.toHz(v, FLOW_HZ, FHIGH_HZ, STEP_HZ);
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
        // The hertz value is computed before anything is stored, so a parse exception leaves the
        // previous text in place.
        value = (int) FrequencyParser.toHz(v, FLOW_HZ, FHIGH_HZ, STEP_HZ);
        if (this.v != null) {
            try {
                // The notation of the new input decides how the value is displayed; for example,
                // input in MHz comes back in MHz after hzToFormat.
                format = FrequencyParser.getFormat(v);

                if (format == FrequencyParser.HZ) {
                    format = FrequencyParser.MHZ;
                }

            } catch (Exception ex) {
                // Unreadable notation in the input falls back to the notation of the text already
                // stored.
                format = FrequencyParser.getFormat(this.v);
            }

            this.v = FrequencyParser.hzToFormat(format, value);
        } else {
            // Reached only when the stored text is null, and then the bare hertz count is stored.
            this.v = Integer.toString(value);
        }

        // Compares the old stored text with the raw input: storing "433,075000 МГц" and then
        // entering "433075000" counts as a change and refreshes the field, while re-entering
        // identical text does not.
        if (oldValue == null ? v != null : !oldValue.equals(v)) {// Значение изменилось
            if (jTextField != null) {
                jTextField.setText(this.v);
            }
        }
    }

    @Override
    public Object getValue() {
        // Parses the stored text with the same bounds and step as setValue, so the result is an
        // Integer hertz count.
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
     * The set is discarded, so this parameter never forwards its value to others.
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
        // Maps an exception whose message is exactly "Step error." or "Range error." to localized
        // text; any other message, a null message, or another object gets the fallback text below.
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
        } else if (o instanceof UHF0TxFrequencyDR25StationParameter) {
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
        // Loading from XML uses noAttach true, the same path as the other parameters, though this
        // class forwards nothing either way.
        this.setValue(v, true);
    }
}
