/*
 * Two empty text fields in one row, sharing its width equally. The panel does no checking; callers
 * read and fill both through the getters.
 */
package callanex.core.proto.dr25;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Поля узла RoIP: адрес "ip:порт" и режим, рядом друг с другом.
 */
public class DR25SiteSettingsPanel extends JPanel {

    private final JTextField addrField = new JTextField();
    private final JTextField modeField = new JTextField();

    public DR25SiteSettingsPanel() {
        super(new GridLayout(1, 2));
        add(addrField);
        add(modeField);
    }

    public JTextField getAddrField() {
        return addrField;
    }

    public JTextField getModeField() {
        return modeField;
    }
}
