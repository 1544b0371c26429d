package callanex.core.parameters;

/**
 * Function of the handheld's first programmable key. The index is the radio's code
 * (VHFHandheldRadioGeneralSettings.KEYS_FUNCTIONS).
 */
public class KeyFunc01HandheldStationParameter extends KeyFuncStationParameter {
    private static final String[] suggest = {"Нет функции"
    , "Сканирование"
    , "Тревога"
    , "Сброс канала"
    , "ШП 1"
    , "ШП 2"
    , "Тон"
    , "Банк"
    };
    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String getName() {
        return "Функция клавиши 1";
    }
}
