/*
 * Adapts the Argut radio to the ExchangeProtocol interface by handing out serial-port readers and
 * writers bound to the current port name, one shared station configuration, a fixed display name
 * and an image. Its constructor starts a pool task that lists the available ports and reports them
 * to the listener, then sends a connection-state notice.
 */
package callanex.core.proto.a23newVHF;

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

public class ExchangeProtocolArgut23NewVHF implements ExchangeProtocol {

    @Override
    public ParametersReader getParametersReader(String reader) {
        // Each call creates a new reader bound to the port name set at that moment, so a later
        // setExchangePort does not change readers already handed out.
        return new ParametersReaderArgutF23NewVHF(port);
    }

    @Override
    public ParametersWriter getParametersWriter(String writer) {
        return new ParametersWriterArgutF23NewVHF(port);
    }

    @Override
    public String getRadioName() {
        return "Аргут 23 New";
    }

    /**
     * Static, so every instance shares one configuration object, which is created on the first
     * request.
     */
    private static StationConfigurationArgutF23NewVHF sc = null;

    @Override
    public StationConfiguration getStationConfiguration() {
        if (sc == null) {
            sc = new StationConfigurationArgutF23NewVHF();
        }
        return sc;
    }

    @Override
    public StationConfiguration getNewStationConfiguration(String radioType) {
        return getStationConfiguration();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    private String port = "COM1";

    @Override
    public void setExchangePort(String port) {
        this.port = port;
    }

    @Override
    public void deInit() {
    }

    private final Listener l;

    public ExchangeProtocolArgut23NewVHF(Listener l) {
        this.l = l;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String[] comPorts = KD01PTTSource.getPortList();
                Collection<String> comPortList = new ArrayList<>();
                comPortList.addAll(Arrays.asList(comPorts));
                // The listener gets the port list first and the connection state second, and both
                // calls run on the pool thread, not on the caller's thread.
                ExchangeProtocolArgut23NewVHF.this.l.portListUpdated(comPortList);
                ExchangeProtocolArgut23NewVHF.this.l.newConnectionState();
            }
        };
        ThreadPool.execute(r);
    }

    @Override
    public ImageIcon getImage() {
        return new ImageIcon(getClass().getResource("/callanex/core/proto/a23new/argut-a23-(02).png"));
    }

    @Override
    public JFrame getAdditionalSettingsFrame() {
        return null;
    }
    
}
