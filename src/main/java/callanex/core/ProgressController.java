package callanex.core;

/**
 * Индикатор прогресса чтения/записи параметров
 */
public interface ProgressController {

    /**
     * true, если пользователь прервал операцию
     */
    boolean isStopped();

    void updateProgress(int percents);
}
