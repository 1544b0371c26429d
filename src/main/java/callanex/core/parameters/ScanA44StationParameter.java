/*
 * A scan mode chosen from three fixed labels. getValue reports the position of the chosen label
 * rather than its text.
 */
package callanex.core.parameters;

public class ScanA44StationParameter extends AbstractStationParameter {

	public static final String[] suggest = new String[]{"Режим поиска", "Сигнальный режим", "Режим временной паузы"};

	public ScanA44StationParameter() {
		super("1");
	}

	@Override
	public String getName() {
		return "Режим сканирования";
	}

	@Override
	public Object getValue() {
		// Converts the stored label into its index with getValueIdx, so the second label would be
		// reported as 1.
		return getValueIdx(v);
	}

	@Override
	public String[] getSuggest() {
		return suggest;
	}

	@Override
	public String commentItPlease(Object o) {
		if (o instanceof ScanA44StationParameter) {
			return "Режим сканирования";
		}
		return "Упс :)";
	}

}
