/*
 * Gives each channel a read-only number: the constructor takes the next value of the static
 * counter as the ID, and both getValue and the single suggestion return that ID, so the number
 * shown matches the ID.
 */
package callanex.core.parameters;

public class ChannelNumStationParameter extends AbstractStationParameter {

    protected static int _id = 1;

    public ChannelNumStationParameter() {
        // Post-increment: the first instance after a reset gets "1" and leaves the counter at 2.
        super("" + _id++);
    }

    @Override
    public String getName() {
        return "№";
    }

    @Override
    public Object getValue() {
        return getID();
    }

    @Override
    public String[] getSuggest() {
        String[] s = new String[1];
        s[0] = getID();
        return s;
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof ChannelNumStationParameter) {
            return "Номер канала";
        } else {
            return "Упс :)";
        }
    }
}
