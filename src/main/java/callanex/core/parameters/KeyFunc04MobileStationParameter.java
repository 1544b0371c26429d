/*
 * Fourth mobile-radio key function, using the first key's list of functions.
 */
package callanex.core.parameters;

public class KeyFunc04MobileStationParameter extends KeyFunc01MobileStationParameter {
    @Override
    public String getName() {
        return "Функция клавиши 4";
    }
}
