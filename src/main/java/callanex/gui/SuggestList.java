/*
 * Shows a borderless, fixed-size popup list of suggestions under a text component and writes the
 * clicked entry into that component. show stores the component and the string array in fields that
 * the list model and the click handler read later, so a click can only be handled after show has
 * run. The popup closes itself when its window loses focus or when an entry is clicked. Both
 * events go through the private FormListener, which forwards them to the handlers.
 */
package callanex.gui;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.text.JTextComponent;

public class SuggestList extends JFrame {

    /**
     * Creates new form SuggestList
     */
    public SuggestList() {
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        rootJPanel = new JPanel();
        jScrollPane = new JScrollPane();
        jList = new JList<>();

        FormListener formListener = new FormListener();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        setUndecorated(true);
        addWindowFocusListener(formListener);

        // The panel, scroll pane and list are all set not to request focus on a mouse click and
        // not to run the text field's InputVerifier when they become a focus target.
        rootJPanel.setFocusable(false);
        rootJPanel.setRequestFocusEnabled(false);
        rootJPanel.setVerifyInputWhenFocusTarget(false);
        rootJPanel.setLayout(new GridLayout(1, 0));

        jScrollPane.setRequestFocusEnabled(false);
        jScrollPane.setVerifyInputWhenFocusTarget(false);

        jList.setRequestFocusEnabled(false);
        jList.setVerifyInputWhenFocusTarget(false);
        jList.addMouseListener(formListener);
        jScrollPane.setViewportView(jList);

        rootJPanel.add(jScrollPane);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(rootJPanel, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(rootJPanel, GroupLayout.DEFAULT_SIZE, 23, Short.MAX_VALUE)
        );

        pack();
    }

    private class FormListener implements MouseListener, WindowFocusListener {

        FormListener() {
        }

        @Override
        public void mouseClicked(MouseEvent evt) {
            if (evt.getSource() == jList) {
                SuggestList.this.jListMouseClicked(evt);
            }
        }

        @Override
        public void mouseEntered(MouseEvent evt) {
        }

        @Override
        public void mouseExited(MouseEvent evt) {
        }

        @Override
        public void mousePressed(MouseEvent evt) {
        }

        @Override
        public void mouseReleased(MouseEvent evt) {
        }

        @Override
        public void windowGainedFocus(WindowEvent evt) {
        }

        @Override
        public void windowLostFocus(WindowEvent evt) {
            if (evt.getSource() == SuggestList.this) {
                SuggestList.this.formWindowLostFocus(evt);
            }
        }
    }
    /**
     * Receives the chosen entry; it is set by show.
     */
    private JTextComponent jTextComponent = null;
    private String[] strings = null;

    /**
     * Reads the strings field on every call rather than copying it, so the list reflects the last
     * array passed to show. With no array, it reports an empty list.
     */
    private final ListModel listModel = new AbstractListModel() {

        @Override
        public int getSize() {
            if (strings != null) {
                return strings.length;
            }
            return 0;
        }

        @Override
        public Object getElementAt(int i) {
            if (strings != null) {
                return strings[i];
            }
            return null;
        }
    };

    /**
     * Shows the suggestions right below the component, if it owns the focus.
     *
     * @param component
     * @param strings
     */
    public void show(final JTextComponent component, final String[] strings) {

        if (component == null) {
            return;
        }
        if (!component.isFocusOwner()) {
            return;
        }

        // Stored before the window is sized and shown, since the model and the click handler read
        // these fields.
        this.strings = strings;
        this.jTextComponent = component;

        Point p = component.getLocationOnScreen();
        Dimension d = component.getSize();

        p.y += d.height;
        setLocation(p);

        jList.setModel(listModel);

        // Height is the visible row count times the font size times 1.7. For 8 suggestions at font
        // size 12, that is 5 × 12 = 60, then 60 × 1.7 = 102. An empty array gives a height of 0.
        int size = strings.length;

        // at most five rows are visible
        if (size > 5) {
            size = 5;
        }

        size *= component.getFont().getSize();
        // The compound assignment casts the product back to int and drops the fraction. For
        // example, 3 rows at size 13 give 39 × 1.7 = 66.3, stored as 66.
        size *= 1.7;

        d = new Dimension(d.width, size);

        setSize(d);

        // Showing is deferred until the events already queued, such as the current key or focus
        // event, have been processed.
        EventQueue.invokeLater(new Runnable() {

            @Override
            public void run() {
                setVisible(true);
            }
        });
    }

    public void focusGained(FocusEvent e) {

    }

    public void focusLost(FocusEvent e) {

        dispose();
    }

    private void jListMouseClicked(MouseEvent evt) {                                   

        // The window is disposed before the selection is read. When nothing is selected, the value
        // is null and the text is left unchanged.
        dispose();
        String val = (String)jList.getSelectedValue();
        
        if ( val != null)  jTextComponent.setText(val);
    }                                  

    private void formWindowLostFocus(WindowEvent evt) {                                     
        dispose();
    }                                    

    private JList jList;
    private JScrollPane jScrollPane;
    private JPanel rootJPanel;

}
