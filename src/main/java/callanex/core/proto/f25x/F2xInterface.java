/*
 * Declares the byte-level link the protocol uses, plus callbacks for received bytes and for
 * checking a new connection.
 */
package callanex.core.proto.f25x;

import java.io.IOException;

public interface F2xInterface
{
    public boolean isInited();

    public void init(String port, Listener l);

    public void write(byte[] buffer) throws IOException;

    public void deInit();

    interface Listener
    {
        public void newByte(int data);

        public boolean checkConnecion();
    }
}
