/*
 * Supplies the F1 key's display name and a three-option function list (call signal, alarm, no
 * function) on top of the shared key-function base.
 */
package callanex.core.parameters;

public class KeyFuncArgutA53StationParameter extends KeyFuncStationParameter {
    private static final String[] suggest = {"Вызывной сигнал"
    , "Тревога"
    , "Нет функции"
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
