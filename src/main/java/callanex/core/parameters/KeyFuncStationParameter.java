/*
 * Common base for F1 key function parameters. It passes "1" to the superclass and makes every
 * subclass provide its own option list. It also gives the tooltip text.
 */
package callanex.core.parameters;

public abstract class KeyFuncStationParameter extends AbstractStationParameter {
    public KeyFuncStationParameter() {
        super("1"); 
    }
    @Override
    abstract public String[] getSuggest();
    @Override
    public String commentItPlease(Object o) {
        if(o instanceof KeyFuncStationParameter) {
            return "Функция клавиши";
        } else {
            return "Упс :)";
        }
    }
}
