/*
 * Connects the application to F24K/F25H radios by passing all device traffic to an F2xProto
 * instance. The constructor starts a daemon thread for that instance and hands a task to
 * ThreadPool. The task reports port-list changes and readiness changes to the listener. Parameter
 * readers and writers are found by class name and built around the same F2xProto instance. The
 * last radio type read from or chosen for the device is stored, and getImage uses it to pick an
 * icon.
 */
package callanex.core.proto.f25x;

import cnt.forcom.micpttdevice.impl.KD01PTTSource;
import cnt.forcom.utils.ThreadPool;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import callanex.core.ExchangeProtocol;
import callanex.core.ExchangeProtocolFactory;
import callanex.core.ParametersReader;
import callanex.core.ParametersWriter;

public class ExchangeProtocolRadioKupol implements ExchangeProtocol
{
    private static final Logger logger = Logger.getLogger("Main");
    /**
     * The port list last sent to the listener. It starts as null, so the first run of the task
     * always reports a list.
     */
    private Collection<String> comPortCurrentList = null;
    private final Listener l;
    private String radioType = null;
    /**
     * The last readiness value sent to the listener, which is how the task spots a change.
     */
    private boolean prevState = false;
    /**
     * The only channel to the device. Reflectively built readers and writers receive this same
     * instance.
     */
    private final F2xProto proto;

    public ExchangeProtocolRadioKupol(final Listener l)
    {
        this.l = l;
        proto = new F2xProto();
        // Keep-alive and reconnect loop; deInit() ends it.
        Thread keepAlive = new Thread(proto::run, "F2xProto");
        keepAlive.setDaemon(true);
        keepAlive.start();

        // Compares the port list with the last reported one, element by element and in order. A
        // different size, or a different name at any position, counts as a change. For example,
        // [A,B] after [B,A] is reported, while an identical list is not.
        ThreadPool.execute(new Runnable()
        {
            @Override public void run()
            {
                String[] comPorts = KD01PTTSource.getPortList();
                boolean needUpdate = false;
                Collection<String> comPortList = new ArrayList<>();
                comPortList.addAll(Arrays.asList(comPorts));

                if (comPortCurrentList != null)
                {
                    if (comPortCurrentList.size() == comPortList.size())
                    {
                        Iterator<String> iter1 = comPortCurrentList.iterator();
                        Iterator<String> iter2 = comPortList.iterator();

                        while (iter1.hasNext() && iter2.hasNext())
                        {
                            String s1 = iter1.next();
                            String s2 = iter2.next();

                            if (!s1.equals(s2))
                            {
                                needUpdate = true;
                                break;
                            }
                        }
                    }
                    else
                    {
                        needUpdate = true;
                    }
                }
                if (needUpdate || (comPortCurrentList == null))
                {
                    comPortCurrentList = comPortList;
                    ExchangeProtocolRadioKupol.this.l.portListUpdated(comPortList);
                }

                // Only a change in isReady() since the last report reaches the listener, not every
                // run of the task.
                if (prevState != isReady())
                {
                    prevState = isReady();
                    ExchangeProtocolRadioKupol.this.l.newConnectionState();
                }
            }
        });
    }

    @Override public boolean isReady()
    {
        return proto.isReady();
    }

    @Override public StationConfigurationRadioKupol getStationConfiguration()
    {
        // The device is queried on each call, and the answer is stored for getImage. A null or
        // empty answer gives the default configuration.
        radioType = proto.getInfo();

        if ((radioType == null) || radioType.isEmpty())
        {
            return new StationConfigurationRadioKupol();
        }
        return new StationConfigurationRadioKupol(radioType);
    }

    /**
     * Accepts either a key or a value of the available-radios map. A value is turned into the
     * first key found that maps to it. Input matching neither clears the stored type and gives the
     * default configuration.
     */
    @Override public StationConfigurationRadioKupol getNewStationConfiguration(String radioType)
    {
        ExchangeProtocolFactory f = new ExchangeProtocolFactory();

        // A known key needs no conversion and is stored as it is.
        if (f.getAvailableRadios().containsKey(radioType) == true)
        {
        }
        else if (f.getAvailableRadios().containsValue(radioType) == true)
        {
            for (String k : f.getAvailableRadios().keySet())
            {
                String v = f.getAvailableRadios().get(k);

                if ((v != null) && v.contentEquals(radioType))
                {
                    radioType = k;
                    break;
                }
            }
        }
        else
        {
            this.radioType = null;
            return new StationConfigurationRadioKupol();
        }
        this.radioType = radioType;

        if ((radioType == null) || radioType.isEmpty())
        {
            return new StationConfigurationRadioKupol();
        }
        return new StationConfigurationRadioKupol(radioType);
    }

    /**
     * Only the two known IDs get model names. Any other ID is embedded, so "X1" gives "<Unknown
     * ID-X1>".
     */
    @Override public String getRadioName()
    {
        String info = proto.getInfo();

        switch(info)
        {
            case "F24K": return "RK-301";
            case "F25H": return "RK-201";
        }
        return "<Unknown ID-" + info + ">";
    }

    @Override public void setExchangePort(String port)
    {
        proto.setSelectedPort(port);
        // The listener is told straight away, before the new port has necessarily connected.
        l.newConnectionState();
    }

    @Override public ParametersReader getParametersReader(String reader)
    {
        try
        {
            // The class name is built from the argument. For example, "Foo" gives
            // callanex.core.proto.f25x.FooParametersReader. That class needs a public
            // constructor taking F2xProto. Any failure returns null.
            Class c = Class.forName("callanex.core.proto.f25x." + reader + "ParametersReader");
            Constructor constr = c.getConstructor(new Class[] {F2xProto.class});
            return (ParametersReader) constr.newInstance(proto);
        }
        catch (ReflectiveOperationException e)
        {
            // In a MessageFormat pattern, '' prints as a single quote. Only the exception class is
            // logged, not its message.
            logger.log(Level.WARNING, "Can''t find reader: {0} error message: {1}", new Object[] {reader, e.getClass()});
        }
        return null;
    }

    @Override public ParametersWriter getParametersWriter(String writer)
    {
        try
        {
            // Uses the same naming and constructor rules as getParametersReader, with the
            // "ParametersWriter" suffix.
            Class c = Class.forName("callanex.core.proto.f25x." + writer + "ParametersWriter");
            Constructor constr = c.getConstructor(new Class[] {F2xProto.class});
            return (ParametersWriter) constr.newInstance(proto);
        }
        catch (ReflectiveOperationException e)
        {
            logger.log(Level.WARNING, "Can''t find writer: {0} error message: {1}", new Object[] {writer, e.getClass()});
        }
        return null;
    }

    @Override public void deInit()
    {
        proto.deInit();
    }

    @Override public ImageIcon getImage()
    {
        // Uses the type last stored by getStationConfiguration or getNewStationConfiguration; none
        // stored gives no icon.
        if (radioType == null) return null;
        switch(radioType)
        {
            case "F24K": return new ImageIcon(getClass().getResource("/callanex/core/proto/f25x/hh.png"));
            case "F25H": return new ImageIcon(getClass().getResource("/callanex/core/proto/f25x/mobile.png"));
        }
        return null;
    }
    
    @Override public JFrame getAdditionalSettingsFrame()
    {
        return null; // No additional settings panel for this protocol (radio).
    }
}
