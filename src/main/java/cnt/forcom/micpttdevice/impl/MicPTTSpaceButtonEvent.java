package cnt.forcom.micpttdevice.impl;

import java.awt.event.ActionEvent;

/**
 * Space key event on MessageBus: id 1 pressed, id 2 released.
 */
public class MicPTTSpaceButtonEvent extends ActionEvent {

    public MicPTTSpaceButtonEvent(Object source, int id) {
        super(source, id, id == 1 ? "SPACE_PRESSED" : "SPACE_RELEASED");
    }
}
