/*
 * Describes which settings a VHF station exposes, grouped by UI panel. The constructor fills a map
 * from two panel names to ordered parameter names, getPanelList returns those panel names and
 * getParameters returns one panel's list.
 */
package callanex.core.proto.a23newVHF;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import callanex.core.StationConfiguration;

public class StationConfigurationArgutF23NewVHF implements StationConfiguration {

    /**
     * LinkedHashSet values keep parameter names in insertion order, while the HashMap returns
     * panel names in no fixed order.
     */
    private Map<String, Collection<String>> cfg;

    private void initConfig() {
        cfg = new HashMap<>();
        
        LinkedHashSet<String> item = new LinkedHashSet<>();
        item.add("SQLLevel");
        item.add("Beep");
        item.add("PowerSaving");
        item.add("FMReturn");
        item.add("PTTTimeout");
        item.add("VOXLevel");
        item.add("VOXDelay");
        item.add("VOXInhibitReceive");
        item.add("SoundAlarm");
        item.add("AlarmLanguage");
        cfg.put("MainSettingsJPanel", item);

        item = new LinkedHashSet<>();
        item.add("ChannelNum");
        item.add("ChannelState");
        item.add("VHFRxFrequencyF140T174");
        item.add("VHFTxFrequencyF140T174");
        item.add("RxToneDCS");
        item.add("TxToneDCS");
        item.add("ChannelBW");
        item.add("TxPowerHighLow");
        item.add("BusyLock");
        item.add("ChannelScanOnOff");
        cfg.put("ChannelBankPanel", item);
    }

    protected StationConfigurationArgutF23NewVHF() {
        initConfig();
    }

    @Override
    public Collection getPanelList() {
        return cfg.keySet();
    }

    @Override
    public Collection getParameters(String panel) {
        // BanksNum is answered with a new one-element set holding "1". Any other unknown panel
        // returns null, and a null panel throws NullPointerException.
        if (panel.contentEquals("BanksNum")) {
            Set<String> bn = new LinkedHashSet<>();
            bn.add("1");
            return bn;
        }
        return cfg.get(panel);
    }
}
