/*
 * Action event with id 4 whose command is its creation time, formatted as dd.MM.yyyy; H:mm:ss,
 * followed by ": COR_FALSE".
 */
package cnt.forcom.utils.actions;

import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActionEventCORFalse extends ActionEvent {
    
    private static final SimpleDateFormat sd_log = new SimpleDateFormat("dd.MM.yyyy; H:mm:ss");
    public ActionEventCORFalse(Object source) {
        super(source, 0x00000004, sd_log.format(Calendar.getInstance().getTime()) + ": " + "COR_FALSE");
    }
    
}
