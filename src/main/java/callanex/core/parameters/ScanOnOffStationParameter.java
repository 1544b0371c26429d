/*
 * Models scanning as an off/on pair of labels and reports the stored label as a Boolean.
 */
package callanex.core.parameters;

public class ScanOnOffStationParameter extends AbstractStationParameter {
	protected static int _id = 1;
	public static final String[] suggest = new String[] {"Выкл", "Вкл"};

	public ScanOnOffStationParameter() {
		super(_id++ + "");
	}

	@Override
	public String getName() {
		return "Сканирование";
	}

	@Override
	public Object getValue() {
		// Null or any text other than suggest[1] gives FALSE, so only an exact "Вкл" turns
		// scanning on.
		return v == null ? Boolean.FALSE : suggest[1].contentEquals(v) ? Boolean.TRUE : Boolean.FALSE;
	}

	@Override
	public String[] getSuggest() {
		return suggest;
	}

	@Override
	public String commentItPlease(Object o) {
		if (o instanceof ScanOnOffStationParameter) return "Сканирование";
		return "Упс :)";
	};

}
