/*
 * Lists the parameters shown on each settings panel. initConfig, run once by the constructor,
 * fills a map from panel name to an insertion-ordered set of parameter base names.
 */
package callanex.core.proto.a44;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import callanex.core.StationConfiguration;

public class StationConfigurationArgutA44 implements StationConfiguration {

    public String CHANNEL_A_SETTINGS_KEY = "ChannelASettings";
    public String CHANNEL_B_SETTINGS_KEY = "ChannelBSettings";

    private Map<String, Collection<String>> cfg;

    private void initConfig() {
        /* Массив имен парметров, имя = instanceOf('ТекущееИмя' + 'StationParameter')*/
        cfg = new HashMap<>();
        LinkedHashSet<String> item = new LinkedHashSet<>();
        item.add("SQLLevel");
        item.add("ChannelBW");
        item.add("Beep");
        item.add("BatSaving");
        item.add("PTTTimeout");
        item.add("VOXLevel");
        item.add("LED");
        item.add("KeyLock");
        item.add("CallToneArgutA44");
        item.add("ModeA44");
        item.add("ScanA44");
        cfg.put("MainSettingsJPanel", item);
        //-----------CHANNEL BANK-------
        item = new LinkedHashSet<>();
        item.add("ChannelNum");
        item.add("ChannelState");
        item.add("UHFRxFrequency");
        item.add("UHFTxFrequency");
        item.add("RxToneDCS");
        item.add("TxToneDCS");
        item.add("TxPowerHighMidLow");
        item.add("BusyLock");
        cfg.put("ChannelBankPanel", item);

    }

    protected StationConfigurationArgutA44() {
        initConfig();
    }

    @Override
    public Collection getPanelList() {
        // The map is a HashMap, so the order of the panels is not fixed.
        return cfg.keySet();
    }

    @Override
    public Collection getParameters(String p) {
        // "BanksNum" is answered with the single fixed entry "12" instead of a map lookup; any
        // other unknown name gives null.
        if (p.contentEquals("BanksNum")) {
            Set<String> bn = new LinkedHashSet<>();
            bn.add("12");
            return bn;
        }
        return cfg.get(p);
    }
}
