/*
 * Action event with id 1 whose command is its creation time, formatted as dd.MM.yyyy; H:mm:ss,
 * followed by ": UNIT_CONNECTED".
 */
package cnt.forcom.utils.actions;

import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActionEventUnitConnected extends ActionEvent {
    
    private static final SimpleDateFormat sd_log = new SimpleDateFormat("dd.MM.yyyy; H:mm:ss");
    public ActionEventUnitConnected(Object source) {
        super(source, 0x00000001, sd_log.format(Calendar.getInstance().getTime()) + ": " + "UNIT_CONNECTED");
    }
    
}
