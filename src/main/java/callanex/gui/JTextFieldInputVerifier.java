/*
 * Keeps a parameter in step with a text field. Each time Swing asks whether focus may leave the
 * field, the text is handed to the parameter, and whether the parameter accepts it decides both
 * the answer and the field's colours.
 */
package callanex.gui;

import java.awt.Color;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

import callanex.core.StationParameter;

/**
 * Puts the field's text into its parameter. A rejected text turns the field red, shows the
 * parameter's comment on the error under the field and keeps the focus there.
 */
public class JTextFieldInputVerifier extends InputVerifier {

    private static final Color ERROR_BACKGROUND = new Color(255, 102, 102);

    private final JTextField field;
    private final StationParameter p;
    private final Color normalBackground;
    /**
     * Created on the first rejection and reused for later ones, so this field only ever has one
     * error frame.
     */
    private ErrorMessageFrame errorFrame = null;

    public JTextFieldInputVerifier(JTextField field, StationParameter p) {
        this(field, p, field.getBackground());
    }

    public JTextFieldInputVerifier(JTextField field, StationParameter p, Color normalBackground) {
        this.field = field;
        this.p = p;
        this.normalBackground = normalBackground;
    }

    @Override
    public boolean verify(JComponent input) {
        // The component Swing passes in is not read; the field given at construction is the one
        // checked.
        try {
            p.setValue(field.getText());
        } catch (IllegalArgumentException ex) {
            field.setBackground(ERROR_BACKGROUND);
            if (errorFrame == null) {
                errorFrame = new ErrorMessageFrame();
            }
            errorFrame.show(field, p.commentItPlease(ex));
            // Returning false keeps the focus in the field until a text is accepted.
            return false;
        }
        // Restores the colour captured at construction, which by default is the field's own
        // background at that moment.
        field.setBackground(normalBackground);
        field.setForeground(Color.BLACK);
        if (errorFrame != null) {
            errorFrame.dispose();
        }
        return true;
    }
}
