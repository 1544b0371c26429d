/*
 * Declares which parameter names belong to each of two panels, main settings and channel bank, as
 * ordered sets of name stems, and reports a single bank. The stems match the writer's map keys
 * with the StationParameter suffix dropped.
 */
package callanex.core.proto.a53;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import callanex.core.StationConfiguration;

public class StationConfigurationArgutA53 implements StationConfiguration {

    private Map<String, Collection<String>> cfg;

    /**
     * LinkedHashSet keeps the parameters in the order they are added. The order of the panels,
     * taken from the HashMap keySet, is unspecified.
     */
    private void initConfig() {
        cfg = new HashMap<>();
        LinkedHashSet<String> item = new LinkedHashSet<>();
        item.add("PTTTimeout");
        item.add("AlarmLanguage");
        item.add("VOXLevelExtended");
        item.add("VOXDelay");
        item.add("SQLLevel");
        item.add("PowerSaving");
        item.add("Beep");
        item.add("KeyFuncArgutA53");
        item.add("CallToneArgutA53");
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
        item.add("CompandOnOff");
        cfg.put("ChannelBankPanel", item);
    }

    protected StationConfigurationArgutA53() {
        initConfig();
    }

    @Override
    public Collection getPanelList() {
        return cfg.keySet();
    }

    @Override
    public Collection getParameters(String p) {
        // "BanksNum" is answered with the one-element set {"1"} instead of a panel lookup. An
        // unknown panel name returns null, and a null p throws NullPointerException.
        if (p.contentEquals("BanksNum")) {
            Set<String> bn = new LinkedHashSet<String>();
            bn.add("1");
            return bn;
        } else {
            return cfg.get(p);
        }
    }
}
