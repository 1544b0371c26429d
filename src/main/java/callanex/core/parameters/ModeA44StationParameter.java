/*
 * Two-choice setting that shows the selected channel either by channel or by frequency, exposed as
 * a Boolean.
 */
package callanex.core.parameters;

public class ModeA44StationParameter extends AbstractStationParameter {
    public static final String[] suggest = {"Канал"
    , "Частота"
    };
    public ModeA44StationParameter() {
        super("1");
    }

    @Override
    public String getName() {
        return "Отображение установленного канала"; 
    }


    @Override
    public Object getValue() {
        // True only for the second entry, "Частота". Null, "Канал" or any other text gives false.
        if(v == null) return false;
        return suggest[1].contentEquals(v);
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
        if(o instanceof ModeA44StationParameter) {
            return "Отображение установленного канала";
        } else {
            return "Упс :)";
        }
    }

}
