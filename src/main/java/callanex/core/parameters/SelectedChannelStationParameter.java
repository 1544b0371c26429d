/*
 * Offers channels 1 to 128 as strings and reports the chosen one as a one-based number.
 */
package callanex.core.parameters;

public class SelectedChannelStationParameter extends AbstractStationParameter {
	protected static int _id = 1;
	public static final String[] suggest = new String[128];
	static {
		// Fills entry i with i+1, giving "1" at index 0 and "128" at index 127.
		for (int i=0; i<suggest.length; i++) suggest[i] = Integer.toString(i+1);
	}

	public SelectedChannelStationParameter() {
		super(_id++ + "");
	}

	@Override
	public String getName() {
		return "Рабочий канал";
	}

	@Override
	public Object getValue() {
		// Adds one to the zero-based index, so "5", stored at index 4, yields 5.
		return getValueIdx(v)+ 1;
	}

	@Override
	public String[] getSuggest() {
		return suggest;
	}

	@Override
	public String commentItPlease(Object o) {
		if (o instanceof SelectedChannelStationParameter) return "Рабочий канал от " + suggest[0] + " до " + suggest[suggest.length-1];
		return "Упс :)";
	};

}
