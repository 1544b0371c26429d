/*
 * Whether a channel takes part in scanning, as an off/on choice. getValue yields true only when
 * the stored text is exactly "Вкл", and false for any other text. The ID comes from a static
 * counter.
 */
package callanex.core.parameters;

public class ChannelScanOnOffStationParameter extends AbstractStationParameter {

    protected static int _id = 1;

    public ChannelScanOnOffStationParameter() {
        super("" + _id++);
    }
    public static final String[] suggest = {"Выкл", "Вкл"};

    @Override
    public String getName() {
        return "Сканирование";
    }

    @Override
    public Object getValue() {
        // A missing value counts as off rather than failing.
        if (v == null) {
            return false;
        }
        return suggest[1].contentEquals(v);
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof ChannelScanOnOffStationParameter) {
            return "Участие канала в сканировании";
        } else {
            return "Упс :)";
        }
    }
}
