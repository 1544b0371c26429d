/*
 * Compander on/off choice. getValue returns an Integer boxing whatever the inherited getValueIdx
 * gives for the stored text, not a Boolean like the other on/off parameters. The ID comes from a
 * static counter.
 */
package callanex.core.parameters;

public class CompandOnOffStationParameter extends AbstractStationParameter {

    protected static int _id = 1;

    public CompandOnOffStationParameter() {
        super("" + _id++);
    }
    public static final String[] suggest = {"Выкл", "Вкл"};

    @Override
    public String getName() {
        return "Компандер";
    }

    @Override
    public Object getValue() {
        // new Integer always allocates a fresh box, so callers must compare the result with
        // equals, not ==.
        return new Integer(getValueIdx(v));
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof CompandOnOffStationParameter) {
            return "Компандер вкл/выкл";
        } else {
            return "Упс :)";
        }
    }
}
