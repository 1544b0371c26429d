/*
 * Names the third key's tone; everything else comes from KeyToneStationParameter.
 */
package callanex.core.parameters;

public class Key03ToneStationParameter extends KeyToneStationParameter {
    @Override
    public String getName() {
        return "Тон клавиши 3";
    }
}
