/*
 * Describes what the configuration screens offer for this radio: two panels, each mapped to an
 * ordered list of parameter names, and a single bank. Most names match the writer's map keys with
 * the "StationParameter" suffix dropped.
 */
package callanex.core.proto.ZT_V68;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import callanex.core.StationConfiguration;

public class StationConfigurationZT_V68 implements StationConfiguration {

    /**
     * A HashMap, so getPanelList's order is not fixed, while each panel's LinkedHashSet keeps the
     * order in which names were added.
     */
    private Map<String, Collection<String>> cfg;

    private void initConfig() {
        cfg = new HashMap<>();
        LinkedHashSet<String> item;

        item = new LinkedHashSet<>();
        item.add("PTTZTV68Timeout");
        item.add("VOXLevelZTV68");
        item.add("VOXInhibitReceive");
        item.add("SQLLevel");
        item.add("PowerSaving");
        item.add("Beep");
        item.add("VoiceOnOff");
        item.add("KeyFuncArgutZTV68");
        item.add("ScanOnOff");
        cfg.put("MainSettingsJPanel", item);

        item = new LinkedHashSet<>();
        item.add("ChannelNum");
        item.add("ChannelState");
        item.add("UHFRxFrequency");
        item.add("UHFTxFrequency");
        item.add("RxToneDCS");
        item.add("TxToneDCS");
        item.add("ChannelBW");
        item.add("TxPowerHighLow");
        item.add("BusyLockQTDQT");
        item.add("ChannelScanOnOff");
        cfg.put("ChannelBankPanel", item);

    }

    protected StationConfigurationZT_V68() {
        initConfig();
    }

    @Override
    public Collection getPanelList() {
        return cfg.keySet();
    }

    @Override
    public Collection getParameters(String panel) {
        // "BanksNum" is answered before the map lookup and always lists the single bank "1"; any
        // other panel name not in the map yields null.
        if (panel.contentEquals("BanksNum")) {
            Set<String> bn = new LinkedHashSet<>();
            bn.add("1");
            return bn;
        }
        return cfg.get(panel);
    }

}
