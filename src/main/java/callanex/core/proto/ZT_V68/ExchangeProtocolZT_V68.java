/*
 * Adapts one radio type to the ExchangeProtocol interface. It builds readers and writers bound to
 * the currently selected serial port, hands out one shared station configuration, and supplies a
 * display name and picture. On construction it lists the serial ports in the background and
 * reports them to the listener, followed by a connection-state change.
 */
package callanex.core.proto.ZT_V68;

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

public class ExchangeProtocolZT_V68 implements ExchangeProtocol {

  /**
   * Static, so every instance hands out the same configuration object, created on the first
   * getStationConfiguration call.
   */
  private static StationConfigurationZT_V68 sc = null;
  private String port = "COM1";
  private final Listener l;

  public ExchangeProtocolZT_V68(Listener l) {
    this.l = l;
    // Port enumeration runs on the thread pool so the constructor returns at once, and the
    // listener is called from that pool thread.
    Runnable r = new Runnable() {
      @Override
      public void run() {
        String[] comPorts = KD01PTTSource.getPortList();
        Collection<String> comPortList = new ArrayList<String>();
        comPortList.addAll(Arrays.asList(comPorts));
        l.portListUpdated(comPortList);
        l.newConnectionState();
      }
    };
    ThreadPool.execute(r);
  }

  @Override
  public ParametersReader getParametersReader(String reader) {
    // Each reader keeps the port value current at this call, so setExchangePort has to come first
    // to take effect.
    ParametersReaderZT_V68 r = new ParametersReaderZT_V68(port);
    return (ParametersReader) r;
  }

  @Override
  public ParametersWriter getParametersWriter(String writer) {
    ParametersWriterZT_V68 pl = new ParametersWriterZT_V68(port);
    return pl;
  }

  @Override
  public String getRadioName() {
    return "Гриф";
  }

  @Override
  public StationConfiguration getStationConfiguration() {
    if (sc == null) {
      sc = new StationConfigurationZT_V68();
    }
    return sc;
  }

  @Override
  public StationConfiguration getNewStationConfiguration(String radioType) {
    // radioType is ignored, and every call gets the same shared configuration.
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
    return new ImageIcon(getClass().getResource(
            "/callanex/core/proto/ZT_V68/photo.png"));
  }

  @Override
  public JFrame getAdditionalSettingsFrame() {
    return null;
  }

}
