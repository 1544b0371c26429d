/*
 * Settings window with address, login and password fields in a two-column grid; the labels come
 * from the language bundle and each field is prefilled. Closing only hides the window, so values
 * typed there survive reopening until the frame is disposed. getSocketAddr trims spaces around the
 * address, getUserName returns the login as typed, and getPwd turns the password field's
 * characters into a String.
 */
package callanex.core.proto.dr25;

import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import callanex.Language;

/**
 * Окно настроек подключения к радиостанции DR-25: адрес (порт всегда 2323), логин и пароль.
 * Геттеры читают поля при каждом вызове.
 */
public class DR1000ConnectionSettingsJFrame extends JFrame {

    private static final ResourceBundle strings = Language.getResourceBundle();

    private final JTextField addrField = new JTextField("10.100.100.100");
    private final JTextField userField = new JTextField("admin");
    private final JPasswordField pwdField = new JPasswordField("admin");

    public DR1000ConnectionSettingsJFrame() {
        setTitle(strings.getString("connectionSettings"));
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        // Zero rows means the grid grows by one row for each label and field pair.
        JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
        panel.add(new JLabel(strings.getString("ipAddr")));
        panel.add(addrField);
        panel.add(new JLabel(strings.getString("login")));
        panel.add(userField);
        panel.add(new JLabel(strings.getString("pwd")));
        panel.add(pwdField);
        getContentPane().add(panel);
        setSize(360, 120);
        setLocationRelativeTo(null);
    }

    public String getSocketAddr() {
        return addrField.getText().trim();
    }

    public String getUserName() {
        return userField.getText();
    }

    public String getPwd() {
        return new String(pwdField.getPassword());
    }
}
