/*
 * Holds, for one station, which parameters each settings panel shows, read with XStream from an
 * XML file named after the station or "DefaultConfiguration.xml". When the file cannot be read, a
 * built-in default of two panels is used and written to that path, so later runs read it back.
 * getPanelList and getParameters answer from the map loaded in the constructor, which is not
 * reloaded afterwards.
 */
package callanex.core.proto.f25x;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import callanex.core.StationConfiguration;

public class StationConfigurationRadioKupol implements StationConfiguration {

    private static final Logger logger = Logger.getLogger("Main");
    /**
     * One XStream shared by all instances for reading and writing; its permissions are set once in
     * the static block below.
     */
    private static final transient XStream xstream = new XStream();
    static {
        // XStream accepts only null, primitives, HashMap, LinkedHashSet and String, so a file
        // naming any other type is rejected when read. A HashMap is written as <map>, which
        // XStream reads back as the type Map, so Map is allowed too.
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        xstream.allowTypes(new Class[]{ HashMap.class, Map.class, LinkedHashSet.class, String.class });
    }
    /**
     * The default layout has two panels, each with its parameter names in a LinkedHashSet so they
     * keep the listed order.
     */
    private static Map defaultConfig() {
        final Map<String, Collection<String>> ret = new HashMap<>();
        LinkedHashSet<String> item = new LinkedHashSet<String>();
        item.add("SQLLevel");
        item.add("KeyFunc01Handheld");
        item.add("KeyFunc02Handheld");
        item.add("KeyFunc03Handheld");
        item.add("Key01Tone");
        item.add("Key02Tone");
        item.add("Key03Tone");
        item.add("SoundAlarm");
        item.add("AlarmLanguage");
        item.add("PowerSaving");
        item.add("PTTTimeout");
        item.add("ScanAfterPTTTimeout");
        ret.put("MainSettingsJPanel", item);
        item = new LinkedHashSet<String>();
        item.add("ChannelName");
        item.add("UHFRxFrequency");
        item.add("UHFTxFrequency");
        item.add("RxTone");
        item.add("TxTone");
        ret.put("ChannelBankPanel", item);
        return ret;
    }

    private static Map getConfig(final String path) {
        Map<String, LinkedHashSet<String>> c;
        try (BufferedReader in = new BufferedReader( new FileReader(path) )) {
            String l, xml="";
            while ( (l = in.readLine()) != null ) {
                xml += l;
            }
            // A file naming a type outside the permissions, or XML that does not parse, makes
            // fromXML throw an unchecked exception that is not caught here and leaves the
            // constructor.
            c = (Map) xstream.fromXML(xml);
        } catch (IOException ex) {
            logger.log(Level.INFO, "{0}: {1} with message {2}", new Object[]{StationConfigurationRadioKupol.class, ex.getClass(), ex.getMessage()});
            // Any IOException, including a missing file, falls back to the defaults and writes
            // them to the same path.
            c = defaultConfig();
            saveConfig(path, c);
        }
        return c;
    }
    
    /**
     * Writes the map as XML in the platform default charset; failures are only logged, and the
     * caller keeps the map in memory.
     */
    private static void saveConfig(final String path, final Map cfg) {
        try ( FileOutputStream fos = new FileOutputStream(path) ) {
            String xml = xstream.toXML( cfg );
            fos.write( xml.getBytes() );
            fos.flush();
        } catch (FileNotFoundException ex) {
            logger.log(Level.INFO, "{0}: {1} with message {2}", new Object[]{StationConfigurationRadioKupol.class, ex.getClass(), ex.getMessage()});
        } catch (IOException ex) {
            logger.log(Level.INFO, "{0}: {1} with message {2}", new Object[]{StationConfigurationRadioKupol.class, ex.getClass(), ex.getMessage()});
        }
    }
            
    private final Map<String, LinkedHashSet<String>> c;
        
    public StationConfigurationRadioKupol(final String station) {
        // The file name is the station name followed by "Configuration.xml", resolved against the
        // working directory; for example "X" gives "XConfiguration.xml".
        c = getConfig(station+"Configuration.xml");
    }
    
    public StationConfigurationRadioKupol() {
        c = getConfig("DefaultConfiguration.xml");
    }

    @Override
    public Collection getPanelList() {
        // Panel names in the map's key order, which a HashMap leaves unspecified.
        return c.keySet();
    }

    @Override
    public Collection getParameters(String panel) {
        // The panel's parameters in the set's own order, or null for a panel not in the map.
        return c.get(panel);
    }

}
