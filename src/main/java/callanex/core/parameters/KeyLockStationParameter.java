/*
 * Two-state keyboard lock setting whose text choices, off and on, are handed to the rest of the
 * program as a Boolean.
 */
package callanex.core.parameters;

public class KeyLockStationParameter extends AbstractStationParameter {
    public static final String[] suggest = {"Выкл", "Вкл"};
    public KeyLockStationParameter() {
        super("1");
    }

    @Override
    public String getName() {
        return "Блокировка клавиатуры"; 
    }

    @Override
    public Object getValue() {
        // Only the exact text of suggest[1] yields true. Null, "Выкл" or any other text yields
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
        if(o instanceof KeyLockStationParameter) {
            return "Блокировка клавиатуры";
        } else {
            return "Упс :)";
        }
    }

}
