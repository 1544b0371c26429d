/*
 * Names the second key's tone; everything else comes from KeyToneStationParameter.
 */
package callanex.core.parameters;

public class Key02ToneStationParameter extends KeyToneStationParameter {
    @Override
    public String getName() {
        return "Тон клавиши 2";
    }
}
