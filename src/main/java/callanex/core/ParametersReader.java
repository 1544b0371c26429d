package callanex.core;

import java.io.IOException;
import java.util.Set;

/**
 * Чтение параметров станции из файла
 *
 */

public interface ParametersReader {
    
    /**
     * Устанавливает контроллер индикатора прогресса чтения параметров
     */
    void setProgressController(ProgressController progressController);
    
    /**
     * Чтение значений параметров из файла
     * @param path - путь к файлу
     * @param pl - множество параметров, значения которых дабавлены из файла
     * в случае существования параметра
     */
    void read(String path, Set<StationParameter> pl) throws IOException;
}
