/*
 * Gives the rest of the program one radio model's serial reader and writer, its station
 * configuration and its picture. The reader and writer are built with the port name held when they
 * are requested, which defaults to "COM1", so setExchangePort must come before getParametersReader
 * or getParametersWriter to take effect. A single configuration object is kept in a static field,
 * created on first use and shared by every instance. The constructor hands port discovery to
 * ThreadPool so that the listener is told about ports after construction returns.
 */
package callanex.core.proto.xw679;

import cnt.forcom.micpttdevice.impl.KD01PTTSource;
import cnt.forcom.utils.ThreadPool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import callanex.core.ExchangeProtocol;
import callanex.core.ParametersReader;
import callanex.core.ParametersWriter;
import callanex.core.StationConfiguration;

public class ExchangeProtocolArgut24New implements ExchangeProtocol{
    
    /**
     * Static, so every instance of this protocol returns the same configuration object once it has
     * been created.
     */
    private static StationConfigurationArgutF24New sc = null;
    private String port = "COM1";
    private final Listener l;
    
     @Override
    public ParametersReader getParametersReader(String reader) {
        // The reader argument is ignored, and the new reader is bound to the current value of
        // port.
        return new ParametersReaderArgutF24New(port);
    }

    @Override
    public ParametersWriter getParametersWriter(String writer) {
        return new ParametersWriterArgutF24New(port);
    }

    @Override
    public String getRadioName() {
        return "Аргут 24 New";
    }

    @Override
    public StationConfiguration getStationConfiguration() {
        if(sc == null) sc = new StationConfigurationArgutF24New();
        return sc;
    }

    @Override
    public StationConfiguration getNewStationConfiguration(String radioType) {
        // radioType is ignored, and the shared configuration is returned, so repeated calls give
        // the same object rather than a fresh one.
        return getStationConfiguration();
    }

    @Override
    public void deInit() {
        
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setExchangePort(String port) {
        this.port = port;
    }

    @Override
    public ImageIcon getImage() {
        return new ImageIcon(this.getClass().getResource("/callanex/core/proto/xw679/A24n(08).png"));
    }
    
     public ExchangeProtocolArgut24New(Listener l) {
        this.l = l;
        // The listener receives the port list first and then the connection-state notice, both on
        // a pool thread.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String[] comPorts = KD01PTTSource.getPortList();
                Collection<String> comPortList = new ArrayList<>();
                comPortList.addAll(Arrays.asList(comPorts));
                l.portListUpdated(comPortList);
                l.newConnectionState();
            }
        };
        ThreadPool.execute(r);
    }
    
    @Override
    public JFrame getAdditionalSettingsFrame() {
        return null;
    }

    
}
