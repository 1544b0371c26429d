/*
 * Loads parameter values from an XML file that holds a map from "name:ID" keys to value strings.
 * getMap reads the whole file into one string and deserializes it with a restricted XStream. read
 * then looks up each parameter's key and parses any value it finds.
 */
package callanex.core;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;


public class XmlParametersReader implements ParametersReader {

    private static final Logger logger = Logger.getLogger ("Main");

    /**
     * The instance is built once and shared by all readers.
     */
    private static final transient XStream xstream = createXStream();

    /**
     * Only HashMap, String and null may be deserialised. Any other type makes fromXML throw an
     * XStream exception, which is not an IOException and is not caught here. A HashMap is written
     * as <map>, which XStream reads back as the type Map, so Map is allowed too.
     */
    private static XStream createXStream() {
        XStream x = new XStream();
        x.addPermission(NoTypePermission.NONE);
        x.addPermission(NullPermission.NULL);
        x.allowTypes(new Class[]{HashMap.class, Map.class, String.class});
        return x;
    }

    private static Map getMap(String path) {
        Map c;
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            String xml = "";
            while (true) {
                String l = in.readLine();
                if (l == null) {
                    break;
                }
                // Lines are joined without separators, so line breaks inside the XML are dropped
                // before parsing.
                xml = xml + l;
            }
            c = (Map) xstream.fromXML(xml);
        } catch (IOException e) {
            logger.log(Level.INFO, "{0}: {1} with message {2}", new Object[]{XmlParametersReader.class, e.getClass(), e.getMessage()});
            c = null;
        }
        return c;
    }

    @Override
    public void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }

    @Override
    public void read(String path, Set<StationParameter> pl) {
        Map <String, String> map = getMap(path);
        if (map == null) return;
        pl.stream().forEach(p -> {
            // For example, a parameter named "Freq" with ID "3" is looked up under "Freq:3".
            // Parameters that have no entry keep their current value.
            String value = map.get(p.getName() + ":" + p.getID());
            if (value != null) {
                try {
                    p.parseXmlValue(value);
                } catch (IllegalArgumentException e) {
                    // A value the parameter rejects is logged, and the remaining parameters are
                    // still processed.
                    logger.log(Level.INFO, "{0}: {1} with message {2}", new Object[]{XmlParametersReader.class, e.getClass(), e.getMessage()});
                }
            }
        });
    }

    private ProgressController progressController = null;
}
