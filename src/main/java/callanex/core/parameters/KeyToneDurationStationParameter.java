/*
 * Call tone duration chosen from twelve labelled steps in seconds and reported to callers as whole
 * milliseconds.
 */
package callanex.core.parameters;

public class KeyToneDurationStationParameter extends AbstractStationParameter {
    // sec
    public static final String[] suggest = {"0.2 с"
    , "0.5 с"
    , "1 с"
    , "1.2 с"
    , "1.5 с"
    , "2 с"
    , "3 с"
    , "4 с"
    , "5 с"
    , "6 с"
    , "7 с"
    , "8 с"};
    public KeyToneDurationStationParameter() {
        super("1");
    }

    @Override
    public String getName() {
        return "Длительность вызывного тона"; 
    }

    @Override
    public Object getValue() {
        // Strips the " с" unit and scales seconds to milliseconds, truncating on the int cast. For
        // example, "1.2 с" gives 1200 and "0.2 с" gives 200. Text that is still not a number after
        // stripping throws NumberFormatException.
        float fval = Float.parseFloat(v.replace(" с", ""))*1000;
        return (int)fval;
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
        if(o instanceof KeyToneDurationStationParameter) {
            return "Длительность вызывного тона, от 0.2 c до 12 c";
        } else if(o instanceof IllegalArgumentException) {
            return "Введено неверное значение, от 0.2 c до 12 c";
        } else {
            return "Упс :)";
        }
    }

}
