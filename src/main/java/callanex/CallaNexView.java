/*
 * Main window that lets the user pick a radio model and a port, edit that model's parameters in
 * tabs, and move them to or from the radio or an XML file. Picking a model deinitializes the
 * current protocol, creates a new one with a fresh RadioListener, and rebuilds the tabs from its
 * configuration. Protocol reports reach the event thread through invokeLater and count only while
 * their listener is the current one. The tabs, file reading and writing, and radio transfers all
 * share the single ParametersHashSet, which buildTabs empties and the new panels refill. Radio
 * transfers run in a SwingWorker behind a modal ProgressDialog.
 */
package callanex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutionException;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.SingleFrameApplication;

import callanex.core.ClipBoard;
import callanex.core.ExchangeProtocol;
import callanex.core.ExchangeProtocolFactory;
import callanex.core.NULLExchangeProtocol;
import callanex.core.ParametersHashSet;
import callanex.core.ParametersReader;
import callanex.core.ParametersWriter;
import callanex.core.StationConfiguration;
import callanex.core.XmlParametersReader;
import callanex.core.XmlParametersWriter;
import callanex.core.parameters.ChannelStationParametersIDReset;
import callanex.gui.ChannelBankPanel;
import callanex.gui.MainSettingsJPanel;
import cnt.forcom.utils.ThreadPool;

/**
 * The application's main frame: the radio and port choosers, the settings tabs of the chosen
 * radio, and reading and writing them from the radio or a file.
 */
public class CallaNexView extends FrameView {

    private static final ResourceBundle strings = Language.getResourceBundle();
    /**
     * Names passed to CallaNexApp.setLookAndFeel; each one becomes an item of the appearance menu.
     */
    private static final String[] SKINS = {"GraphiteAqua", "SubstanceOfficeBlack2007LookAndFeel", "Twilight"};

    private final ExchangeProtocolFactory factory = new ExchangeProtocolFactory();
    /**
     * Kept in step with radioCombo: the item at combo index i belongs to radio id radioIds.get(i),
     * because the constructor adds both in the same sorted order.
     */
    private final List<String> radioIds = new ArrayList<>();
    /**
     * Starts as a NULLExchangeProtocol, and switchRadio falls back to one, so code that calls
     * protocol needs no null checks.
     */
    private ExchangeProtocol protocol = new NULLExchangeProtocol();
    /**
     * The listener handed to the current protocol; RadioListener compares itself with it, so
     * reports from a replaced protocol are dropped.
     */
    private ExchangeProtocol.Listener listener = null;
    /**
     * Configuration the tabs were last built from; transfer derives the reader or writer tag from
     * it.
     */
    private StationConfiguration config;
    /**
     * Radio name at the last rebuild; if a different name is reported after connecting, the tabs
     * are rebuilt.
     */
    private String radioName;
    /**
     * True while the code itself empties or fills portCombo. Those changes fire portCombo's action
     * listener, which must then not pass a port to the protocol.
     */
    private boolean fillingPorts = false;

    private final JComboBox<String> radioCombo = new JComboBox<>();
    private final JComboBox<String> portCombo = new JComboBox<>();
    private final JLabel nameLabel = new JLabel();
    private final JLabel imageLabel = new JLabel();
    private final JButton readButton = new JButton("Читать из станции");
    private final JButton writeButton = new JButton("Записать в станцию");
    private final JButton settingsButton = new JButton(strings.getString("connectionSettings"));
    private final JTabbedPane tabs = new JTabbedPane();

    /**
     * Reports of one protocol; those of a protocol that is no longer current are dropped.
     */
    private class RadioListener implements ExchangeProtocol.Listener {

        @Override
        public void portListUpdated(final Collection<String> cl) {
            SwingUtilities.invokeLater(() -> {
                // Only the current listener's reports change the window; a report queued before
                // switchRadio replaced the listener is ignored.
                if (listener == this) {
                    fillingPorts = true;
                    portCombo.removeAllItems();
                    cl.forEach(portCombo::addItem);
                    // Leaves no port selected, so the protocol gets a port only when the user
                    // picks one.
                    portCombo.setSelectedIndex(-1);
                    fillingPorts = false;
                }
            });
        }

        @Override
        public void newConnectionState() {
            SwingUtilities.invokeLater(() -> {
                if (listener == this) {
                    // A radio that tells its model on connection (Kupol) gets that model's tabs.
                    if (!protocol.getRadioName().equals(radioName)) {
                        // rebuild also empties the shared parameter set, so the values shown
                        // before are lost.
                        rebuild(protocol.getStationConfiguration());
                    }
                    refreshState();
                }
            });
        }
    }

