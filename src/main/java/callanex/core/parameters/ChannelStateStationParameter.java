/*
 * Channel state, chosen between "Вкл" and "Выкл", with "Вкл" listed first. Value conversion is
 * inherited, and the ID comes from a static counter.
 */
package callanex.core.parameters;

public class ChannelStateStationParameter extends AbstractStationParameter {

    protected static int _id = 1;

    public ChannelStateStationParameter() {
        super("" + _id++);
    }
    /**
     * Private, unlike the public arrays in the sibling classes, so other classes reach the choices
     * only through getSuggest.
     */
    private static final String[] suggest = {"Вкл", "Выкл"};

    @Override
    public String getName() {
        // The name is five spaces, not an empty string.
        return "     ";
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof ChannelStateStationParameter) {
            return "Состояние канала (Вкл/Выкл)";
        } else {
            return "Упс :)";
        }
    }
}
