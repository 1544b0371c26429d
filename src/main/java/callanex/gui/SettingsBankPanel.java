/*
 * Builds a table with one row per channel index and one column per loaded parameter class, shown
 * under a header of distinct parameter names inside a pane that does not scroll with the wheel.
 * Each row is wrapped in a ChannelBankLine, so rows share that class's striping counter and
 * copy/paste handling. Column order follows the iteration order of the given Set, which the
 * caller's Set implementation decides. The panel also records in cols the loaded parameter count
 * of the last channel built, and in rows the number of channels.
 */
package callanex.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;

import callanex.core.StationParameter;

/**
 * Builds the same table as ChannelBankPanel, with two differences. Each item is a full class name
 * inside callanex.core.parameters, with no suffix added. The parameters are not
 * registered in ParametersHashSet.
 */
public class SettingsBankPanel extends JPanel {

    protected static final Logger logger = Logger.getLogger("Main");

    private final Map<Integer, Object[]> table;

    private final List<String> colNames;

    /**
     * Overwritten for every channel, so after construction it holds the count of the last channel.
     * For example, three names of which one fails to load give 2.
     */
    private int cols = 0;
    private int rows = 0;
    private JPanel chTableJPanel;
    private JScrollPane jScrollPane1;
    private JPanel titleJPanel;

    private void initChannel(int ch, Set<String> supportedParameters) {

        final List<StationParameter> list = new LinkedList<>();

        // The same Set is walked once per channel, so each channel gets its own new instances and
        // no parameter object is shared between rows.
        supportedParameters.stream().forEach((item) -> {

            Class clazz;

            try {
                // For example, "X" loads callanex.core.parameters.X.
                clazz = Class.forName("callanex.core.parameters." + item);
                // The loaded class must be a StationParameter; any other type makes this cast
                // throw, and that exception is not caught here.
                StationParameter p = (StationParameter) clazz.newInstance();

                // Keeps one header cell per name, even though every channel reports the same
                // names.
                if (!colNames.contains(p.getName())) {
                    colNames.add(p.getName());
                }

                list.add(p);

            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {

                logger.log(Level.WARNING, "Can''t find parameter: {0} error message: {1}", new Object[]{item, ex.getClass()});
            }
        });

        cols = list.size();
        table.put(ch, list.toArray());
    }

    public SettingsBankPanel(final int channelsNum, final Set<String> supportedParameters) {

        table = new HashMap<>();

        colNames = new LinkedList<>();

        for (int i = 0; i < channelsNum; i++) {
            initChannel(i, supportedParameters);
        }

        rows = channelsNum;

        // Creates chTableJPanel and titleJPanel, so it must run before rows and header cells are
        // added.
        initComponents();

        for (int i = 0; i < channelsNum; i++) {

            Object[] line = table.get(i);

            // Rows are added in channel order, from 0 up to channelsNum - 1.
            ChannelBankLine panel = new ChannelBankLine(line);
            chTableJPanel.add(panel);
        }

        for (String name : colNames) {

            final JPanel cell = new JPanel();
            cell.setLayout(new GridLayout());
            final JLabel l = new JLabel("  " + name);
            cell.add(l);

            titleJPanel.add(cell);
        }

    }

    @Override
    public String toString() {
        return getName();
    }

    private void initComponents() {

        titleJPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        chTableJPanel = new JPanel();

        setBorder(new LineBorder(new Color(204, 204, 204), 1, true));
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        titleJPanel.setMaximumSize(new Dimension(32767, 30));
        titleJPanel.setMinimumSize(new Dimension(0, 30));
        titleJPanel.setPreferredSize(new Dimension(100, 30));
        titleJPanel.setLayout(new GridLayout(1, 0));
        add(titleJPanel);

        jScrollPane1.setBackground(getBackground());
        jScrollPane1.setBorder(null);
        // Clicking the scroll pane does not trigger the focused field's InputVerifier.
        jScrollPane1.setVerifyInputWhenFocusTarget(false);
        jScrollPane1.setWheelScrollingEnabled(false);

        chTableJPanel.setFocusable(false);
        chTableJPanel.setRequestFocusEnabled(false);
        chTableJPanel.setLayout(new BoxLayout(chTableJPanel, BoxLayout.PAGE_AXIS));
        jScrollPane1.setViewportView(chTableJPanel);

        add(jScrollPane1);
    }
}
