/*
 * Gives text-field-backed station parameters one shared Swing editor. The editor is built lazily
 * on the first getGUIComponent call and kept in the protected jTextField, so subclasses can write
 * new values into it.
 */
package callanex.core.parameters;

import java.awt.Component;

import javax.swing.JTextField;

import callanex.core.StationParameter;
import callanex.gui.JTextFieldInputVerifier;
import callanex.gui.SuggestMouseListener;

public abstract class JTextFieldStationParameter implements StationParameter {
    /**
     * Stays null until getGUIComponent runs, so subclass setters must check it before writing text
     * into it.
     */
    protected JTextField jTextField = null;

    @Override
    public final Component getGUIComponent() {
        // Built only once, so later calls return the same field and the tooltip, verifier and
        // listener are attached a single time. A null suggestion list skips the mouse listener
        // entirely, and isSuggestEditable decides whether the user may type freely.
        if(jTextField == null) {
            jTextField = new JTextField(toString());
            jTextField.setToolTipText(commentItPlease(this));
            jTextField.setInputVerifier(new JTextFieldInputVerifier(jTextField, this));
            String[] suggest = getSuggest();
            if(suggest != null)
                jTextField.addMouseListener(new SuggestMouseListener(jTextField, suggest));
            jTextField.setEditable(isSuggestEditable());
        }
        return jTextField;
    }

}
