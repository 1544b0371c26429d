/*
 * Builds a channel table. For each channel index, initChannel creates a fresh instance of every
 * named parameter class, registers it in ParametersHashSet and stores the row in table, while
 * colNames gathers distinct parameter names in first-seen order. The constructor then lays out a
 * header and a scrolling body, wraps each row in a ChannelBankLine and adds one header label per
 * collected name. Header and rows both use grid layouts, so columns line up only while each row
 * adds as many text fields as there are names.
 */
package callanex.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

import callanex.core.ParametersHashSet;
import callanex.core.StationParameter;

public class ChannelBankPanel extends JPanel{
    
    protected static final Logger logger = Logger.getLogger("Main");
    
    /**
     * Maps a channel index from 0 to channelsNum - 1 onto that channel's parameters in load order.
     */
    private final Map< Integer, Object[] > table;
    
    /**
     * Distinct parameter names in first-seen order, with one header cell per entry.
     */
    private final List<String> colNames;
    
    private JPanel chTableJPanel;
    private JScrollPane jScrollPane1;
    private JPanel titleJPanel;
    
    /**
     * Each channel gets fresh parameter instances, so channels never share one object. For
     * example, "X" loads callanex.core.parameters.XStationParameter. Names that fail
     * to load are logged and skipped, which leaves that row with fewer columns.
     */
    private void initChannel (int ch, Collection<String> supportedParameters) {
         
        final List <StationParameter> list = new LinkedList<>();
        
        final ParametersHashSet parametersHashSet = ParametersHashSet.getInstance();
        
        supportedParameters.stream().forEach((item) -> {
            
            Class clazz;
            
            try {
                clazz = Class.forName("callanex.core.parameters." + item + "StationParameter");
                StationParameter p = (StationParameter)clazz.newInstance();
                
                parametersHashSet.add(p);
                
                // The same name arrives once per channel, so without this check three channels
                // would produce three header cells for each parameter.
                if ( !colNames.contains(p.getName())) {
                    colNames.add(p.getName());
                }

                list.add( p);
                
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
                
                 // The doubled apostrophe is needed because the logger formats with MessageFormat,
                 // where a single quote would turn the rest of the pattern, placeholders included,
                 // into literal text.
                 logger.log(Level.WARNING, "Can''t find parameter: {0} error message: {1}", new Object[]{item, ex.getClass()});
            } 
        });
       
        table.put(ch, list.toArray());
    }
    
    
    public ChannelBankPanel (int channelsNum, Collection<String> supportedParameters) {
        
        table = new HashMap<>();
        
        colNames = new LinkedList<>();
        
        for ( int i = 0; i < channelsNum; i++) {
            initChannel(i, supportedParameters);
        }
        
        // Must run before the row loop, because it creates chTableJPanel, which is null until
        // then.
        initComponents();
        
        for ( int i = 0; i < channelsNum; i++) {
            // Keys run from 0 up, matching the indices stored by initChannel. With channelsNum of
            // 0 or less, no rows and no header cells are built.
            Object[] line = table.get(i);
            
            ChannelBankLine panel = new ChannelBankLine(line);
            chTableJPanel.add(panel);
        }
        
        colNames.stream().map((String name) 
                -> {
                    final JPanel cell = new JPanel();
                    cell.setLayout(new GridLayout());
                    // Two leading spaces indent the name within its cell.
                    final JLabel l = new JLabel("  " + name);
                    cell.add(l);
                    return cell;
        }).forEach(cell -> titleJPanel.add(cell));
        
    }
    
    
    @Override
    public String toString(){
        // Returns the panel's component name, which this class never sets itself.
        return getName();
    }

    private void initComponents() {
        
        titleJPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        chTableJPanel = new JPanel();

        setBorder( new LineBorder(new Color(204, 204, 204), 1, true));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        titleJPanel.setMaximumSize(new Dimension(32767, 30));
        titleJPanel.setMinimumSize(new Dimension(0, 30));
        titleJPanel.setPreferredSize(new Dimension(100, 30));
        titleJPanel.setLayout(new GridLayout(1, 0));
        add(titleJPanel);
        
        jScrollPane1.setBackground(getBackground());
        jScrollPane1.setBorder(null);
        // Clicking the scroll pane does not first run the focused field's InputVerifier.
        jScrollPane1.setVerifyInputWhenFocusTarget(false);
        jScrollPane1.setWheelScrollingEnabled(false);

        // The body panel never takes focus itself, so focus stays with the fields in the rows.
        chTableJPanel.setFocusable(false);
        chTableJPanel.setRequestFocusEnabled(false);
        chTableJPanel.setLayout(new BoxLayout(chTableJPanel, BoxLayout.PAGE_AXIS));
        jScrollPane1.setViewportView(chTableJPanel);

        add(jScrollPane1);
    }                                             
}
