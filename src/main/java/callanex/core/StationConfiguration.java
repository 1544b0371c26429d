/*
 * Declares string keys for the main panel, three additional panels, their names, the channel bank
 * panel, and the bank and channel counts. It also declares access to the panel list and to
 * parameters for a given context.
 */
package callanex.core;

import java.util.Collection;

public interface StationConfiguration {

    /**
     * The key values are fixed strings, so changing one changes every lookup that uses it.
     */
    String MAIN_SETTINGS_PANEL_KEY = "MainSettingsJPanel";
    String ADDITIONAL_SETTINGS_PANEL_1_KEY = "Add1SettingsJPanel";
    String ADDITIONAL_SETTINGS_PANEL_2_KEY = "Add2SettingsJPanel";
    String ADDITIONAL_SETTINGS_PANEL_3_KEY = "Add3SettingsJPanel";

    String ADDITIONAL_SETTINGS_PANEL_1_NAME_KEY="Add1SettingsJPanelName";
    String ADDITIONAL_SETTINGS_PANEL_2_NAME_KEY="Add2SettingsJPanelName";
    String ADDITIONAL_SETTINGS_PANEL_3_NAME_KEY="Add3SettingsJPanelName";
    
    String CHANNEL_SETTINGS_PANEL_KEY = "ChannelBankPanel";
    
    String NOF_BANKS = "BanksNum";
    String NOF_CHANNELS = "BankNofChannels";
    
    /**
     *Возвращает коллекцию из компонентов Panel
     *с перечнем панелей на вкладке "Настройки станции"
     */
    Collection getPanelList();
    
    /**
     * Возвращает список всех параметров заданного контекста
     */
    Collection getParameters(String context);
}
