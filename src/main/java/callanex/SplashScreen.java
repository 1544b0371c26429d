/*
 * Shows a centred 400 by 200 borderless window with the program title in bold white on dark grey,
 * visible as soon as it is constructed. The constructor checks once whether the default screen
 * supports translucency, and that decides whether setOpacity has any effect.
 */
package callanex;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Заставка при запуске: окно без рамки с названием программы, видимое сразу после создания.
 */
public class SplashScreen extends JWindow {

    private final boolean translucent;

    public SplashScreen() {
        GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        // Window.setOpacity throws UnsupportedOperationException where translucency is
        // unsupported, hence the stored flag.
        translucent = gd.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT);
        JLabel label = new JLabel("RK-PROG", SwingConstants.CENTER);
        label.setFont(label.getFont().deriveFont(Font.BOLD, 36f));
        label.setForeground(Color.WHITE);
        label.setOpaque(true);
        label.setBackground(new Color(40, 40, 40));
        label.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        getContentPane().add(label, BorderLayout.CENTER);
        setSize(400, 200);
        setLocationRelativeTo(null);
        setVisible(true);
    }

    /**
     * Where the screen has no translucency the opacity stays as it is.
     */
    @Override
    public void setOpacity(float opacity) {
        if (translucent) {
            super.setOpacity(opacity);
        }
    }
}
