/*
 * Tells the configuration screens which parameter names each panel shows for this station model:
 * ten general settings under "MainSettingsJPanel" and ten channel fields under "ChannelBankPanel",
 * with a single bank.
 */
package callanex.core.proto.a23new;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import callanex.core.StationConfiguration;

public class StationConfigurationArgutF23New implements StationConfiguration{
    
    /**
     * Maps panel name to parameter names; LinkedHashSet keeps the listed order, while the HashMap
     * gives the panel keys no fixed order.
     */
    private Map<String,Collection<String>> cfg;
    
    private void initConfig(){

        cfg = new HashMap<>();
        LinkedHashSet<String> item;

        item = new LinkedHashSet<>();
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
        cfg.put("MainSettingsJPanel",item);        
        
        item = new LinkedHashSet<>();
        // These names match the class-name prefixes the writer looks up, such as ChannelState for
        // ChannelStateStationParameter.
        item.add("ChannelNum");
        item.add("ChannelState");
        item.add("UHFRxFrequency");
        item.add("UHFTxFrequency");
        item.add("RxToneDCS");
        item.add("TxToneDCS");
        item.add("ChannelBW");
        item.add("TxPowerHighLow");
        item.add("BusyLock");
        item.add("ChannelScanOnOff");
        cfg.put("ChannelBankPanel",item);

    }
    
    protected StationConfigurationArgutF23New() {

        initConfig();
        
    }    
    
    @Override
    public Collection getPanelList() {

        return cfg.keySet();
        
    }

    @Override
    public Collection getParameters(String p) {
        
        // "BanksNum" is answered before the map lookup with one bank, "1"; any other name not in
        // cfg returns null.
        if( p.contentEquals("BanksNum") ){
            Set<String> bn=new LinkedHashSet<>();
            bn.add("1");
            return bn;
        }
        
        return cfg.get(p);
        
    } 
}
