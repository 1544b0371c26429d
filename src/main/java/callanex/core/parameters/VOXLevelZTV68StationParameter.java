package callanex.core.parameters;

public final class VOXLevelZTV68StationParameter extends VOXLevelStationParameter {
    @Override
    protected void reInitSuggest() {
        String[] _suggest = {
            "Выкл",
            "1",
            "2",
            "3",
            "4",
            "5",
        };
        // Once an instance exists, the shared static list holds only Выкл and levels 1–5.
        suggest = _suggest;
    }
}
