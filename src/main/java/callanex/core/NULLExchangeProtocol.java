/*
 * Provides a protocol that does nothing and reports no connection. Its reader and writer ignore
 * all calls, it has no image or settings window, and its configuration is a fresh empty Kupol
 * configuration.
 */
package callanex.core;

import java.io.IOException;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import callanex.core.proto.f25x.StationConfigurationRadioKupol;

public class NULLExchangeProtocol implements ExchangeProtocol {

    private class  NULLParametersWriter implements ParametersWriter {

        @Override
        public void setProgressController(ProgressController progressController) {
            
        }

        @Override
        public void write(String path, Set<StationParameter> pl) throws IOException {
            
        }
        
    }

    private class NULLParametersReader implements ParametersReader {

        @Override
        public void setProgressController(ProgressController progressController) {

        }

        @Override
        public void read(String path, Set<StationParameter> pl) throws IOException {

        }

    }

    @Override
    public ParametersReader getParametersReader(String reader) {
        // A new no-op reader is returned on each call, and the tag is ignored.
        return new NULLParametersReader();
    }

    @Override
    public ParametersWriter getParametersWriter(String writer) {
        return new NULLParametersWriter();
    }

    @Override
    public String getRadioName() {
        return "-";
    }
    
    @Override
    public StationConfigurationRadioKupol getStationConfiguration() {
        // A new configuration object is created on every call, so calls do not share configuration
        // state.
        return new StationConfigurationRadioKupol();
    }

    @Override
    public StationConfigurationRadioKupol getNewStationConfiguration(String radioType) {
        // The radio type is ignored, and the result is the same as getStationConfiguration.
        return getStationConfiguration();
    }

    @Override
    public boolean isReady() {
        // Always false, because there is never a connection to a station.
        return false;

    }

    @Override
    public void setExchangePort(String port) {
                
    }

    @Override
    public void deInit() {
        
    }

    @Override
    public ImageIcon getImage() {
        return null;
    }

    @Override
    public JFrame getAdditionalSettingsFrame() {
        return null;
    }
}
