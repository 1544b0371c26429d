/*
 * Priority channel choice among channels 1 to 128. Each instance takes the next id from a shared
 * static counter and reports its value as a 1-based number.
 */
package callanex.core.parameters;

public class PriorityChannelX679StationParameter extends AbstractStationParameter {
    protected static int _id = 1;
    public static final String[] suggest = new String[128];
    static {
        // Entry i holds i+1 as text, so suggest[0] is "1" and suggest[127] is "128".
        for(int i = 0; i < suggest.length; i++)
            suggest[i] = Integer.toString(i+1);
    }
    public PriorityChannelX679StationParameter() {
        // Post-increment means the first instance gets id "1" and the next gets "2", counting
        // across all instances.
        super("" + _id++);
    }

    @Override
    public String getName() {
        return "Приоритетный канал"; 
    }

    @Override
    public Object getValue() {
        // Adds 1 to what the inherited getValueIdx returns for the stored text.
        return getValueIdx(v)+1;
    }

    @Override
    public String[] getSuggest() {
        return suggest;
    }

    @Override
    public String commentItPlease(Object o) {
        if(o instanceof PriorityChannelX679StationParameter) {
            return "Приоритетный канал от " + suggest[0] + " до " + suggest[suggest.length-1];
        } else {
            return "Упс :)";
        }
    }

}
