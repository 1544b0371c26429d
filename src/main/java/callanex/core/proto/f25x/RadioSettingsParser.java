/*
 * Converts settings bytes from the radio into general and channel settings objects that give back
 * bytes for saving.
 */
package callanex.core.proto.f25x;

public interface RadioSettingsParser {
    GeneralSettings parseGeneralSettings(final byte[] data);
    ChSettings parseChSettings(final byte[] data);
    
    public interface ChSettings {
        byte[] getData();
    }
    
    public interface GeneralSettings {
        byte[] getData();
    }
}
