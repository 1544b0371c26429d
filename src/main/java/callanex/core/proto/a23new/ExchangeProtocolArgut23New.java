/*
 * Serves as the ExchangeProtocol entry point for this radio: a reader and writer for the current
 * port, a station configuration, a name and an icon. The port is "COM1" until setExchangePort
 * changes it, and each reader or writer gets the port current when it is created. Construction
 * submits a task that gets the port list from KD01PTTSource and notifies the listener: first the
 * list, then a connection-state update.
 */
package callanex.core.proto.a23new;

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
 * Реализация протокола обмена данными с радиостанцией Аргут 23 New
 */
public class ExchangeProtocolArgut23New implements ExchangeProtocol {

	private final Listener listener;
	/**
	 * Static, so one configuration is made on first request and shared by all instances.
	 */
	private static StationConfigurationArgutF23New sc = null;
	private String port = "COM1";

	@Override
	public ParametersReader getParametersReader(String reader) {
		return new ParametersReaderArgutF23New(port);
	}

	@Override
	public ParametersWriter getParametersWriter(String writer) {
		return new ParametersWriterArgutF23New(port);
	}

	@Override
	public String getRadioName() {
		return "Аргут 23 New";
	}

	@Override
	public StationConfiguration getStationConfiguration() {
		if (sc == null) sc = new StationConfigurationArgutF23New();
		return sc;
	}

	@Override
	public StationConfiguration getNewStationConfiguration(String radioType) {
		// radioType is ignored and the shared configuration is returned, not a new one.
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
	
	public ExchangeProtocolArgut23New(final Listener listener) {
        this.listener = listener;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				String[] comPorts = KD01PTTSource.getPortList();
                Collection<String> comPortList = new ArrayList<>();
                comPortList.addAll(Arrays.asList(comPorts));
				listener.portListUpdated(comPortList);
				listener.newConnectionState();
			}
		};
		ThreadPool.execute(r);
	}

	@Override
	public void deInit() {
		//Не используется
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
