/*
 * Holds a transmit frequency for 135–175 MHz on a 6250 Hz step as display text that starts in
 * comma-decimal MHz form. setValue parses the input to hertz through FrequencyParser, picks the
 * format from the input, stores the reformatted text and updates the text field. attach ignores
 * the set it receives and isItMayBeAttached refuses every parameter, so nothing else is changed
 * from here. getValue re-parses the stored text on each call, and commentItPlease maps parser
 * messages to localized hints.
 */
package callanex.core.parameters;

import java.util.Collection;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.Set;

import callanex.Language;
import callanex.core.StationParameter;
import callanex.utils.FrequencyParser;

public class VHFTxFrequencyDR25StationParameter extends JTextFieldStationParameter {

    private static final int FLOW_HZ = 135000000;
    private static final int FHIGH_HZ = 175000000;
    private static final int STEP_HZ = 6250;

    private static final ResourceBundle strings = Language.getResourceBundle();

    /**
     * Counter shared by all instances of this class: each new object takes its current value as
     * its ID and then increments it.
     */
    protected static int _id = 1;
    private final String id = "" + _id++;
    private static final String[] suggest;
    private String v = "145,075000 МГц";

    static {
        // (175000000 - 135000000) / 6250 = 6400 suggestions, 135000000 to 174993750 Hz, built once
        // when the class loads; the upper limit is left out by the i < steps bound.
        Collection<String> l = new LinkedList<>();
        int band = FHIGH_HZ - FLOW_HZ;
        int steps = band / STEP_HZ;

        for (int i = 0; i < steps; i++) {
            l.add(Integer.toString(FLOW_HZ + i * STEP_HZ));
        }
        suggest = l.toArray(new String[l.size()]);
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
        return v;
    }

    @Override
    public void setValue(String v) throws IllegalArgumentException {
        setValue(v, false);
    }

    @Override
    public void setValue(String v, boolean noAttach) throws IllegalArgumentException {
        String oldValue = this.v;
        // Parsing happens before any field is touched, so a throwing parse leaves the stored text
        // and the text field unchanged.
        int value = (int) FrequencyParser.toHz(v, FLOW_HZ, FHIGH_HZ, STEP_HZ);
        if (this.v != null) {
            int format;
            try {
                format = FrequencyParser.getFormat(v);
                // plain Hz input is stored in the 1000000 format instead
                if (format == FrequencyParser.HZ) {
                    format = FrequencyParser.MHZ;
                }
            } catch (Exception ex) {
                // When the format of the input cannot be determined, the format of the stored text
                // is reused.
                format = FrequencyParser.getFormat(this.v);
            }

            this.v = FrequencyParser.hzToFormat(format, value);
        } else {
            // Reached only when the stored text is null; bare hertz digits are stored.
            this.v = Integer.toString(value);
        }
        // The previous stored text is compared with the argument as given rather than with the
        // reformatted this.v.
        if (oldValue == null ? v != null : !oldValue.equals(v)) {
            if (this.jTextField != null) {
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

    @Override
    public void attach(Set<StationParameter> attach) {
    }

    @Override
    public boolean isItMayBeAttached(StationParameter sp) {
        return false;
    }

    @Override
    public String commentItPlease(Object o) {
        // Exceptions whose message is null or not exactly "Step error." or "Range error." fall
        // through to the fixed fallback text, as does any object that is neither an exception nor
        // this class.
        if (o instanceof Exception) {
            Exception ex = (Exception) o;
            String msg = ex.getMessage();
            if (msg != null) {
                switch (msg) {
                    case "Step error.":
                        return strings.getString("freqStepError");
                    case "Range error.":
                        return strings.getString("freqRangeError");
                }
            }
        } else if (o instanceof VHFTxFrequencyDR25StationParameter) {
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
        // setValue in this class does not consult noAttach, so XML loading and direct setValue
        // calls behave the same.
        setValue(v, true);
    }

}