    public CallaNexView(SingleFrameApplication app) {
        super(app);
        getFrame().setTitle("RK-PROG");

        // Sorted by display name: with "B" for id x and "A" for id y, the combo shows A then B,
        // and radioIds holds y then x.
        factory.getAvailableRadios().entrySet().stream()
                .sorted((a, b) -> a.getValue().compareTo(b.getValue()))
                .forEach(e -> {
                    radioIds.add(e.getKey());
                    radioCombo.addItem(e.getValue());
                });
        radioCombo.setSelectedIndex(-1);
        // Index -1 means no choice, as after the setSelectedIndex call above, and switches
        // nothing.
        radioCombo.addActionListener(e -> {
            if (radioCombo.getSelectedIndex() >= 0) {
                switchRadio(radioIds.get(radioCombo.getSelectedIndex()));
            }
        });
        portCombo.addActionListener(e -> {
            final String port = (String) portCombo.getSelectedItem();
            // The protocol is captured at selection time, so a port chosen before a radio switch
            // never goes to the newer protocol.
            final ExchangeProtocol p = protocol;
            if (!fillingPorts && port != null) {
                // setExchangePort runs on the thread pool, so the event thread stays free while
                // the port is set up.
                ThreadPool.execute(() -> p.setExchangePort(port));
            }
        });
        readButton.addActionListener(e -> transfer(false));
        writeButton.addActionListener(e -> transfer(true));
        settingsButton.addActionListener(e -> {
            // A protocol without extra settings returns null; refreshState keeps the button
            // disabled in that case.
            JFrame f = protocol.getAdditionalSettingsFrame();
            if (f != null) {
                f.setVisible(true);
            }
        });

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Станция:"));
        top.add(radioCombo);
        top.add(new JLabel("Порт:"));
        top.add(portCombo);
        top.add(readButton);
        top.add(writeButton);
        top.add(settingsButton);
        JPanel side = new JPanel(new BorderLayout());
        side.add(nameLabel, BorderLayout.NORTH);
        side.add(imageLabel, BorderLayout.CENTER);
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(top, BorderLayout.NORTH);
        mainPanel.add(side, BorderLayout.WEST);
        mainPanel.add(tabs, BorderLayout.CENTER);
        mainPanel.setPreferredSize(new Dimension(1280, 760));
        setComponent(mainPanel);
        setMenuBar(createMenuBar());

        app.addExitListener(new Application.ExitListener() {
            @Override
            public boolean canExit(EventObject event) {
                // Exit is never vetoed; willExit only deinitializes the protocol in use at that
                // moment.
                return true;
            }

            @Override
            public void willExit(EventObject event) {
                protocol.deInit();
            }
        });
        // Until a radio is chosen, the tabs come from the NULLExchangeProtocol's configuration.
        rebuild(protocol.getStationConfiguration());
    }

    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        JMenu file = new JMenu("Файл");
        file.add(menuItem("Открыть...", () -> {
            JFileChooser fc = new JFileChooser(".");
            if (fc.showOpenDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
                try {
                    // The file's values go into the parameters of the tabs now shown; only runtime
                    // failures of the reader are caught and shown.
                    new XmlParametersReader().read(fc.getSelectedFile().getPath(), ParametersHashSet.getInstance());
                } catch (RuntimeException ex) {
                    showError(ex);
                }
            }
        }));
        file.add(menuItem("Сохранить...", () -> {
            // Commits the field being edited first, so its typed text is saved too.
            commitEdit();
            JFileChooser fc = new JFileChooser(".");
            if (fc.showSaveDialog(getFrame()) == JFileChooser.APPROVE_OPTION) {
                try {
                    new XmlParametersWriter().write(fc.getSelectedFile().getPath(), ParametersHashSet.getInstance());
                } catch (Exception ex) {
                    showError(ex);
                }
            }
        }));
        file.addSeparator();
        file.add(menuItem("Выход", () -> getApplication().exit()));
        menuBar.add(file);

        JMenu edit = new JMenu("Правка");
        edit.add(menuItem("Копировать", () -> ClipBoard.getInstance().doCopy()));
        edit.add(menuItem("Вставить", () -> ClipBoard.getInstance().doPaste()));
        menuBar.add(edit);

