/*
 * A scan mode chosen from seven fixed Russian labels. getValue reports the position of the chosen
 * label, which getSuggestIdx finds by text comparison.
 */
package callanex.core.parameters;

public class ScanModeStationParameter extends AbstractStationParameter {

	public static final String[] suggest = new String[]{
		"Отключено",
		"Сканирование общего скан-листа",
		"Приоритетное сканирование общего скан-листа",
		"Сканирование текущего скан-листа (А, В, С, D)",
		"Приоритетное текущего скан-листа (А, В, С, D)",
		"Автосканирование общего скан-листа",
		"Автосканирование текущего скан-листа (А, В, С, D)"
	};

	/**
	 * Searches suggest in order and returns the index of the first label equal to v; for example,
	 * the fourth label gives 3. Unknown or null text gives 0, the same result as the first entry.
	 */
	public static int getSuggestIdx(String v) {
		int ret = 0;
		for (int i = 0; i < suggest.length; i++) {
			if (suggest[i].equals(v)) {
				ret = i;
				break;
			}
		}
		return ret;
	}

	public ScanModeStationParameter() {
		super("1");
	}

	@Override
	public String getName() {
		return "Сканирование";
	}

	@Override
	public Object getValue() {
		// Unknown text therefore reports 0 instead of failing.
		return getSuggestIdx(v);
	}

	@Override
	public String[] getSuggest() {
		return suggest;
	}

	@Override
	public String commentItPlease(Object o) {
		if (o instanceof ScanModeStationParameter) {
			return "Режим сканирования";
		}
		return "Упс :)";
	}

}
