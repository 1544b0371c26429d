/*
 * Holds a receive-frequency setting as display text, bounded to 400–480 MHz on a 6.25 kHz grid,
 * with fixed labels and error texts. setValue parses input to hertz, rewrites it in the input's
 * notation and refreshes the bound text field. It also copies the new text into every attached
 * UHFTxFrequencyStationParameter, so the transmit frequency follows the receive frequency. That
 * transmit class does no forwarding of its own, so one change is copied once, with no loop back.
 * Values loaded from XML are not forwarded.
 */
package callanex.core.parameters;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;

import callanex.core.StationParameter;
import callanex.utils.FrequencyParser;

public class UHFRxFrequencyStationParameter extends JTextFieldStationParameter {

    /**
     * Per-class counter read by the id initializer below.
     */
    protected static int _id = 1;
    private Set<StationParameter> attachedParameters = null;
    private static final String[] suggest;
    private String v = "433,075000 МГц";
    private final String id = "" + (_id++);

    static {
        Collection<String> l = new LinkedList<>();
        int band = (int) (480000000 - 400000000);
        // 80,000,000 / 6,250 = 12800 suggestions, 400000000 through 479993750.
        int steps = (int) (band / 6250);
        for (int i = 0; i < steps; i++) {
            l.add(Integer.toString((int) (400000000 + (i * 6250))));
        }
        suggest = l.toArray(new String[l.size()]);
    }

    private int toHz(String v) {
        return (int) FrequencyParser.toHz(v, 400000000, 480000000, 6250);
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
        // Parsing precedes every assignment, so a rejected frequency leaves the stored text, the
        // field and attached parameters untouched.
        value = (int) FrequencyParser.toHz(v, 400000000, 480000000, 6250);
        if (this.v != null) {
            try {
                format = FrequencyParser.getFormat(v);

                if (format == FrequencyParser.HZ) {
                    // Plain hertz input is shown again in MHz notation.
                    format = FrequencyParser.MHZ;
                }

            } catch (Exception ex) {
                // When the input's notation cannot be read, the previous text's notation is kept.
                format = FrequencyParser.getFormat(this.v);
            }

            this.v = FrequencyParser.hzToFormat(format, value);
        } else {
            this.v = Integer.toString(value);
        }

        // Only a difference between the raw input and the previous text triggers the field update
        // and forwarding; entering the identical stored text again triggers neither.
        if (oldValue == null ? v != null : !oldValue.equals(v)) {// Значение изменилось
            if (jTextField != null) {
                jTextField.setText(this.v);
            }
            if (attachedParameters != null && !noAttach) {

                for (StationParameter p : attachedParameters) {
                    if (isItMayBeAttached(p)) {
                        // Calls the one-argument setValue, which runs the target's full setValue
                        // and may throw if the target rejects the text.
                        p.setValue(this.v);
                    }
                }
            }
        }
    }

    @Override
    public Object getValue() {
        // Returns an Integer hertz count parsed from the stored text.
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
        // Only transmit parameters of the plain UHF class are accepted; the DR variants and
        // receive parameters are skipped in setValue.
        return sp instanceof UHFTxFrequencyStationParameter;
    }

    @Override
    public String commentItPlease(Object o) {
        // An exception whose message is exactly "Step error." or "Range error." gets a fixed
        // message; other messages, null messages and other objects fall through to the fallback
        // text.
        if (o instanceof Exception) {
            Exception ex = (Exception) o;
            String msg = ex.getMessage();
            if (msg != null) {
                switch (msg) {
                    case "Step error.":
                        return "Не кратно шагу 6,25 КГц";
                    case "Range error.":
                        return "Выход за допустимые пределы частоты";
                    default:
                        break;
                }
            }
        } else if (o instanceof UHFRxFrequencyStationParameter) {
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
        // noAttach true stops a loaded receive frequency from overwriting the transmit frequency
        // that was loaded from the same XML.
        this.setValue(v, true);
    }
}
