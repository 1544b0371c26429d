/*
 * Names the first key's tone; everything else comes from KeyToneStationParameter.
 */
package callanex.core.parameters;

public class Key01ToneStationParameter extends KeyToneStationParameter {
    @Override
    public String getName() {
        return "Тон клавиши 1";
    }
}
