/*
 * Lays out one setting as a two-column row, with the parameter's name and a colon on the left and
 * the parameter's own editor component on the right. When that editor gains focus, ClipBoard is
 * told that this single parameter is selected.
 */
package callanex.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JLabel;
import javax.swing.JPanel;

import callanex.core.ClipBoard;
import callanex.core.StationParameter;

public class MainSettingsLinePanel extends JPanel {
    
    private final Component component;
    private final JLabel jLabel;
    
    public MainSettingsLinePanel(final StationParameter p) {
        
        // Sets the grid layout before the label and editor are added, so they fill its two columns
        // in that order.
        initComponents();
        
        this.component = p.getGUIComponent();
        component.addFocusListener(new FocusListener()
        {
            @Override
            public void focusGained(final FocusEvent e) {
                ClipBoard.getInstance().parameterSelected(p);
            }

            @Override
            public void focusLost(FocusEvent e) {
            }
        });

        
        jLabel = new JLabel( p.getName() + ":");
        
        add(jLabel);
        add(component);
        
        doLayout();
        
        updateUI();
    }
    
    private void initComponents() {
        
        setMaximumSize(new Dimension(32767, 40));
        setMinimumSize(new Dimension(400, 30));
        setPreferredSize(new Dimension(400, 40));
        // Zero rows lets the grid add rows as needed while keeping two columns, 5 pixels apart
        // horizontally and 10 vertically.
        setLayout(new GridLayout(0, 2, 5, 10));
    }
    
}
