/*
 * Saves parameter values to a file as an XStream-serialized HashMap. Each entry maps a "name:ID"
 * key to the parameter's XML value, which is the format XmlParametersReader reads back.
 */
package callanex.core;

import com.thoughtworks.xstream.XStream;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class XmlParametersWriter implements ParametersWriter {
    private static final Logger logger = Logger.getLogger ("Main");
    private static final transient XStream xstream = new XStream();

    private static void saveConfig(String path, Map cfg) throws IOException {
        // FileOutputStream replaces any existing file at the path.
        try (FileOutputStream fos = new FileOutputStream(path)) {
            String xml = xstream.toXML(cfg);
            // getBytes uses the platform default charset, so the file's encoding depends on the
            // machine that writes it.
            fos.write(xml.getBytes());
            fos.flush();
        }
    }

    @Override
    public void setProgressController(ProgressController progressController) {
        this.progressController = progressController;
    }

    @Override
    public void write(String path, Set<StationParameter> pl) throws IOException {
        Map <String, String>map = new HashMap<>();
        // Two parameters with the same name and ID produce the same key, so the one written later
        // replaces the earlier entry.
        pl.stream().forEach(p -> map.put(p.getName() + ":" + p.getID(), p.getXmlValue()));
        saveConfig(path, map);
    }

    private ProgressController progressController = null;

}
