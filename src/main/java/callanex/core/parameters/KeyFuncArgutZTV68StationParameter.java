/*
 * Supplies the F1 key's display name and a four-option function list, starting with no function,
 * on top of the shared key-function base.
 */
package callanex.core.parameters;

public class KeyFuncArgutZTV68StationParameter extends KeyFuncStationParameter {
    private static final String[] suggest = {"Нет функции"
    , "ШП Откл/Вкл"
    , "Мощность ПРД повыш./пониж."
    , "Тревога"
    };
    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String getName() {
        return "Функция клавиши Ф1"; 
    }
}
