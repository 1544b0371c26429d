/*
 * Describes the station layout as a map from panel keys to ordered collections of parameter names,
 * built once by the constructor. getPanelList returns the map's keys and getParameters returns the
 * collection for one key. getParameters answers "BanksNum" with {"1"} and "BankNofChannels" with
 * {"8"} before consulting the map. The channel panel lists the UHF0 DR25 frequency parameters.
 */
package callanex.core.proto.dr25.dmr;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import callanex.Language;
import callanex.core.StationConfiguration;

/**
 * Структура стоек
 *
 */
public class StationConfigurationArgutDR25DMRU0 implements StationConfiguration {

    /**
     * Loaded once per class; only the panel title entry uses it.
     */
    private static final ResourceBundle strings = Language.getResourceBundle();
    private Map<String, Collection<String>> cfg;

    private void initConfig() {
        cfg = new HashMap<>();
        LinkedHashSet<String> item;
        // LinkedHashSet keeps the names in insertion order, which is the order they are listed for
        // the panel.
        item = new LinkedHashSet<>();
        item.add("ChannelDR1000");
        item.add("DeviceNameDR1000");
        item.add("IpAddrDR1000");
        item.add("GwIpAddrDR1000");
        item.add("MaskDR1000");
        item.add("DhcpDR1000On");
        item.add("UserNameDR1000");
        item.add("UserPwdDR1000");
        item.add("VoIPRetransmission");
        item.add("SQLLevel15");
        item.add("BeaconTimeout");
        item.add("BeaconDuration");
        item.add("SerialDR1000");
        cfg.put("MainSettingsJPanel", item);
        item = new LinkedHashSet<>();
        item.add("ChannelNum");
        item.add("ChannelModeDR1000");
        item.add("UHF0RxFrequencyDR25");
        item.add("UHF0TxFrequencyDR25");
        item.add("RxToneDR1000");
        item.add("TxToneDR1000");
        item.add("RxCcDR25DMR");
        item.add("TxCcDR25DMR");
        item.add("TxPowerHighMidLow");
        item.add("ChannelRepeaterModeDR1000");
        item.add("ChannelBW");
        cfg.put("ChannelBankPanel", item);
        // A list rather than a set, because the same name is added ten times and a set would keep
        // only one copy; ten matches the RoIP slots the writer sends.
        final Collection roIpSites = new LinkedList();
        roIpSites.add("RoIPSiteSettingsDR1000");
        roIpSites.add("RoIPSiteSettingsDR1000");
        roIpSites.add("RoIPSiteSettingsDR1000");
        roIpSites.add("RoIPSiteSettingsDR1000");
        roIpSites.add("RoIPSiteSettingsDR1000");
        roIpSites.add("RoIPSiteSettingsDR1000");
        roIpSites.add("RoIPSiteSettingsDR1000");
        roIpSites.add("RoIPSiteSettingsDR1000");
        roIpSites.add("RoIPSiteSettingsDR1000");
        roIpSites.add("RoIPSiteSettingsDR1000");
        cfg.put("Add1SettingsJPanel", roIpSites);
        item = new LinkedHashSet<>();
        // This entry is a localized display name from the bundle, not a parameter name.
        item.add(strings.getString("nodesList"));
        cfg.put("Add1SettingsJPanelName", item);
    }

    /**
     * Protected, so instances can be created only from this package or a subclass.
     */
    protected StationConfigurationArgutDR25DMRU0() {
        initConfig();
    }

    @Override
    public Collection getPanelList() {
        // Returns the HashMap's live key view, whose iteration order is not defined.
        return cfg.keySet();
    }

    @Override
    public Collection getParameters(String p) {
        // A new single-element set is returned on each call; a null p throws NullPointerException
        // from contentEquals.
        if (p.contentEquals("BanksNum")) {
            final Set<String> bn = new LinkedHashSet<>();
            bn.add("1");
            return bn;
        }
        if (p.contentEquals("BankNofChannels")) {
            final Set<String> bn = new LinkedHashSet<>();
            bn.add("8");
            return (bn);
        }
        // Returns null for a key that was never put.
        return cfg.get(p);
    }
}
