/*
 * Holds a transmit frequency as display text and checks it against 140–175 MHz with a 12.5 kHz
 * step through FrequencyParser. setValue parses the input to hertz, rewrites it in the notation of
 * the text already stored, and updates the inherited jTextField when one exists. getValue
 * re-parses the stored text on each call. The XML methods pass the same text through setValue, so
 * loaded values get the same checks as typed ones.
 */
package callanex.core.parameters;

import java.util.Set;

import callanex.core.StationParameter;
import callanex.utils.FrequencyParser;

public class VHFTxFrequencyF140T175StationParameter extends JTextFieldStationParameter {

    /**
     * Counter shared by all instances of this class; each constructor takes the next number as its
     * id string, starting at "1".
     */
    protected static int _id = 1;
    private final String id;
    private String v = "140000000";

    public VHFTxFrequencyF140T175StationParameter() {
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
        // The 35 MHz span over a 12.5 kHz step gives 2800 step intervals. The upper bound is one
        // MHz above the 174 MHz variant.
        return (int)FrequencyParser.toHz(v,140e6,175e6,12.5e3);
    }

    @Override
    public void setValue(String v) throws IllegalArgumentException {
        setValue(v,false);
    }

    @Override
    public void setValue(String v, boolean noAttach) throws IllegalArgumentException {
        String oldValue = this.v;
        // Parsing before any assignment means a rejected input leaves this.v unchanged.
        int value = toHz(v);
        if(this.v != null) {
            int format;
            try {
                format = FrequencyParser.getFormat(this.v);
            } catch(Exception ex) {
                // If the notation of the stored text cannot be read, format 1 is used.
                format = 1;
            }
            this.v = FrequencyParser.hzToFormat(format,value);
        } else {
            this.v = FrequencyParser.hzToFormat(FrequencyParser.HZ, value);
        }
        if(oldValue==null ? this.v!=null : !oldValue.equals(v)) {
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
        // Borrows the suggestion list of the 140–174 MHz receive parameter.
        return VHFRxFrequencyF140T174StationParameter.suggest;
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
        if(o instanceof Exception) {
            Exception ex = (Exception)o;
            String msg = ex.getMessage();
            if(msg == null)
                return "Упс :)";
            // Maps the two known parser messages to user hints; other messages get the generic
            // reply.
            switch(msg) {
                case "Step error.":
                    return "Не кратно шагу 12,5 КГц";
                case "Range error.":
                    return "Выход за допустимые пределы частоты";
            }
        } else if(o instanceof VHFTxFrequencyF140T175StationParameter)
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
