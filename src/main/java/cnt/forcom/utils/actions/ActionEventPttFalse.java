/*
 * Action event with id 6 whose command is its creation time, formatted as dd.MM.yyyy; H:mm:ss,
 * followed by ": PTT_FALSE".
 */
package cnt.forcom.utils.actions;

import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActionEventPttFalse extends ActionEvent {
        
    private static final SimpleDateFormat sd_log = new SimpleDateFormat("dd.MM.yyyy; H:mm:ss");
    public ActionEventPttFalse(Object source) {
        super(source, 0x00000006, sd_log.format(Calendar.getInstance().getTime()) + ": " + "PTT_FALSE");
    }
    
}
