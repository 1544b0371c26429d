/*
 * Second handheld key function, using the first key's list of functions.
 */
package callanex.core.parameters;

public class KeyFunc02HandheldStationParameter extends KeyFunc01HandheldStationParameter {
    @Override
    public String getName() {
        return "Функция клавиши 2";
    }
}
