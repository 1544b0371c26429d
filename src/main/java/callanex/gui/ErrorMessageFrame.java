/*
 * Shows a borderless popup window with a white message on a red band, placed directly below a text
 * component. show only acts when that component currently owns focus. The popup then closes itself
 * either when its window loses focus or when the message is clicked. The private FormListener
 * receives both events and forwards them to the two handlers, each of which disposes the window.
 */
package callanex.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class ErrorMessageFrame extends JFrame {

    private JLabel jLabel1;
    private JPanel jPanel1;

    /**
     * Creates new form ErrorMessageFrame
     */
    public ErrorMessageFrame() {
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();

        FormListener formListener = new FormListener();

        // The frame is undecorated, so it has no title bar and closes only through dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setUndecorated(true);
        addWindowFocusListener(formListener);

        jPanel1.setBackground(new Color(255, 102, 102));
        jPanel1.setLayout(new GridLayout(1, 0));

        jLabel1.setForeground(new Color(255, 255, 255));
        // Overwritten by show, which puts two spaces in front of the message.
        jLabel1.setText("jLabel1");
        jLabel1.addMouseListener(formListener);
        jPanel1.add(jLabel1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // These sizes apply only until show sets the window's own size.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 96, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, 36, Short.MAX_VALUE)
        );

        pack();
    }

    /**
     * A single listener object serves both the label's mouse events and the frame's focus events,
     * checking the source before forwarding.
     */
    private class FormListener implements MouseListener, WindowFocusListener {

        FormListener() {
        }

        @Override
        public void mouseClicked(MouseEvent evt) {
            if (evt.getSource() == jLabel1) {
                ErrorMessageFrame.this.jLabel1MouseClicked(evt);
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
            if (evt.getSource() == ErrorMessageFrame.this) {
                ErrorMessageFrame.this.formWindowLostFocus(evt);
            }
        }
    }

    
    /**
     * Shows the message right below the component, if it owns the focus.
     *
     * @param component
     * @param text
     */
    public void show( final JTextComponent component, final String text) {
        
        // With no component there is nowhere to anchor the popup, so the call does nothing. The
        // same holds when the component is not the focus owner.
        if (component == null)
            return;
        
        if ( !component.isFocusOwner()) 
            return;

        jLabel1.setText("  " + text);

        Point p = component.getLocationOnScreen();
        Dimension d = component.getSize();

        // Moves the anchor from the component's top-left corner to its bottom-left. For example, a
        // field at screen point (100, 200) that is 24 pixels high puts the popup at (100, 224).
        p.y += d.height;
        setLocation(p);

        d = new Dimension(d.width, 30);

        // Width matches the component, and height is fixed at 30 pixels.
        d = new Dimension(d.width, 30);
        setSize(d);

        // A window closed by dispose can be shown again by this call, so one instance can serve
        // repeated messages.
        setVisible(true);
    }

    private void formWindowLostFocus(WindowEvent evt) {                                     
        dispose();
    }                                    

    private void jLabel1MouseClicked(MouseEvent evt) {                                     
        dispose();
    }                                    

}
