/*
 * Sixteen choices, "Выкл" followed by "1" to "15", starting at "1". commentItPlease gives the
 * range text only for an instance of this class, otherwise a fallback.
 */
package callanex.core.parameters;

/**
 * Уровень VOX Выкл или от 1 до 15; getValue() равен уровню.
 */
public class VOXLevelExtendedStationParameter extends AbstractStationParameter {

    /**
     * Index 0 is off, so index n stands for level n.
     */
    private static final String[] suggest = {
        "Выкл", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15",
    };

    public VOXLevelExtendedStationParameter() {
        super("1");
    }

    @Override
    public String getName() {
        return "Уровень VOX";
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof VOXLevelExtendedStationParameter)
            return "Уровень VOX Выкл или от 1 до 15";
        return "Упс :)";
    }
}
