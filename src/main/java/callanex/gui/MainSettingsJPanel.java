/*
 * Builds the general-settings panel as a vertical stack of label-and-editor lines, one per
 * parameter name that loads. The constructor names the panel from the resource bundle, sets the
 * layout and then calls initLines. initLines turns each name into a parameter instance, wraps it
 * in a MainSettingsLinePanel, keeps it in table and registers it in ParametersHashSet.
 */
package callanex.gui;

import java.util.Collection;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

import callanex.Language;
import callanex.core.ParametersHashSet;
import callanex.core.StationParameter;

public class MainSettingsJPanel extends JPanel{
    
    /**
     * Loaded once when the class is initialized. Its "genSettings" entry becomes the panel name
     * that toString returns.
     */
    private static final ResourceBundle strings = Language.getResourceBundle();
    protected static final Logger logger = Logger.getLogger("Main");
    
    private final Collection <StationParameter> table;
    
    /**
     * Loads each parameter class from callanex.core.parameters with the
     * "StationParameter" suffix. Each one is registered in ParametersHashSet and kept in table.
     * Names that fail to load are logged and get no line.
     */
    private void initLines (Collection<String> supportedParameters) {
        
        StationParameter p;
        Class clazz;
        
        ParametersHashSet parametersHashSet = ParametersHashSet.getInstance();
        
        for (String item : supportedParameters) {
            
           try {
                // The class needs an accessible no-argument constructor; otherwise newInstance
                // throws one of the caught exceptions and the name is skipped.
                clazz = Class.forName("callanex.core.parameters." + item + "StationParameter");
                p = (StationParameter)clazz.newInstance();
                
                MainSettingsLinePanel panel = new MainSettingsLinePanel( p);
                add(panel);
                
                table.add(p);
                
                parametersHashSet.add(p);
                
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
                
                logger.log(Level.WARNING, "Can''t find parameter: {0} error message: {1}", new Object[]{item, ex.getClass()});
            } 
            
        }
        
    }
    
            
    public MainSettingsJPanel (Collection<String> supportedParameters) {
       
        setName(strings.getString("genSettings"));
        table = new LinkedList<>();
        // Must run before initLines, so the BoxLayout is set before any line is added.
        initComponents();
        initLines(supportedParameters);
    }
    
    
    @Override
    public String toString(){
        return getName();
    }
    
    
    private void initComponents() {
        
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
    }
    
}
