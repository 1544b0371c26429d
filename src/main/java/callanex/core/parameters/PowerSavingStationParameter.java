/*
 * Two-state power-saving setting whose text choices, off and on, are handed to the rest of the
 * program as a Boolean.
 */
package callanex.core.parameters;

public class PowerSavingStationParameter extends AbstractStationParameter {
    public static final String[] suggest = {"Выкл", "Вкл"};
    public PowerSavingStationParameter() {
        super("1");
    }

    @Override
    public String getName() {
        return "Режим энергосбережения"; 
    }

    @Override
    public Object getValue() {
        // Only the exact text of suggest[1] gives true. Null, "Выкл" or any other text gives
        // false.
        if(v == null) return false;
        return suggest[1].contentEquals(v);
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
        if(o instanceof PowerSavingStationParameter) {
            return "Режим энергосбережения";
        } else {
            return "Упс :)";
        }
    }

}
