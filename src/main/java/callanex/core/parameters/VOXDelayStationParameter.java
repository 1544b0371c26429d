/*
 * Offers six VOX release delays, from 0.3 to 3.0 seconds, as fixed text choices. getValue passes
 * the stored text to the inherited getValueIdx rather than parsing seconds out of it. The id comes
 * from a per-class counter starting at "1".
 */
package callanex.core.parameters;

public class VOXDelayStationParameter extends AbstractStationParameter {

    protected static int _id = 1;

    /**
     * The help text's 0.3 to 3.0 second range matches the first and last entries here.
     */
    public static final String[] suggest = {
        "0.3 сек",
        "0.5 сек",
        "1.0 сек",
        "1.5 сек",
        "2.0 сек",
        "3.0 сек"
    };
    public VOXDelayStationParameter() {
        super(""+_id++);
    }

    @Override
    public String getName() {
        return "Задержка VOX на выход из режима ПРД";
    }

    @Override
    public Object getValue() {
        return getValueIdx(this.v);
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
        if(o instanceof VOXDelayStationParameter)
            return "Задержка VOX на выход из режима ПРД от 0.3 до 3.0 сек";
        return "Упс :)";
    }

}
