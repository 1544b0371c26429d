package callanex.core;

import java.util.Collection;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * A standard of exchanging protocol with radio.
 */

public interface ExchangeProtocol {

    /**
     * ExchangeProtocolFactory passes this listener to the protocol's constructor, so the protocol
     * can report port list and connection changes.
     */
    interface Listener {

        /**
         *Вызывается при изменении списка доступных портов
         *@param cl список доступных портов или пустой список
         */
        void portListUpdated(Collection<String> cl);

        /**
         *Вызывается при изменении состояния соединения с рагиостанцией
         */
        void newConnectionState();
    }
    
    /**
     * Returns reader of parameters from radio.
     */
    ParametersReader getParametersReader(String tag);
    
    /**
     * Returns writer of parameters to radio.
     */
    ParametersWriter getParametersWriter(String tag);

    /**
     * Returns  name of radio.
     */
    String getRadioName();    
    
    /**
     *Возвраает коллекция вкладок с настройками станции
     */
    StationConfiguration getStationConfiguration();
    
    /**
     *Создать новую конфигурацию для типа станции radioType
     *
     */
    public StationConfiguration getNewStationConfiguration(String radioType);
    
    /**
     *Возвращает true если есть подключение к станции
     */
    boolean isReady();
    
    /**
     * Устанавливает канал для обмена данными со станцией
     */
    void setExchangePort(String port);
    
    /**
     *Выполняет относительные сопутствущие действия по отключению от станции
     */
    void deInit();    

    /**
     * May return null, as NULLExchangeProtocol does. getAdditionalSettingsFrame may also return
     * null.
     */
    ImageIcon getImage();    
    
    /**
     *Building and returning window containing additional options
     *for the protocol
     */
    JFrame getAdditionalSettingsFrame();
    
}
