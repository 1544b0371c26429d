/*
 * Chooses which scan list a channel uses: disabled, the common list, or one of the lists A to D.
 * Value handling is inherited, so this class supplies only the name, the choices, the help text
 * and a counter-based ID.
 */
package callanex.core.parameters;

public class ChannelScanListStationParameter extends AbstractStationParameter {

    protected static int _id = 1;

    public ChannelScanListStationParameter() {
        super("" + _id++);
    }
    /**
     * Six choices, offered in this order; "Отключен" (disabled) is index 0.
     */
    public static final String[] suggest = {"Отключен", "Общий", "Скан-лист А", "Скан-лист B", "Скан-лист C", "Скан-лист D"};

    @Override
    public String getName() {
        return "Скан";
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof ChannelScanListStationParameter) {
            return "Режим сканирования для канала";
        } else {
            return "Упс :)";
        }
    }
}
