/*
 * Action event with id 5 whose command is its creation time, formatted as dd.MM.yyyy; H:mm:ss,
 * followed by ": PTT_TRUE".
 */
package cnt.forcom.utils.actions;

import java.awt.event.ActionEvent;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActionEventPttTrue extends ActionEvent {
        
    private static final SimpleDateFormat sd_log = new SimpleDateFormat("dd.MM.yyyy; H:mm:ss");
    public ActionEventPttTrue(Object source) {
        super(source, 0x00000005, sd_log.format(Calendar.getInstance().getTime()) + ": " + "PTT_TRUE");
       
    }
    
}
