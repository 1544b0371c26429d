/*
 * Squelch level of a channel, chosen from "Открыт" (open) or levels 1 to 6. getValue returns
 * whatever the inherited getValueIdx gives for the current text, and the ID comes from a static
 * counter.
 */
package callanex.core.parameters;

public class ChannelSQLLevelStationParameter extends AbstractStationParameter {

    protected static int _id = 1;

    public ChannelSQLLevelStationParameter() {
        super("" + _id++);
    }
    /**
     * Seven entries: "Открыт" is at index 0, so the labels "1" to "6" sit at indices 1 to 6.
     */
    public static final String[] suggest = {"Открыт", "1", "2", "3", "4", "5", "6"};

    @Override
    public String getName() {
        return "ШПД";
    }

    @Override
    public Object getValue() {
        return getValueIdx(v);
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof ChannelSQLLevelStationParameter) {
            return "Ввод значения подносущей для передачи";
        } else {
            return "Упс :)";
        }
    }
}
