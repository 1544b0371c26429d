package callanex.core.parameters;

public final class VOXLevelZTV68StationParameter extends VOXLevelStationParameter {
    /**
     * Its own list, so the shared VOXLevelStationParameter list keeps levels up to 10 for the
     * other radios.
     */
    private static final String[] suggestZTV68 = {
            "Выкл",
            "1",
            "2",
            "3",
            "4",
            "5",
    };

    @Override
    public String[] getSuggest() {
        return suggestZTV68;
    }
}
