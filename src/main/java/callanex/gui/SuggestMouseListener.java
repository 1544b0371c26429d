/*
 * Opens a suggestion list under a text field when it is double-clicked, offering the fixed
 * suggestion array given at construction. The list is created on the first such click and reused
 * afterwards. Every other mouse event is ignored.
 */
package callanex.gui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTextField;

public class SuggestMouseListener implements MouseListener {
    private final JTextField jTextField;
    private final String[] suggest;
    private SuggestList suggestList = null;

    public SuggestMouseListener(JTextField jTextField, String[] suggest) {
        this.jTextField = jTextField;
        this.suggest = suggest;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Double and faster repeated clicks qualify; a single click does nothing.
        if (e.getClickCount() > 1) {
            if (suggestList == null) {
                this.suggestList = new SuggestList();
            }
            suggestList.show(jTextField, suggest);
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }
}
