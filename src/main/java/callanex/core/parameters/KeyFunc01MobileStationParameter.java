package callanex.core.parameters;

/**
 * Function of the mobile radio's first programmable key. The index is the radio's code
 * (VHFMobileRadioGeneralSettings.KEYS_FUNCTIONS).
 */
public class KeyFunc01MobileStationParameter extends KeyFuncStationParameter {
    private static final String[] suggest = {"Нет функции"
    , "Сканирование"
    , "ШП Откл/Вкл"
    , "Внешнее устройство"
    , "Сброс канала"
    , "Тон"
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
