/*
 * Checked exception with just a message; KD01PTTSource throws it when "Auto" finds no serial port.
 */
package cnt.forcom.micpttdevice.impl;

public class NotRightPortException extends Exception {

    public NotRightPortException(String message) {
        super(message);
    }
}
