/*
 * Per-channel on/off switch offered as the choices "Выкл" (off) and "Вкл" (on). getValue turns the
 * inherited text value into a Boolean, and the ID comes from a static counter.
 */
package callanex.core.parameters;

public class ChannelOnStationParameter extends AbstractStationParameter {

    protected static int _id = 1;

    public ChannelOnStationParameter() {
        super("" + _id++);

    }
    public static final String[] suggest = {"Выкл", "Вкл"};

    @Override
    public String getName() {
        return "Вкл/Выкл";
    }

    @Override
    public Object getValue() {
        // No value yet counts as off instead of failing.
        if (v == null) {
            return false;
        }
        // contentEquals is an exact, case-sensitive match, so only "Вкл" gives true; for example
        // "вкл" or "Выкл" gives false.
        return suggest[1].contentEquals(v);
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof ChannelOnStationParameter) {
            return "Канал Вкл/Выкл";
        } else {
            return "Упс :)";
        }
    }
}
