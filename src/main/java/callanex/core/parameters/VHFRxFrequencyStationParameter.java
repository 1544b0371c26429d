/*
 * Holds a receive frequency valid in two separate bands, 146–148 MHz and 171–173 MHz, on a 12500
 * Hz step, and forwards changes to attached VHFTxFrequencyStationParameter objects. toHz tries the
 * lower band and falls back to the upper one only on a range error. setValue uses toHz, picks the
 * format from the input, stores the reformatted text, then updates the text field and the attached
 * parameters. getValue re-parses the stored text through the same two-band logic on each call.
 */
package callanex.core.parameters;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;

import callanex.core.StationParameter;
import callanex.utils.FrequencyParser;

public class VHFRxFrequencyStationParameter extends JTextFieldStationParameter {

    /**
     * Counter shared by all instances of this class: each new object takes its current value as
     * its ID and then increments it.
     */
    protected static int _id = 1;
    private Set<StationParameter> attachedParameters = null;
    public static final String[] suggest;
    private String v = "146000000";
    private final String id = ""+_id++;

    static {
        // Suggestions cover both bands with 2000000 / 12500 = 160 entries each, 146000000 to
        // 147987500 and then 171000000 to 172987500, 320 in total with the lower band first.
        Collection<String> l = new LinkedList<String>();
        int band = 148000000 - 146000000;
        int steps = band / 12500;

        for (int i = 0; i < steps; i++) {
            l.add(Integer.toString(146000000 + i * 12500));
        }

        band = 173000000 - 171000000;
        steps = band / 12500;

        for (int i = 0; i < steps; i++) {
            l.add(Integer.toString(171000000 + i * 12500));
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
        int value;
        try {
            // Any other failure of the lower-band call, such as a step error, is rethrown without
            // trying the upper band, and a failure of the upper-band call propagates as is.
            value = (int) FrequencyParser.toHz(v, 146000000, 148000000, 12500);
        } catch (IllegalArgumentException e) {
            // outside the lower band: try the upper one
            if (e.getMessage().contains("Range error.")) {
                value = (int) FrequencyParser.toHz(v, 171000000, 173000000, 12500);
            } else {
                throw e;
            }
        }
        return value;
    }

    @Override
    public void setValue(String v) throws IllegalArgumentException {
        setValue(v, false);
    }
    
    @Override
    public void setValue(String v, boolean noAttach) throws IllegalArgumentException {
        String oldValue = this.v;
        // Parsing comes before any assignment, so a rejected input leaves the stored text, field
        // and attached parameters unchanged.
        int value = toHz(v);

        if (this.v != null) {
            int format;
            try {
                format = FrequencyParser.getFormat(v);
                // Plain hertz input is stored in MHZ format rather than as bare digits.
                if (format == FrequencyParser.HZ) {
                    format = FrequencyParser.MHZ;
                }
            } catch (Exception ex) {
                // If the format of the input cannot be determined, the format of the stored text
                // is reused.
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
                for (StationParameter p : attachedParameters) {
                    if (isItMayBeAttached(p)) {
                        // Each attached VHFTxFrequencyStationParameter receives the formatted
                        // text; other kinds in the set are skipped.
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
        return sp instanceof VHFTxFrequencyStationParameter;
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
        } else if (o instanceof VHFRxFrequencyStationParameter) {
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
        // noAttach = true keeps XML loading from pushing restored values to attached parameters.
        setValue(v, true);
    }

}
