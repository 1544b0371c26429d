/*
 * Holds a receive frequency for a 135–175 MHz band on a 6250 Hz step, stored as display text that
 * starts in comma-decimal MHz form. setValue converts input to hertz through FrequencyParser,
 * chooses an output format from the input, stores the reformatted text, then updates the text
 * field and offers the text to attached parameters. getValue re-parses the stored text to hertz on
 * each call, and commentItPlease turns parser exception messages into localized hints.
 */
package callanex.core.parameters;

import java.util.Collection;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.Set;

import callanex.Language;
import callanex.core.StationParameter;
import callanex.utils.FrequencyParser;

public class VHFRxFrequencyDR25StationParameter extends JTextFieldStationParameter {

    private static final int FLOW_HZ = 135000000;
    private static final int FHIGH_HZ = 175000000;
    private static final int STEP_HZ = 6250;

    private static final ResourceBundle strings = Language.getResourceBundle();

    /**
     * Counter shared by all instances of this class: each new object takes its current value as
     * its ID and then increments it.
     */
    protected static int _id = 1;
    private Set<StationParameter> attachedParameters = null;
    private static final String[] suggest;
    private String v = "144,075000 МГц";
    private final String id = "" + _id++;

    static {
        // Builds the suggestion list once per class: (175000000 - 135000000) / 6250 = 6400
        // entries, from 135000000 to 174993750 Hz; the upper limit itself is left out because the
        // loop stops at i < steps.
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
    public String getName() {
        return strings.getString("rxFreq");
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
        String oldValue = this.v;
        // Parsing comes first, so if it throws, the stored text, text field and attached
        // parameters stay as they were. The result is narrowed to int; all band limits fit in an
        // int.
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
                // When the format of the input cannot be determined, the format of the currently
                // stored text is reused.
                format = FrequencyParser.getFormat(this.v);
            }

            this.v = FrequencyParser.hzToFormat(format, value);
        } else {
            // Reached only when the stored text is null; bare hertz digits are stored then.
            this.v = Integer.toString(value);
        }
        // The previous stored text is compared with the argument as given, not with the
        // reformatted this.v.
        if (oldValue == null ? v != null : !oldValue.equals(v)) {
            if (this.jTextField != null) {
                jTextField.setText(this.v);
            }

            if (attachedParameters != null && !noAttach) {
                // isItMayBeAttached returns false for every parameter here, so the filter passes
                // none and no attached value is changed.
                attachedParameters.stream().filter((p) -> (isItMayBeAttached(p))).forEachOrdered((p) -> {
                    p.setValue(this.v);
                });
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
        this.attachedParameters = attach;
    }

    @Override
    public boolean isItMayBeAttached(StationParameter sp) {
        return false;
    }

    @Override
    public String commentItPlease(Object o) {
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
        } else if (o instanceof VHFRxFrequencyDR25StationParameter) {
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
        // XML loading passes noAttach = true so that restored values are not pushed to attached
        // parameters.
        setValue(v, true);
    }
}
