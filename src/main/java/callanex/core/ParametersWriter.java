package callanex.core;

import java.io.IOException;
import java.util.Set;

/**
 * XmlParametersWriter stores each value under the key "name:ID", and the reader looks it up by the
 * same key.
 */
public interface ParametersWriter {
    /**
     * Устанавливает контроллер индикатора прогресса сохранения параметров
     */
    void setProgressController(ProgressController progressController);
    
    /**
     * Запись значений параметров в файл
     * @param path - путь к файлу
     * @param pl - множество параметров, значения которых дабавлены в файл
     */
    void write(String path, Set<StationParameter> pl) throws IOException;
}
