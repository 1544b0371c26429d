/*
 * Plugs the Argut A44 radio model into the application's exchange protocol: it creates a reader
 * and a writer bound to the port name currently set, returns one shared station configuration and
 * the model's picture. On construction it lists serial ports in the background and reports them to
 * the listener.
 */
package callanex.core.proto.a44;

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

public class ExchangeProtocolArgutA44 implements ExchangeProtocol {

    /**
     * Static, so every instance returns the same configuration object, created on first request.
     */
    private static StationConfigurationArgutA44 sc = null;
    /**
     * Readers and writers copy this name when created; setExchangePort affects only those created
     * afterwards.
     */
    private String port = "COM1";
    private final ExchangeProtocol.Listener l;

    public ExchangeProtocolArgutA44(final Listener l) {
        this.l = l;
        // Port listing runs on the thread pool, so the constructor returns before the listener
        // receives the list; newConnectionState follows the list update.
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                final String[] comPorts = KD01PTTSource.getPortList();
                final Collection<String> comPortList = new ArrayList<>();
                comPortList.addAll(Arrays.asList(comPorts));
                l.portListUpdated(comPortList);
                l.newConnectionState();
            }
        };
        ThreadPool.execute(r);
    }

    @Override
    public ParametersReader getParametersReader(String reader) {
        return new ParametersReaderArgutA44(port);
    }

    @Override
    public ParametersWriter getParametersWriter(String writer) {
        return new ParametersWriterArgutA44(port);
    }

    @Override
    public String getRadioName() {
        return "Аргут A44";
    }

    @Override
    public StationConfiguration getStationConfiguration() {
        if (sc == null) {
            sc = new StationConfigurationArgutA44();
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

    @Override
    public void setExchangePort(String port) {
        this.port = port;
    }

    @Override
    public void deInit() {
    }

    @Override
    public ImageIcon getImage() {
        return new ImageIcon(getClass().getResource("/callanex/core/proto/a44/A-44.png"));
    }

    @Override
    public JFrame getAdditionalSettingsFrame() {
        return null;
    }

}
