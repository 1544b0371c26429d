/*
 * Energy-saving on/off switch for the station. Each instance has the fixed ID "1", because no
 * counter is used. getValue is true only for an exact "Вкл" and false for any other text or when
 * unset.
 */
package callanex.core.parameters;

public class EnergySaveStationParameter extends AbstractStationParameter {

    public EnergySaveStationParameter() {
        // Fixed ID with no counter, so ChannelStationParametersIDReset has nothing to reset here.
        super("1");
    }
    public static final String[] suggest = {"Выкл", "Вкл"};

    @Override
    public String getName() {
        return "Режим сохранения энергии";
    }

    @Override
    public Object getValue() {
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
        if (o instanceof EnergySaveStationParameter) {
            return "Включение/Выключение энергосбережения станции";
        } else {
            return "Упс :)";
        }
    }
}
