/*
 * Three-state display backlight setting (off, auto, on). Its value comes from the inherited
 * getValueIdx applied to the stored text, not from the text itself.
 */
package callanex.core.parameters;

public class LEDStationParameter extends AbstractStationParameter {
    public static final String[] suggest = {"Выкл"
    , "Авто"
    , "Вкл"
    };
    public LEDStationParameter() {
        super("1");
    }

    @Override
    public String getName() {
        return "Подсветка дисплея"; 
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
        if(o instanceof LEDStationParameter) {
            return "Подсветка дисплея";
        } else {
            return "Упс :)";
        }
    }

}
