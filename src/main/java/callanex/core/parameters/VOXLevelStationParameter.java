/*
 * Offers a VOX level of off or 1 to 10. getValue gives 0 when nothing is stored, and otherwise the
 * inherited getValueIdx of the stored text.
 */
package callanex.core.parameters;

public class VOXLevelStationParameter extends AbstractStationParameter {

    /**
     * Protected and not final, so subclasses can reach or replace it; getSuggest returns this
     * shared array.
     */
    protected static String[] suggest = {
        "Выкл",
        "1",
        "2",
        "3",
        "4",
        "5",
        "6",
        "7",
        "8",
        "9",
        "10",
    };

    /**
     * Empty hook called at the end of the constructor, after the superclass constructor has run,
     * so subclasses can override it.
     */
    protected void reInitSuggest() { }

    public VOXLevelStationParameter() {
        // Passes the fixed id "1" rather than a per-class counter, so every instance gets the same
        // id.
        super("1");
        reInitSuggest();
    }

    @Override
    public String getName() {
        return "Уровень VOX";
    }

    @Override
    public Object getValue() {
        return (v==null) ? 0 : getValueIdx(this.v);
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
        if(o instanceof VOXLevelStationParameter)
            return "Уровень VOX Выкл или от 1 до 10";
        return "Упс :)";
    }
}
