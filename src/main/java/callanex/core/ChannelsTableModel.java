/*
 * Builds a Swing table model with one row per channel and one column per station parameter. The
 * constructor calls initChannel once for each channel number. Each call creates fresh parameter
 * objects by reflection from the supported names and stores them as that channel's row in the
 * table map. The table getters then read from that map and from the shared column-name list.
 */
package callanex.core;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.table.AbstractTableModel;

public class ChannelsTableModel extends AbstractTableModel {
    
    /**
     * Инициализация канала номер ch
     *
     * @param ch - номер канала (от 0 до общего числа каналов)
     */
    private void initChannel(int ch, Set<String> supportedParameters) {
        // Each channel gets its own new parameter instances, so editing one row's cell never
        // touches another row.
        List<StationParameter> v = new LinkedList<> ();
        for (String item : supportedParameters) {
            try {
                // The class name comes from the package prefix plus the item. The Set's iteration
                // order decides the column order.
                Class c = Class.forName("callanex.core.parameters." + item);
                StationParameter p = (StationParameter) c.newInstance();
                // Names are shared across channels, so only the first channel adds them. With 3
                // channels and 2 items, colNames ends with 2 entries, not 6.
                if (!colNames.contains(p.getName()) ) {
                    colNames.add(p.getName());
                }
                v.add(p);
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                // The doubled quote is needed because MessageFormat treats a single quote as an
                // escape. A failed item is skipped and the row is just shorter.
                logger.log(Level.WARNING, "Can''t find parameter: {0} error message: {1}", new Object[]{item, e.getClass()});
            }
        }
        // This is overwritten on every call, so the column count comes from the last channel
        // built.
        cols = v.size();
        table.put(ch, v.toArray());
    }

    /**
     * @param channelsNum - число каналов
     */
    public ChannelsTableModel(int channelsNum, Set<String> supportedParameters) {
        table = new HashMap<>();
        colNames = new LinkedList<>();
        for (int i = 0; i < channelsNum; ++i) {
            initChannel(i, supportedParameters);
        }
        rows = channelsNum;
        
    }    
    
    @Override
    public int getRowCount() {
        return rows;
    }

    @Override
    public int getColumnCount() {
        return cols;
    }

    @Override
    public String getColumnName(int i) {
        return colNames.get(i);
    }

    @Override
    public Object getValueAt(int rown, int coln) {
        Object[] row = table.get(rown);
        // An unknown row or a column beyond the row's length yields null instead of an exception.
        if (row != null && row.length > coln) {
            return row[coln];
        } 
        return null;
    }

    protected static final Logger logger = Logger.getLogger("Main");

    private final Map<Integer, Object[]> table;

    /**
     * Список из имен столбцов
     */
    private final List<String> colNames;

    /**
     * Число столбцов
     */

    private int cols = 0;

    /**
     * Число строк
     */

    private int rows = 0;


}
