package callanex;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;
import org.pushingpixels.substance.api.skin.SubstanceGraphiteAquaLookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceOfficeBlack2007LookAndFeel;
import org.pushingpixels.substance.api.skin.SubstanceTwilightLookAndFeel;

/**
 * The main class of the application.
 */
public class CallaNexApp extends SingleFrameApplication {

    /**
     * This method initializes the specified look and feel.
     * On macOS the system look and feel is used instead.
     *
     * @param lookAndFeelName имя установленного look and feel.
     * @return Значение true - если лук был установлен.
     */
    public static boolean setLookAndFeel(String lookAndFeelName) {

        try {

            UIManager.LookAndFeelInfo[] lafList = UIManager.getInstalledLookAndFeels();
            String lafClass = null;

            for (UIManager.LookAndFeelInfo laf : lafList) {

                // Matches on the installed display name, not the class name. A null name throws,
                // which is caught, and the method returns false.
                if (lookAndFeelName.equals(laf.getName())) {
                    lafClass = laf.getClassName();
                    break;
                }
            }

            if (lafClass == null) {
                throw new Exception("Look And Feel " + lookAndFeelName + " not available");
            }

            // Fixes the current sizes as preferred sizes, so the pack() after switching keeps
            // windows from resizing to the new skin's defaults.
            for (Frame f : Frame.getFrames()) {
                f.setPreferredSize(f.getSize());
            }

            boolean isDecorated = false;

            String osName = System.getProperty("os.name").toLowerCase();

            // On macOS the requested name must still be installed, but the system look and feel is
            // applied instead of it.
            if (osName.contains("mac")) {

                System.setProperty("apple.awt.antialiasing", "true");
                lafClass = UIManager.getSystemLookAndFeelClassName();

            }

            // Frames and dialogs created after this call use native window decorations, not ones
            // drawn by the look and feel.
            JFrame.setDefaultLookAndFeelDecorated(isDecorated);
            JDialog.setDefaultLookAndFeelDecorated(isDecorated);

            UIManager.setLookAndFeel(lafClass);

            for (Frame f : Frame.getFrames()) {

                // Existing frames and their owned windows are restyled and re-packed. This must
                // run on the event thread; done() calls it through invokeLater.
                SwingUtilities.updateComponentTreeUI(f);
                f.pack();

                for (Window w : f.getOwnedWindows()) {

                    SwingUtilities.updateComponentTreeUI(w);
                    w.pack();
                }
            }

            return true;

        } catch (Exception e) {

            return false;
        }

    }

    /**
     * Shows a splash screen and fades it in and out, then installs the skins and opens the main
     * view.
     */
    public class ResourceLoader extends SwingWorker<Object, Object> {

        volatile SplashScreen ss = null;

        @Override
        protected Object doInBackground() throws Exception {

            try {
                SwingUtilities.invokeLater(() -> {

                    ss = new SplashScreen();
                    ss.setOpacity(0f);
                });

                // The splash is built on the event thread, so this loop polls every 100 ms until
                // it exists.
                while (ss == null) {

                    Thread.sleep(100);

                }

                // Fades in over about 0.5 s in steps of 0.2. It then holds for 1.1 s and fades out
                // over 0.5 s, about 2.1 s in all.
                fade(0.0f);
                Thread.sleep(100);
                fade(0.2f);
                Thread.sleep(100);
                fade(0.4f);
                Thread.sleep(100);
                fade(0.6f);
                Thread.sleep(100);
                fade(0.8f);
                Thread.sleep(100);
                fade(1.0f);
                Thread.sleep(1000);

                Thread.sleep(100);
                fade(0.8f);
                Thread.sleep(100);
                fade(0.6f);
                Thread.sleep(100);
                fade(0.4f);
                Thread.sleep(100);
                fade(0.2f);
                Thread.sleep(100);
                fade(0.0f);
                SwingUtilities.invokeLater(ss::dispose);
                ss = null;
            } catch (InterruptedException ex) {

            }

            return null;

        }

        /**
         * Sets the splash's opacity on the event thread, where the splash lives.
         */
        private void fade(float opacity) {
            final SplashScreen splash = ss;
            SwingUtilities.invokeLater(() -> splash.setOpacity(opacity));
        }

        @Override
        protected void done() {

            // The main view is built only after the look and feel is applied, so it is drawn with
            // the new skin from the start.
            SwingUtilities.invokeLater(() -> {

                UIManager.installLookAndFeel("GraphiteAqua", SubstanceGraphiteAquaLookAndFeel.class.getName());
                UIManager.installLookAndFeel("SubstanceOfficeBlack2007LookAndFeel", SubstanceOfficeBlack2007LookAndFeel.class.getName());
                UIManager.installLookAndFeel("Twilight", SubstanceTwilightLookAndFeel.class.getName());

                String laf = "SubstanceOfficeBlack2007LookAndFeel";
                // The name is also used as the class suffix, giving
                // org.pushingpixels.substance.api.skin.SubstanceOfficeBlack2007LookAndFeel.
                UIManager.installLookAndFeel(laf, "org.pushingpixels.substance.api.skin." + laf);

                CallaNexApp.setLookAndFeel(laf);

                CallaNexApp.this.show(new CallaNexView(CallaNexApp.this));
            });

        }
    }

    /**
     * At startup create and show the main frame of the application.
     *
     */
    @Override
    protected void startup() {

        // Returns at once. The main frame appears only when the splash has finished, in
        // ResourceLoader.done().
        new ResourceLoader().execute();

    }

    /**
     * This method is to initialize the specified window by injecting resources.
     * Windows shown in our application come fully initialized from the GUI
     * builder, so this additional configuration is not needed.
     */
    @Override
    protected void configureWindow(java.awt.Window root) {
    }

    /**
     * A convenient static getter for the application instance.
     *
     * @return the instance of CallaNexApp
     */
    public static CallaNexApp getApplication() {
        return Application.getInstance(CallaNexApp.class);
    }

    /**
     * Main method launching the application.
     *
     * @param args аргументы командной строки
     */
    public static void main(String[] args) {

        String osName = System.getProperty("os.name").toLowerCase();

        // These properties are set before launch so they are in place before AWT starts and reads
        // them.
        if (osName.contains("mac")) {

            System.setProperty("apple.laf.useScreenMenuBar", "true");
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", "RK-PROG");
        }

        launch(CallaNexApp.class, args);
    }
}
