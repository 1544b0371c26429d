package callanex.core.proto.dr25;

import callanex.core.StationConfiguration;
import callanex.core.proto.dr25.dmr.ExchangeProtocolArgutDR25DMR;

/**
 * DR-25: тот же обмен по TCP, окно подключения, узлы RoIP, картинка и чтение/запись, что и у
 * DMR-вариантов; своя таблица каналов.
 */
public class ExchangeProtocolArgutDR25 extends ExchangeProtocolArgutDR25DMR {

    private static StationConfigurationArgutDR25 stationConfig = null;

    public ExchangeProtocolArgutDR25(Listener listener) {
        super(listener);
    }

    @Override
    public String getRadioName() {
        return "Argut DR-25 430-470";
    }

    @Override
    public StationConfiguration getStationConfiguration() {
        if (stationConfig == null)
            stationConfig = new StationConfigurationArgutDR25();

        return stationConfig;
    }
}
