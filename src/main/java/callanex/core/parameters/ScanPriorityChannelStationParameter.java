/*
 * Priority channel parameter whose list holds the texts "1" to "96", starting at "1".
 * commentItPlease gives the range only for an instance of this class.
 */
package callanex.core.parameters;

/**
 * Priority channel of the scan, "1" to "96"; getValue() is the channel number.
 */
public class ScanPriorityChannelStationParameter extends AbstractStationParameter {
    /**
     * Built once in the static block: entry i is the text of i+1, so index 0 is "1" and index 95
     * is "96".
     */
    public static final String[] suggest = new String[96];
    static {
        for(int i = 0; i < suggest.length; i++)
            suggest[i] = Integer.toString(i+1);
    }
    public ScanPriorityChannelStationParameter() {
        super("1");
    }

    @Override
    public String getName() {
        return "Приоритетный канал сканирования";
    }

    @Override
    public Object getValue() {
        // Adds one to the index that getValueIdx gives for the stored value.
        return getValueIdx(v)+1;
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
        if(o instanceof ScanPriorityChannelStationParameter) {
            return "Приоритетный канал сканирования от " + suggest[0] + " до " + suggest[suggest.length-1];
        } else {
            return "Упс :)";
        }
    }
}