        JMenu skin = new JMenu("Оформление");
        for (final String s : SKINS) {
            // Each item captures its own skin name through the final loop variable.
            skin.add(menuItem(s, () -> CallaNexApp.setLookAndFeel(s)));
        }
        menuBar.add(skin);
        return menuBar;
    }

    /**
     * Wraps an action in a menu item that never takes the keyboard focus.
     */
    private static JMenuItem menuItem(String text, Runnable action) {
        JMenuItem item = new JMenuItem(text);
        // The menu must not take the focus from the field being edited: Paste goes to it.
        item.setFocusable(false);
        item.addActionListener(e -> action.run());
        return item;
    }

    private void switchRadio(String id) {
        // The outgoing protocol is deinitialized and its settings window disposed before the new
        // protocol is made, so no window of the old radio stays open.
        protocol.deInit();
        JFrame old = protocol.getAdditionalSettingsFrame();
        if (old != null) {
            old.dispose();
        }
        // A fresh listener per switch is what makes late reports from the old protocol fail the
        // identity check in RadioListener.
        listener = new RadioListener();
        ExchangeProtocol p = factory.getExchangeProtocolForRadio(id, listener);
        protocol = (p == null) ? new NULLExchangeProtocol() : p;
        // Suppresses the port listener while the old radio's ports are removed; portListUpdated
        // fills in the new ones.
        fillingPorts = true;
        portCombo.removeAllItems();
        fillingPorts = false;
        // A new radio's tabs come from getNewStationConfiguration for its id, whereas connection
        // reports use getStationConfiguration.
        rebuild(protocol.getNewStationConfiguration(id));
    }

    private void rebuild(StationConfiguration sc) {
        config = sc;
        radioName = protocol.getRadioName();
        buildTabs(sc, tabs);
        refreshState();
    }

    /**
     * Builds the tabs anew. Parameter IDs start at 1 again, so readers and writers find
     * "ClassName:1".."ClassName:N" in construction order: main settings, banks, additional panels.
     */
    static void buildTabs(StationConfiguration sc, JTabbedPane tabs) {
        // Order matters. IDs are reset and the set emptied before any panel is built, because each
        // new panel adds its own parameters. Otherwise numbering would continue from the previous
        // build and the old parameters would remain.
        ChannelStationParametersIDReset.reset();
        ParametersHashSet.getInstance().clear();
        tabs.removeAll();
        Collection<String> main = sc.getParameters(StationConfiguration.MAIN_SETTINGS_PANEL_KEY);
        // A missing parameter list leaves that tab out; the same holds for the channel and
        // additional panels.
        if (main != null) {
            MainSettingsJPanel mp = new MainSettingsJPanel(main);
            tabs.addTab(mp.getName(), new JScrollPane(mp));
        }
        Collection<String> channels = sc.getParameters(StationConfiguration.CHANNEL_SETTINGS_PANEL_KEY);
        if (channels != null) {
            // Defaults to 1 bank and 16 channels when the configuration gives no count; a
            // non-numeric count throws NumberFormatException.
            int banks = first(sc, StationConfiguration.NOF_BANKS, 1);
            int perBank = first(sc, StationConfiguration.NOF_CHANNELS, 16);
            for (int b = 0; b < banks; b++) {
                ChannelBankPanel cp = new ChannelBankPanel(perBank, channels);
                // With 16 channels per bank, bank b = 2 gets the title "Каналы 33-48".
                cp.setName("Каналы " + (b * perBank + 1) + "-" + ((b + 1) * perBank));
                tabs.addTab(cp.getName(), cp);
            }
        }
        String[][] additional = {
            {StationConfiguration.ADDITIONAL_SETTINGS_PANEL_1_KEY, StationConfiguration.ADDITIONAL_SETTINGS_PANEL_1_NAME_KEY},
            {StationConfiguration.ADDITIONAL_SETTINGS_PANEL_2_KEY, StationConfiguration.ADDITIONAL_SETTINGS_PANEL_2_NAME_KEY},
            {StationConfiguration.ADDITIONAL_SETTINGS_PANEL_3_KEY, StationConfiguration.ADDITIONAL_SETTINGS_PANEL_3_NAME_KEY}};
        for (String[] a : additional) {
            Collection<String> list = sc.getParameters(a[0]);
            if (list != null) {
                MainSettingsJPanel ap = new MainSettingsJPanel(list);
                Collection<String> name = sc.getParameters(a[1]);
                // The tab title is the first entry of the name list, or the panel key itself when
                // there is none.
                ap.setName(name == null ? a[0] : name.iterator().next());
                tabs.addTab(ap.getName(), new JScrollPane(ap));
            }
        }
    }

    /**
     * Returns the iterator's first entry of the key's list as an int, or def when the list is null
     * or empty.
     */
    private static int first(StationConfiguration sc, String key, int def) {
        Collection<String> c = sc.getParameters(key);
        return (c == null || c.isEmpty()) ? def : Integer.parseInt(c.iterator().next());
    }

    private void refreshState() {
        boolean ready = protocol.isReady();
        // Marks the radio as having no link while the protocol is not ready; read and write stay
        // disabled until then.
        nameLabel.setText(protocol.getRadioName() + (ready ? "" : " (нет связи)"));
        try {
            // If the protocol's image lookup throws, the label is left without an icon.
            imageLabel.setIcon(protocol.getImage());
        } catch (RuntimeException ex) {
            imageLabel.setIcon(null);
        }
        readButton.setEnabled(ready);
        writeButton.setEnabled(ready);
        settingsButton.setEnabled(protocol.getAdditionalSettingsFrame() != null);
    }

    /**
     * Puts the text of the field being edited into its parameter.
     */
    private static void commitEdit() {
        // Runs the InputVerifier of whatever holds the focus. Nothing happens if there is no focus
        // owner, no JComponent or no verifier, and the verify result is ignored.
        Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        if (c instanceof JComponent) {
            InputVerifier iv = ((JComponent) c).getInputVerifier();
            if (iv != null) {
                iv.verify((JComponent) c);
            }
        }
    }

    /**
     * The Kupol radios pick their reader and writer by this tag; the other radios ignore it.
     */
    static String tag(StationConfiguration config) {
        Collection<String> channels = config.getParameters(StationConfiguration.CHANNEL_SETTINGS_PANEL_KEY);
        Collection<String> main = config.getParameters(StationConfiguration.MAIN_SETTINGS_PANEL_KEY);
        // The handheld check comes first: a main list with "KeyFunc01Handheld" gives the handheld
        // tag even if the channel list names "VHFRxFrequencyF140T174". With neither, the result is
        // "VHFMobileRadio".
        if (main != null && main.contains("KeyFunc01Handheld")) {
            return "VHFHandheldRadio";
        }
        return (channels != null && channels.contains("VHFRxFrequencyF140T174")) ? "VHFMobileRadioF140T174" : "VHFMobileRadio";
    }

    private void transfer(final boolean write) {
        commitEdit();
        // Only the reader or the writer is requested, depending on the direction; a null from the
        // protocol means that direction is unsupported.
        final ParametersReader reader = write ? null : protocol.getParametersReader(tag(config));
        final ParametersWriter writer = write ? protocol.getParametersWriter(tag(config)) : null;
        if (reader == null && writer == null) {
            JOptionPane.showMessageDialog(getFrame(), "Эта станция не поддерживает " + (write ? "запись" : "чтение"));
            return;
        }
        // The modal dialog also serves the reader or writer as its progress controller.
        final ProgressDialog dlg = new ProgressDialog(getFrame(), true);
        SwingWorker<Object, Object> worker = new SwingWorker<Object, Object>() {
            @Override
            protected Object doInBackground() throws Exception {
                if (write) {
                    writer.setProgressController(dlg);
                    writer.write(null, ParametersHashSet.getInstance());
                } else {
                    reader.setProgressController(dlg);
                    reader.read(null, ParametersHashSet.getInstance());
                }
                return null;
            }

            @Override
            protected void done() {
                // done runs on the event thread; disposing the dialog ends the modal setVisible
                // call below.
                dlg.dispose();
                try {
                    get();
                } catch (ExecutionException ex) {
                    showError(ex.getCause());
                } catch (InterruptedException ex) {
                    showError(ex);
                }
            }
        };
        // The worker must start before setVisible, because showing the modal dialog blocks here
        // until done disposes it.
        worker.execute();
        dlg.setLocationRelativeTo(getFrame());
        dlg.setVisible(true);
    }

    private void showError(Throwable ex) {
        // Falls back to toString, which includes the exception's class name, when there is no
        // message text.
        String text = ex.getMessage() == null || ex.getMessage().isEmpty() ? ex.toString() : ex.getMessage();
        JOptionPane.showMessageDialog(getFrame(), text, "Ошибка", JOptionPane.ERROR_MESSAGE);
    }
}
