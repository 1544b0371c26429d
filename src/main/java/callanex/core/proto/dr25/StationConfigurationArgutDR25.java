/*
 * Hands every key to the parent configuration unchanged, except "ChannelBankPanel". That list is
 * copied into a new ordered set, with "RxCcDR25DMR" and "TxCcDR25DMR" replaced by "RxCcDR1000" and
 * "TxCcDR1000" in the same positions.
 */
package callanex.core.proto.dr25;

import java.util.Collection;
import java.util.LinkedHashSet;

import callanex.core.proto.dr25.dmr.StationConfigurationArgutDR25DMR;

/**
 * Таблица DR-25: как у DMR-варианта 430-470, но коды цвета DR1000 (Авто, 0..64).
 */
public class StationConfigurationArgutDR25 extends StationConfigurationArgutDR25DMR {

    @Override
    public Collection getParameters(String p) {
        Collection list = super.getParameters(p);
        if (p.contentEquals("ChannelBankPanel")) {
            LinkedHashSet<String> item = new LinkedHashSet<>();
            for (Object n : list) {
                item.add(n.equals("RxCcDR25DMR") ? "RxCcDR1000" : n.equals("TxCcDR25DMR") ? "TxCcDR1000" : (String) n);
            }
            return item;
        }
        return list;
    }
}
