/*
 * Plugs the A-53(2) station into the ExchangeProtocol interface. The constructor hands ThreadPool
 * a task that collects the serial port names from KD01PTTSource and passes them to the listener,
 * then signals a connection-state change. The chosen port name is kept per instance and passed to
 * each new reader and writer. The station configuration is a single lazily built object shared by
 * every instance.
 */
package callanex.core.proto.a53;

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

/**
 * A-53(2) protocol
 *
 */
public class ExchangeProtocolArgut53 implements ExchangeProtocol {

    /**
     * Static, so every instance returns the same configuration object; it is built on the first
     * request.
     */
    private static StationConfigurationArgutA53 sc = null;
    /**
     * Used until setExchangePort is called; each reader or writer receives the value current when
     * it is created.
     */
    private String port = "COM1";
    final private ExchangeProtocol.Listener listener;

    public ExchangeProtocolArgut53(Listener listener) {
        this.listener = listener;
        Runnable task = new Runnable() {

            public void run() {
                String[] comPorts = KD01PTTSource.getPortList();
                Collection<String> comPortList = new ArrayList<>();
                comPortList.addAll(Arrays.asList(comPorts));
                ExchangeProtocolArgut53.this.listener.portListUpdated(comPortList);
                ExchangeProtocolArgut53.this.listener.newConnectionState();
            }
        };
        ThreadPool.execute(task);
    }

    @Override
    public ParametersReader getParametersReader(String reader) {
        // The argument is not used; the reader is bound to the port set at this moment.
        return new ParametersReaderArgutA53(port);
    }

    @Override
    public ParametersWriter getParametersWriter(String writer) {
        return new ParametersWriterArgutA53(port);
    }

    @Override
    public String getRadioName() {
        return "Аргут 53";
    }

    /**
     * Получение типа станции в виде объекта
     *
     * @return Объект класса StationConfiguration
     */
    @Override
    public StationConfiguration getStationConfiguration() {
        if (sc == null) {
            sc = new StationConfigurationArgutA53();
        }
        return sc;
    }

    /**
     * Получение группы и типа станции в виде объекта
     *
     * @return Объект класса StationConfiguration
     */
    @Override
    public StationConfiguration getNewStationConfiguration(String radioType) {
        // radioType is ignored and the shared configuration is returned, so changes made through
        // it also show up in getStationConfiguration.
        return getStationConfiguration();
    }

    /**
     * Проверка готовности протокола принимать данные
     *
     * @return Если готов, то возвращает true
     */
    @Override
    public boolean isReady() {
        // Always ready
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
        return new ImageIcon(getClass().getResource("/callanex/core/proto/a53/A-53(2).png"));
    }

    @Override
    public JFrame getAdditionalSettingsFrame() {
        return null;
    }

}
