/*
 * Builds one table row from an array of StationParameter objects, adding only those whose GUI
 * component is a JTextField. Each added field gets an input verifier, Escape/Enter handling,
 * copy/paste shortcuts routed to ClipBoard and a hover highlight. All parameters added to the row
 * share one Set: each is handed that Set through attach, and the same Set goes to ClipBoard
 * whenever any field in the row gains focus. The static counter chCnt alternates row colors across
 * every row built, and the setBackground/setForeground overrides pass each color on to the row's
 * fields.
 */
package callanex.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.InputVerifier;
import javax.swing.JPanel;
import javax.swing.JTextField;

import callanex.core.ClipBoard;
import callanex.core.StationParameter;

public final class ChannelBankLine extends JPanel {
    
    /**
     * Set once from the os.name system property; it selects which key code counts as the shortcut
     * modifier.
     */
    private final boolean isMacOS;
    
    private final Color MOUSE_IN_COLOR = new Color(133, 166, 205);
    private final Color MACOS_GREY = new Color(240,244,247);
    private final Color WIN_GREY = new Color(225,235,242);
    /**
     * Resting color of this row, restored by setDefaultBackground after a hover ends.
     */
    private final Color lineBackground;
    
    /**
     * Parameters whose text fields were added to this row. The same instance is passed to every
     * member's attach and to ClipBoard, so it must not be replaced after construction.
     */
    private final Set <StationParameter> attachedParameters;
    
