package callanex.core;

import java.util.HashSet;

/**
 * Все параметры, показанные в окне сейчас: их заполняют панели, читают и пишут
 * ParametersReader/ParametersWriter.
 */
public final class ParametersHashSet extends HashSet<StationParameter> {

    private static final ParametersHashSet instance = new ParametersHashSet();

    private ParametersHashSet() {
    }

    public static ParametersHashSet getInstance() {
        return instance;
    }
}
