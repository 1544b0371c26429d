/*
 * Accepts a transmit frequency in either of two bands, 146–148 MHz and 171–173 MHz, on a 12.5 kHz
 * step. toHz tries the lower band and moves to the upper one only on a range failure. setValue
 * keeps the notation of the new input when it can be read, and otherwise that of the stored text.
 * It then updates the text field. getValue re-parses the stored text, and the XML methods
 * round-trip that text through setValue.
 */
package callanex.core.parameters;

import java.util.Set;

import callanex.core.StationParameter;
import callanex.utils.FrequencyParser;

public class VHFTxFrequencyStationParameter extends JTextFieldStationParameter {

    protected static int _id = 1;
    private final String id;
    /**
     * The default sits at the lower edge of the first band.
     */
    private String v = "146000000";

    public VHFTxFrequencyStationParameter() {
        super();
        id = ""+_id++;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getName() {
        return "Частота ПРД";
    }

    @Override
    public String toString() {
        return v;
    }

    private int toHz(String v) {
        int value;
        try {
            value = (int)FrequencyParser.toHz(v,146e6,148e6,12.5e3);
        } catch(IllegalArgumentException e) {
            // For example, 172 MHz fails the first band with a range error and is then accepted by
            // the second. An off-step value is rethrown, and the second band is never tried.
            if(!e.getMessage().contains("Range error.")) throw e;
            value = (int)FrequencyParser.toHz(v,171e6,173e6,12.5e3);
        }
        return value;
    }

    @Override
    public void setValue(String v) throws IllegalArgumentException {
        setValue(v,false);
    }

    @Override
    public void setValue(String v, boolean noAttach) throws IllegalArgumentException {
        String oldValue = this.v;
        int value = toHz(v);
        if(this.v != null) {
            int format;
            try {
                // Unlike the fixed-range variants, the notation comes from the new input, not the
                // stored text; a result of 1 is replaced by 1000.
                format = FrequencyParser.getFormat(v);
                if(format==1)
                    format = 1000;
            } catch(Exception ex) {
                // Falls back to the notation of the stored text when the notation of the input
                // cannot be read.
                format = FrequencyParser.getFormat(this.v);
            }
            this.v = FrequencyParser.hzToFormat(format,value);
        } else {
            // With no stored text, the plain integer hertz is stored.
            this.v = Integer.toString(value);
        }
        if(oldValue==null ? v!=null : !oldValue.equals(v)) {
            if(jTextField != null)
                jTextField.setText(this.v);
        }
    }

    @Override
    public Object getValue() {
        return toHz(this.v);
    }

    @Override
    public String[] getSuggest() {
        return VHFRxFrequencyStationParameter.suggest;
    }

    @Override
    public boolean isSuggestEditable() {
        return true;
    }

    @Override
    public boolean isItMayBeAttached(StationParameter sp) {
        return false;
    }

    @Override
    public void attach(Set<StationParameter> attach) {
    }

    @Override
    public String commentItPlease(Object o) {
        if(o instanceof Exception) {
            Exception ex = (Exception)o;
            String msg = ex.getMessage();
            if(msg == null)
                return "Упс :)";
            switch(msg) {
                case "Step error.":
                    return "Не кратно шагу 12,5 КГц";
                case "Range error.":
                    return "Выход за допустимые пределы частоты";
            }
        } else if(o instanceof VHFTxFrequencyStationParameter)
            return "Ввод частоты канала";
        return "Упс :)";
    }

    @Override
    public String getXmlValue() {
        return toString();
    }

    @Override
    public void parseXmlValue(String v) throws IllegalArgumentException {
        setValue(v, true);
    }
}