    /**
     * Counts every ChannelBankLine ever constructed, in any panel, so striping continues from one
     * table into the next rather than restarting at each table.
     */
    private static int chCnt = 0;
    
  
    /**
     * Creates the line of one channel; every second line gets a grey background.
     */
    public ChannelBankLine(Object[] params) {
        
        attachedParameters = new HashSet<>();
        
        String vers = System.getProperty("os.name").toLowerCase();
        // Case is folded first, so for example "Mac OS X" lowers to "mac os x" and matches.
        isMacOS = vers.indexOf("mac") != -1;
        
        // The counter's value before the increment picks the color: the first line built reads 0
        // and gets grey, the second reads 1 and gets white, and the third reads 2 and gets grey
        // again.
        if ( chCnt++ % 2 != 0) {
            lineBackground = Color.WHITE;
        }
        else if ( isMacOS) {
            lineBackground = MACOS_GREY;
        }
        else {
            lineBackground = WIN_GREY;
        }
        
        // Runs before fields are added, so the GridLayout is in place and each field becomes one
        // equal-width cell.
        initComponents();
        
        for (Object item : params) {
            
            // Every element must be a StationParameter, since any other object makes this cast
            // throw. Components that are not text fields are skipped entirely: they get no cell
            // and no listeners, and they are not attached.
            StationParameter p = (StationParameter)item;
            Component component = p.getGUIComponent();
            
            if ( component instanceof JTextField )
            {
                final JTextField jTextField = (JTextField)component;
                // The verifier receives the field, its parameter and the row color.
                final InputVerifier iv = new JTextFieldInputVerifier( jTextField, p, lineBackground);
                
                jTextField.setInputVerifier(iv);        
                // The field starts out with the parameter's current value as its text.
                jTextField.setText(p.toString());
                jTextField.setForeground(Color.BLACK);
                jTextField.setBorder(null);
                
                attachedParameters.add(p);
                
                jTextField.addFocusListener(new FocusListener(){

                    @Override
                    public void focusGained(FocusEvent fe) {
                        // Passes the whole row's set rather than the single parameter, so
                        // ClipBoard sees every parameter of the focused channel.
                        ClipBoard.getInstance().parameterSelected(attachedParameters);
                    }

                    @Override
                    public void focusLost(FocusEvent fe) {
                    }
                });
                 
                jTextField.addKeyListener(  new KeyAdapter() {

                    
                    // These flags track which keys are down between events, so Ctrl then C and C
                    // then Ctrl both count as the combination.
                    private boolean ctrlPressed = false;
                    private boolean cPressed = false;
                    private boolean vPressed = false;

                    @Override
                    public void keyTyped(final KeyEvent e) {
                        final int k = e.getKeyChar();

                        // Escape discards the typed text by restoring the parameter's value and
                        // then verifies it. Enter verifies the typed text as it stands. Any other
                        // character falls through to default and is left to the field.
                        switch (k) {
                            default:
                                break;
                            case 27: //esc
                                jTextField.setText(p.toString());
                                iv.verify(jTextField);
                                break;
                            case 10: //enter
                                iv.verify(jTextField);
                                break;
                        }
                    }

                    @Override
                    public void keyPressed(final KeyEvent e) {
                        
                        // While text is selected no flag is set, so the field's own shortcuts act
                        // on the selection instead of ClipBoard.
                        if ( jTextField.getSelectedText() != null) return;
                        
                        switch (e.getKeyCode()) {
                            case KeyEvent.VK_CONTROL: //Windows CTRL key
                                if ( ! isMacOS) {
                                    ctrlPressed = true;
                                }
                                break;
                            case 157: //MacOS Command key
                                if ( isMacOS) {
                                    ctrlPressed = true;
                                }
                                break;
                            case KeyEvent.VK_C:
                                cPressed = true;
                                break;
                            case KeyEvent.VK_V:
                                vPressed = true;
                                break;
                        }

                        // Consuming the event keeps the field's built-in copy or paste from
                        // running alongside ClipBoard's.
                        if (ctrlPressed && cPressed) {
                            ClipBoard.getInstance().doCopy();
                            e.consume();
                            
                        } else if (ctrlPressed && vPressed) {
                            ClipBoard.getInstance().doPaste();
                            e.consume();
                        }
                    }

                    @Override
                    public void keyReleased(final KeyEvent e) {
                        
                        // Releases clear the flags even during a selection, so no flag stays set
                        // after its key is up.
                        switch (e.getKeyCode()) {
                            
                            
                            case KeyEvent.VK_CONTROL: //Windows CTRL key
                                if ( !isMacOS) {
                                    ctrlPressed = false;
                                }
                                break;
                            case 157: //MacOS Command key
                                if ( isMacOS) {
                                    ctrlPressed = false;
                                }
                                break;
                            case KeyEvent.VK_C:
                                cPressed = false;
                                break;
                            case KeyEvent.VK_V:
                                vPressed = false;
                                break;
                        }

                        // Reached when some other key is released while the modifier and C or V
                        // are still down. The event is consumed so the field does not act on it.
                        if (ctrlPressed && cPressed) {
                            System.out.println("Blocked CTRl+C");
                            e.consume();

                        } else if (ctrlPressed && vPressed) {
                            System.out.println("Blocked CTRl+V");
                            e.consume();
                        }
                    }
                });
                
                jTextField.addMouseListener(new MouseAdapter() {

                    @Override
                    public void mouseEntered(MouseEvent me) {
                        // Calls the overrides below, so every field in the row, not just the one
                        // under the mouse, takes the highlight.
                        setBackground(MOUSE_IN_COLOR);
                        setForeground(Color.WHITE);

                    }

                    @Override
                    public void mouseExited(MouseEvent me) {
                        setDefaultBackground();
                        setDefaultForeground();
                    }

                });
                
                add(jTextField);
                
                
            }
        }
        
        // Runs after the loop, so each parameter is attached to the complete set of its row's
        // parameters.
        attachedParameters.stream().forEach((p) -> 
        {
            p.attach(attachedParameters);
        });
        
        
        // Called last, once all fields exist, because the color is copied only to children that
        // are present at the time of the call.
        setDefaultBackground();
        
    }
    
    
    public void setDefaultBackground(){
        
        // Uses the superclass setter for the panel itself and then sets each child directly, which
        // gives the same result as the overridden setBackground.
        super.setBackground(lineBackground);

        Component [] children = this.getComponents();
        
        for (Component item : children) {
            item.setBackground(lineBackground);
        }
    }
    
    public void setDefaultForeground(){
        
        super.setForeground(Color.BLACK);
        
        Component[] children = this.getComponents();
        
        for (Component item : children) {
            item.setForeground(Color.BLACK);
        }        
    }

    @Override
    public void setForeground(final Color color){
        
        super.setForeground(color);

        Component [] children = this.getComponents();
        
        for (Component item : children) {
            item.setForeground(color);
        }
    }

    @Override
    public void setBackground(final Color color){
        
        super.setBackground(color);

        final Component [] children = this.getComponents();
        
        for (Component item : children) {
            item.setBackground(color);
        }
    }
    
    
    /** 
     * This method is called from within the constructor to initialize the 
     * form. 
     */                          
    private void initComponents() {

        // Height is capped at 30 pixels. A preferred width of 0 leaves the width to the parent's
        // layout.
        setMaximumSize(new Dimension(32767, 30));
        setPreferredSize(new Dimension(0, 30));
        setLayout(new GridLayout());
    }
       
    
}
