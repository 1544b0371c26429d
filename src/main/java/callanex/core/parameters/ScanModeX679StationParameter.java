/*
 * Describes the scan-mode setting as a choice among three fixed Russian labels. The inherited
 * getValueIdx turns the stored label into its position in suggest.
 */
package callanex.core.parameters;

public class ScanModeX679StationParameter extends AbstractStationParameter {
	protected static int _id = 1;
	public static final String[] suggest = new String[]{"Продолжить после пропадания несущей", "Продолжить после временного интервала", "Остановить скан. после обнаружения несущей"};

	public ScanModeX679StationParameter() {
		super(_id++ + "");
	}

	@Override
	public String getName() {
		return "Режим сканирования";
	}

	@Override
	public Object getValue() {
		// Returns the index, not the label, so the order of suggest is part of the value.
		// Reordering the array changes what a stored choice means.
		return getValueIdx(v);
	}

	@Override
	public String[] getSuggest() {
		return suggest;
	}

	@Override
	public String commentItPlease(Object o) {
		if (o instanceof ScanModeX679StationParameter) return "Режим сканирования";
		return "Упс :)";
	};

}
