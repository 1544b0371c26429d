/*
 * Holds an on/off choice for blocking VOX while the squelch is open. getValue returns true only
 * when the stored text equals the last suggestion, "Вкл". A null or any other text gives false.
 */
package callanex.core.parameters;

public class VOXInhibitReceiveStationParameter extends AbstractStationParameter {

    protected static int _id = 1;

    /**
     * The trailing comma adds no element, so the array has two entries and getValue relies on the
     * on entry being last.
     */
    public static final String[] suggest = {
        "Выкл",
        "Вкл",
    };
    public VOXInhibitReceiveStationParameter() {
        super(""+_id++);
    }

    @Override
    public String getName() {
        return "Запрет VOX при открытом шумоподавителе";
    }

    @Override
    public Object getValue() {
        return (v==null) ? false : suggest[suggest.length-1].contentEquals(v);
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
        if(o instanceof VOXInhibitReceiveStationParameter)
            return "Запрет VOX при открытом шумоподавителе Вкл/Выкл";
        return "Упс :)";
    }

}
