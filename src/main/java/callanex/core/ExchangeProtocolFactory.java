/*
 * Maps radio ids to protocol implementations and creates a protocol for a chosen radio. A static
 * table of id and class pairs fills two lookup maps once, when the class loads. The first map goes
 * from id to localized display name, and the second from display name to protocol class.
 * getExchangeProtocolForRadio uses both maps to resolve its argument and then builds the protocol
 * with the caller's listener.
 */
package callanex.core;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import callanex.Language;
import callanex.core.proto.ZT_V68.ExchangeProtocolZT_V68;
import callanex.core.proto.a23new.ExchangeProtocolArgut23New;
import callanex.core.proto.a23newVHF.ExchangeProtocolArgut23NewVHF;
import callanex.core.proto.a44.ExchangeProtocolArgutA44;
import callanex.core.proto.a53.ExchangeProtocolArgut53;
import callanex.core.proto.dr25.ExchangeProtocolArgutDR25;
import callanex.core.proto.dr25.dmr.ExchangeProtocolArgutDR25DMR;
import callanex.core.proto.dr25.dmr.ExchangeProtocolArgutDR25DMRU0;
import callanex.core.proto.dr25.dmr.ExchangeProtocolArgutDR25DMRV;
import callanex.core.proto.f25x.ExchangeProtocolRadioKupol;
import callanex.core.proto.xw679.ExchangeProtocolArgut24New;

public class ExchangeProtocolFactory {

    /**
     * Pairs a radio id with its protocol class. It is used only to fill the maps in the static
     * block.
     */
    private static class RadioType {

        final String id;
        final Class proto;

        public RadioType(String id, Class proto) {
            this.id = id;
            this.proto = proto;
        }
    }

    /**
     * Both maps are static and shared by every factory instance. Protocols are keyed by display
     * name, not by id.
     */
    protected static final Map<String, String> availableRadios = new HashMap<> ();
    protected static final Map<String, Class> availableProtocols = new HashMap<> ();


    private static final ResourceBundle strings = Language.getResourceBundle ();
    
    /**
     * Several ids can share one class. For example, F25H and F24K both use the Kupol protocol.
     */
    private static final RadioType[] radios = {
        new RadioType("F25H", ExchangeProtocolRadioKupol.class),
        new RadioType("F24K", ExchangeProtocolRadioKupol.class),
        new RadioType("A24N", ExchangeProtocolArgut24New.class),
        new RadioType("A23N", ExchangeProtocolArgut23New.class),
        new RadioType("A23NV", ExchangeProtocolArgut23NewVHF.class),
        new RadioType("A53", ExchangeProtocolArgut53.class),
        new RadioType("A44", ExchangeProtocolArgutA44.class),
        new RadioType("G44", ExchangeProtocolZT_V68.class),
        new RadioType("DR25", ExchangeProtocolArgutDR25.class),
        new RadioType("DR25-DMR", ExchangeProtocolArgutDR25DMR.class),
        new RadioType("DR25-DMRU0", ExchangeProtocolArgutDR25DMRU0.class),
        new RadioType("DR25-DMRV", ExchangeProtocolArgutDR25DMRV.class)
    };

    static {
        for (RadioType r : radios) {
            // Every id must be a key in the language bundle. ResourceBundle.getString throws for a
            // missing key, and that would fail class loading.
            availableRadios.put(r.id, strings.getString(r.id));
            availableProtocols.put(strings.getString(r.id), r.proto);
        }
    }
    
    public Map<String, String> getAvailableRadios() {
        // Callers get a read-only view, so the shared map cannot be changed through it.
        return Collections.unmodifiableMap(availableRadios);
    }
    
    /**
     * Takes either an id or a display name. An id is translated first; anything else is used as a
     * name. An unknown radio is logged and gives null. Each protocol class needs a public
     * constructor taking a Listener. Any reflection failure, including an exception from that
     * constructor, is logged and null is returned.
     */
    public ExchangeProtocol getExchangeProtocolForRadio(String id_or_name, ExchangeProtocol.Listener l) {

        String name = availableRadios.get(id_or_name);
        // For an id such as "A44", the first map returns its display name. A display name has no
        // entry there, so it is used as is.
        if (name == null) name = id_or_name;
        Class cl = availableProtocols.get(name);
        if (cl == null) {
            Logger.getLogger(ExchangeProtocolFactory.class.getName()).log(Level.SEVERE, "Unknown radio: {0}", id_or_name);
            return null;
        }
        try {
            // The same listener is passed to every protocol built here.
            Constructor constructor = cl.getConstructor(ExchangeProtocol.Listener.class);
            return (ExchangeProtocol) constructor.newInstance(l);
        } catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            Logger.getLogger(ExchangeProtocolFactory.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
