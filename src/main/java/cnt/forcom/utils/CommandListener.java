package cnt.forcom.utils;

import java.util.Collection;

/**
 * Receives the commands that CommandBus sends to its address.
 */
public interface CommandListener {

    public Integer getAddress();

    public void doCommand(Collection<Object> vars) throws Exception;
}
