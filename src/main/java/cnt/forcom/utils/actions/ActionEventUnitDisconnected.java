/*
 * Action event with id 2 whose command is its creation time, formatted as dd.MM.yyyy; H:mm:ss,
 * followed by ": UNIT_DISCONNECTED".
 */
package cnt.forcom.utils.actions;

import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActionEventUnitDisconnected extends ActionEvent {
            
    private static final SimpleDateFormat sd_log = new SimpleDateFormat("dd.MM.yyyy; H:mm:ss");
    public ActionEventUnitDisconnected(Object source) {
       
        super(source, 0x00000002, sd_log.format(Calendar.getInstance().getTime()) + ": " + "UNIT_DISCONNECTED");
    }
    
}
