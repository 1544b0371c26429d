package callanex.core.proto.xw679;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import callanex.core.StationConfiguration;

/**
 * Разметка параметров для радиоcтанции ARGUT F24 NEW
 *
 */
public class StationConfigurationArgutF24New implements StationConfiguration {

    /**
     * Maps a panel name to its parameter names. LinkedHashSet keeps each list in the order added.
     */
    private Map<String, Collection<String>> cfg;

    /**
     * Names match the prefixes the writer looks up, e.g. "SQLLevel" pairs with
     * "SQLLevelStationParameter:1".
     */
    private void initConfig() {
        cfg = new HashMap<>();
        Collection<String> item;

        //-----------------Общие настройки-------------------
        item = new LinkedHashSet<>();
        item.add("SQLLevel");                  // уровень шумоподавителя(сквельча)   
        item.add("Beep");                      // мелодия готовности   
        item.add("PowerSaving");               // энергосбережение
        item.add("FMReturn");                  // авто возврат из FM радио
        item.add("FMSelect");                  // Режим FM радио   
        item.add("PTTTimeout");                // Время ограничения  PTT 
        item.add("VOXLevel");                  // Уровень VOX
        item.add("VOXDelay");                  // Задержка VOX
        item.add("VOXInhibitReceive");         // Блокировать передачу на время приёма 
        item.add("ScanModeX679");              // Сканирование вверх/вниз 
        item.add("ReturnChannelX679");         // Авто возврат на основной канал 
        item.add("PriorityChannelX679");       // Основной канал
        item.add("SelectedChannel");           // Канал, в который будет переключена станция после включения питания
        item.add("APO");                       // Автовыключение
        cfg.put("MainSettingsJPanel", item);
        //---------Конец Общие настройки-------------------

        item = new LinkedHashSet<>();
        item.add("ChannelNum");              // Номер канала
        item.add("ChannelState");            // Канал     
        item.add("UHFRxFrequency");          // Частота приема УВЧ
        item.add("UHFTxFrequency");          // Частота передачи УВЧ
        item.add("RxToneDCS");               // Тон приема DCS/CTCSS
        item.add("TxToneDCS");               // Тон передачи DCS/CTCSS
        item.add("ChannelBW");               // Ширина спектра
        item.add("TxPowerHighLow");          // Мощность передатчика
        item.add("BusyLock");                // Занято-свободно
        item.add("ChannelScanOnOff");        // Сканирование
        cfg.put("ChannelBankPanel", item);



    }

    protected StationConfigurationArgutF24New() {
        initConfig();
    }

    @Override
    public Collection getPanelList() {
        // Returns the HashMap key view. Its order is not insertion order, and removing an entry
        // from it removes that panel from cfg.
        return cfg.keySet();

    }

    @Override
    public Collection getParameters(String panel) {       
        // "BanksNum" is answered with the fixed single value "8" instead of a cfg entry. Any other
        // unknown panel returns null.
        if (panel.contentEquals("BanksNum")) {
            Set<String> bn= new LinkedHashSet<>();
            bn.add("8");
            return bn;
        }
        return cfg.get(panel);
    }
}
