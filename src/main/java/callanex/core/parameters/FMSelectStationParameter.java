/*
 * Chooses how the FM station is picked, "Ручной" (manual) or "Авто" (auto). getValue is true only
 * when the text is exactly "Авто", so true means automatic and an unset value means manual. The ID
 * comes from a static counter.
 */
package callanex.core.parameters;

public class FMSelectStationParameter extends AbstractStationParameter {

    protected static int _id = 1;

    public FMSelectStationParameter() {
        super("" + _id++);
    }
    public static final String[] suggest = {"Ручной", "Авто"};

    @Override
    public String getName() {
        return "Выбор FM станции";
    }

    @Override
    public Object getValue() {
        if (v == null) {
            return false;
        }
        // Exact, case-sensitive match against index 1.
        return suggest[1].contentEquals(v);
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof FMSelectStationParameter) {
            return "Выбор FM станции Авто/Ручной";
        } else {
            return "Упс :)";
        }
    }
}
