/*
 * Holds a receive frequency for 140–175 MHz on a 12500 Hz step as display text and keeps attached
 * transmit parameters of the same band in step with it. setValue parses the input to hertz and
 * reformats it in the format of the text already stored, or in plain hertz if that format cannot
 * be determined. When the stored text actually changes, it updates the text field and calls
 * setValue on every attached VHFTxFrequencyF140T175StationParameter. Calls coming from
 * parseXmlValue skip that propagation.
 */
package callanex.core.parameters;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;

import callanex.core.StationParameter;
import callanex.utils.FrequencyParser;

public class VHFRxFrequencyF140T175StationParameter extends JTextFieldStationParameter {

    public static final int DEFAULT_FORMAT = FrequencyParser.HZ;
    /**
     * Counter shared by all instances of this class: each new object takes its current value as
     * its ID and then increments it.
     */
    protected static int _id = 1;
    private Set<StationParameter> attachedParameters = null;
    public static final String[] suggest;
    private String v = "140000000";
    private final String id = "" + _id++;

    static {
        // (175000000 - 140000000) / 12500 = 2800 suggestions, from 140000000 up to 174987500 Hz;
        // the upper limit is not listed because the loop stops at i < steps.
        Collection<String> l = new LinkedList<>();
        int band = 175000000 - 140000000;
        int steps = band / 12500;

        for (int i = 0; i < steps; i++) {
            l.add(Integer.toString(140000000 + i * 12500));
        }
        suggest = l.toArray(new String[l.size()]);
    }

    @Override
    public String getName() {
        return "Частота ПРМ";
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String toString() {
        return v;
    }

    private int toHz(String v) {
        return (int) FrequencyParser.toHz(v, 140000000, 175000000, 12500);
    }

    @Override
    public void setValue(String v) throws IllegalArgumentException {
        setValue(v, false);
    }

    @Override
    public void setValue(String v, boolean noAttach) throws IllegalArgumentException {
        // A null argument returns at once and keeps the current value.
        if (v == null) {
            return;
        }

        String oldValue = this.v;
        // Parsing comes before any assignment, so a throwing parse leaves the stored text
        // untouched.
        int value = toHz(v);

        if (this.v != null) {
            int format;
            try {
                // The stored text, not the input, decides the output format, so values keep the
                // notation already in use.
                format = FrequencyParser.getFormat(this.v);
            } catch (Exception ex) {
                format = DEFAULT_FORMAT;
            }

            this.v = FrequencyParser.hzToFormat(format, value);
        } else {
            this.v = FrequencyParser.hzToFormat(DEFAULT_FORMAT, value);
        }

        // Reformatted texts are compared, so input that reformats to the existing text triggers no
        // text-field update and no propagation.
        if (oldValue == null ? this.v != null : !oldValue.equals(this.v)) {
            if (this.jTextField != null) {
                jTextField.setText(this.v);
            }

            if (attachedParameters != null && !noAttach) {
                for (StationParameter p : attachedParameters) {
                    if (isItMayBeAttached(p)) {
                        // Only attached VHFTxFrequencyF140T175StationParameter objects receive the
                        // formatted text; other kinds in the set are skipped.
                        p.setValue(this.v);
                    }
                }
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
        return sp instanceof VHFTxFrequencyF140T175StationParameter;
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof Exception) {
            Exception ex = (Exception) o;
            String msg = ex.getMessage();
            if (msg != null) {
                switch (msg) {
                    case "Step error.":
                        return "Не кратно шагу 12,5 КГц";
                    case "Range error.":
                        return "Выход за допустимые пределы частоты";
                }
            }
        } else if (o instanceof VHFRxFrequencyF140T175StationParameter) {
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
        // noAttach = true keeps values loaded from XML from being pushed to attached parameters.
        setValue(v, true);
    }
}
