/*
 * Transmit time limit in seconds, offered in 15-second steps from 0 to 255 and reported as an
 * integer.
 */
package callanex.core.parameters;

public class PTTTimeoutStationParameter extends AbstractStationParameter {
    // sec
    public static final String[] suggest = {"0"
    , "15"
    , "30"
    , "45"
    , "60"
    , "75"
    , "90"
    , "105"
    , "120"
    , "135"
    , "150"
    , "165"
    , "180"
    , "195"
    , "210"
    , "225"
    , "240"
    , "255"
    };
    public PTTTimeoutStationParameter() {
        super("1");
    }

    @Override
    public String getName() {
        return "Ограничение непрерывной передачи";
    }

    @Override
    public Object getValue() {
        // The stored text is parsed directly as seconds, so "45" gives 45. Text that is not an
        // integer throws NumberFormatException.
        return Integer.parseInt(v);
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
        if(o instanceof PTTTimeoutStationParameter) {
            return "Ограничение непрерывной передачи [0-255]";
        } else if(o instanceof IllegalArgumentException) {
            return "Введено неверное значение [0-255]";
        } else {
            return "Упс :)";
        }
    }

}
