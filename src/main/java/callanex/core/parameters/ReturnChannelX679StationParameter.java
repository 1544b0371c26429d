/*
 * Scan-mode transmit setting with four text choices about which channel carries the transmission.
 * Its value comes from the inherited getValueIdx applied to the stored text.
 */
package callanex.core.parameters;

public class ReturnChannelX679StationParameter extends AbstractStationParameter {
    protected static int _id = 1;
    public static final String[] suggest = {"Выбранный канал"
        , "Выбранный канал + текущий канал"
        , "Приоритетный канал"
        , "Приоритетный канал + текущий канал"
        };
    public ReturnChannelX679StationParameter() {
        // Ids come from a shared static counter that is post-incremented, so successive instances
        // get "1", "2", "3" and so on.
        super("" + _id++);
    }

    @Override
    public String getName() {
        return "Передача в режиме сканирования"; 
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
        if(o instanceof ReturnChannelX679StationParameter) {
            return "Передача в режиме сканирования";
        } else {
            return "Упс :)";
        }
    }

}
