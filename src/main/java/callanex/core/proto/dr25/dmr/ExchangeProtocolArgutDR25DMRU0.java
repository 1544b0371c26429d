/*
 * Builds the exchange protocol for the 400-450 DMR radio variant. It reuses the same reader,
 * writer, settings frame and image as the other DR-25 DMR protocols and differs only in name and
 * configuration class. Connection details come from one lazily created settings frame rather than
 * from a port. A one-shot timer started in the constructor notifies the listener about the
 * connection state after one second. deInit cancels that timer.
 */
package callanex.core.proto.dr25.dmr;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import callanex.core.ExchangeProtocol;
import callanex.core.ParametersReader;
import callanex.core.ParametersWriter;
import callanex.core.StationConfiguration;
import callanex.core.proto.dr25.DR1000ConnectionSettingsJFrame;

public class ExchangeProtocolArgutDR25DMRU0 implements ExchangeProtocol {
       
    /**
     * One configuration per class, shared across instances and built on first use.
     */
    static private StationConfigurationArgutDR25DMRU0 stationConfig = null;        
    /**
     * Shared by getParametersReader, getParametersWriter and getAdditionalSettingsFrame, so all
     * three see the same entered values.
     */
    private DR1000ConnectionSettingsJFrame additionalSettingsFrame = null;
    private final Listener listener;
    private Timer timer;
    
    /**
     * Schedules one listener.newConnectionState() call on the timer's own thread 1000 ms after
     * construction.
     */
    private void newConnectionStateCaller() {
        timer = new Timer();
        TimerTask action = new TimerTask() {
            @Override
            public void run() {
                listener.newConnectionState();
            }
        };
        
        timer.schedule(action, 1000);
    }
    
    public ExchangeProtocolArgutDR25DMRU0(Listener listener) {
        this.listener = listener;
        newConnectionStateCaller();
    }
    
    @Override
    public ParametersReader getParametersReader(String reader) {
       if(additionalSettingsFrame == null)
           additionalSettingsFrame = new DR1000ConnectionSettingsJFrame();
                   
       // Address, user name and password are copied when the reader is made; later edits apply
       // only to new readers.
       return new ParametersReaderDR25DMR(additionalSettingsFrame.getSocketAddr(),
                                          additionalSettingsFrame.getUserName(),
                                          additionalSettingsFrame.getPwd());       
    }

    @Override
    public ParametersWriter getParametersWriter(String writer) {
        if(additionalSettingsFrame == null)
            additionalSettingsFrame = new DR1000ConnectionSettingsJFrame();
        
        return new ParametersWriterDR25DMR(additionalSettingsFrame.getSocketAddr(),
                                           additionalSettingsFrame.getUserName(),
                                           additionalSettingsFrame.getPwd());
    }

    @Override
        public String getRadioName() {
        return "Argut DR-25 - DMR 400-450";
    }

    @Override
    public StationConfiguration getStationConfiguration() {
        if(stationConfig == null)
            stationConfig = new StationConfigurationArgutDR25DMRU0();
        
        return stationConfig;
    }

    @Override
    public StationConfiguration getNewStationConfiguration(String radioType) {
        // Ignores radioType and returns the same static instance as getStationConfiguration().
        return getStationConfiguration();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void setExchangePort(String port) {
    }

    @Override
    public void deInit() {
        // Stops the timer thread; a cancel before the one-second delay means the listener is never
        // called.
        timer.cancel();
    }

    @Override
    public ImageIcon getImage() {
        return new ImageIcon( getClass().getResource("/callanex/core/proto/dr25/dr1000.png"));
    }
    
    @Override
    public JFrame getAdditionalSettingsFrame() {
        if(additionalSettingsFrame == null)
            additionalSettingsFrame = new DR1000ConnectionSettingsJFrame();
        
        return additionalSettingsFrame;
    }
}
