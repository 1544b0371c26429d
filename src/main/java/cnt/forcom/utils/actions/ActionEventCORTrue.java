/*
 * Action event with id 3 whose command is its creation time, formatted as dd.MM.yyyy; H:mm:ss,
 * followed by ": COR_TRUE".
 */
package cnt.forcom.utils.actions;

import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActionEventCORTrue extends ActionEvent {
    
    private static final SimpleDateFormat sd_log = new SimpleDateFormat("dd.MM.yyyy; H:mm:ss");
    public ActionEventCORTrue(Object source) {
        super(source, 0x00000003, sd_log.format(Calendar.getInstance().getTime()) + ": " + "COR_TRUE");
    }
    
}
