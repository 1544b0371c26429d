/*
 * Implements the F2x link over RXTX serial ports. init walks the port list and opens the selected
 * port, or each port in turn for "auto". connect sets 9600 8N1 and registers this object for data
 * events, then asks the listener to confirm the device. Received bytes reach the listener through
 * serialEvent. deInit closes the port and clears every field, so a later init starts from scratch.
 */
package callanex.core.proto.f25x;

import cnt.forcom.micpttdevice.impl.KD01PTTSource;

import gnu.io.CommPort;
import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.RXTXPort;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class F2xInterfaceSerial implements F2xInterface, SerialPortEventListener
{

	private static final Logger logger = Logger.getLogger("Main");

	/**
	 * Chosen once when the class loads, from the os.name property. It decides how init opens a
	 * port.
	 */
	private static final boolean	isWindows;

	private static final int PORT_SPEED = 9600;

	private Listener l;
	private SerialPort serialPort;
	private boolean connected = false;
	private String selectedPort;
        
        /**
         * These are set by connect and cleared by deInit, so write only works between those two
         * calls.
         */
        private OutputStream out = null;
        private InputStream in = null;

	static
	{
		String osName = System.getProperty("os.name");

		isWindows = osName.contains("Windows") || osName.contains("windows");
	}

	@Override
	public void write(byte[] b) throws IOException
        {
            out.write(b);
	}

	/**
	 * Returns true only when the port is a SerialPort and the listener confirms the device. A
	 * failed check closes the port again.
	 */
	private boolean connect(CommPort commPort) throws Exception
	{
		if ( commPort instanceof SerialPort )
		{
			serialPort = (SerialPort) commPort;
			serialPort.setSerialPortParams(PORT_SPEED, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);

			out = serialPort.getOutputStream();
			in  = serialPort.getInputStream();

			// The event listener is registered before checkConnecion runs, so the device's reply
			// bytes can reach the listener through serialEvent during the check.
			serialPort.addEventListener(this);
			serialPort.notifyOnDataAvailable(true);

			//Check for device status ready
			connected = l.checkConnecion();
			if ( connected )
			{
				return true;
			}
			else
			{
				deInit();
			}
		}
		// A port that is not a SerialPort is left unconfigured and reported as a failure.
		return false;
	}

        @Override
        public boolean isInited()
        {
            // True only between a successful connect and deInit, because every failed attempt ends
            // in deInit.
            return serialPort != null;
        }

	@Override
	public void deInit()
	{
		// Safe to call repeatedly or before init, since each step tolerates an already-cleared
		// state.
		if ( serialPort != null )
		{
			serialPort.close();
			serialPort = null;
		}
                out = null;
                in = null;
                connected = false;
	}

	@Override
	public void init(String arg, Listener l)
	{
		String[] portList = KD01PTTSource.getPortList();
		CommPortIdentifier portIdentifier;

		CommPort commPort;

		selectedPort = arg;
		this.l = l;

		for ( String port : portList )
		{
			// "auto" tries every listed port in order until one passes the check. Otherwise only
			// the exact name is tried. For example, with ports [A,B] and "auto", if A fails its
			// check, deInit runs and then B is tried.
			if ( selectedPort.contentEquals("auto") || port.contentEquals(selectedPort) )
			{
				try
				{
					if ( isWindows )
					{
						portIdentifier = CommPortIdentifier.getPortIdentifier(port);

						// On Windows the port is opened through CommPortIdentifier, with the class
						// name as owner and a 2000 ms timeout.
						commPort = portIdentifier.open(this.getClass().getName(), 2000);

						connected = connect(commPort);
					}
					else
					{
						// On other systems the name is treated as a device file path, and a
						// missing file is logged as "No such port".
						File dev = new File(port);

						if ( dev.exists() == false )
						{
							throw new NoSuchPortException();
						}

						commPort = new RXTXPort(port);

						connected = connect(commPort);
					}
				}
				catch ( NoSuchPortException e )
				{
					logger.log(Level.SEVERE, "No such port: {0}.", port);
				}
				catch ( PortInUseException e )
				{
					logger.log(Level.SEVERE, "Port in use.");
				}
				catch ( Exception e )
				{
					logger.log(Level.SEVERE, e.getMessage());
				}

				// Stops at the first confirmed port. A failure releases the port before the next
				// one is tried.
				if ( connected == true )
				{
					break;
				}
				else
				{
					deInit();
				}
			}
		}
	}

	@Override
	public void serialEvent(SerialPortEvent ev)
	{
                int data;
                
                // deInit may null the field while events are still arriving, so this event keeps
                // the stream it starts with.
                final InputStream in = this.in;
                if (in == null) return;
                
		try
                {
                    // Passes the bytes on one by one until the stream reports none available. A -1
                    // (end of stream) ends the event early.
                    do
                    {
                        if ((data = in.read()) > -1)
                        {
                            l.newByte(data);
                        }
                        else
                        {
                            return;
                        }
                    }
                    while (in.available() != 0);
                }
                catch (IOException e)
                {
                    logger.log(Level.SEVERE, e.getMessage());
                }
	}
}
