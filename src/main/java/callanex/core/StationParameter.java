package callanex.core;

import java.awt.Component;
import java.util.Set;

/**
 * Параметр станции.
 * Реализации должны содержать в name имя параметра и в ID - его уникальный идентификатор.
 */
public interface StationParameter {

    String getName();

    /**
     * Together with getName, forms the "name:ID" key in XML files. Changing either leaves stored
     * values unread.
     */
    String getID();

    /**
     * Должен возвращать новый компонент каждый раз
     */
    Component getGUIComponent();

    String[] getSuggest();

    /**
     * Бросает исключение, если оно не может сконвертировать в значение
     * строку value
     * @param value
     * @throws IllegalArgumentException
     */
    void setValue(String value) throws IllegalArgumentException;

    /**
     * Бросает исключение, если оно не может сконвертировать в значение
     * строку value (при аргументе force==true попытка все же будет сделана -
     * в случае неуспеха будет брошено исключение)
     * @throws IllegalArgumentException
     * @param value
     * @param force
     */
    void setValue(String value, boolean force) throws IllegalArgumentException;

    Object getValue();

    String commentItPlease(Object value);

    void attach(Set<StationParameter> parameters);

    boolean isSuggestEditable();

    boolean isItMayBeAttached(StationParameter other);

    /**
     * ClipBoard copies this text and pastes it back through setValue, so setValue should accept
     * it. Likewise, getXmlValue output must parse through parseXmlValue.
     */
    @Override
    String toString();

    /**
     * Возвращает строковое представление, в приемлемом для xml формате
     */
    String getXmlValue();

    /**
     * Устанавливает значение из строкового представления, полученного из xml
     * @param xmlValue
     * @throws IllegalArgumentException
     */
    void parseXmlValue(String xmlValue) throws IllegalArgumentException;
}
