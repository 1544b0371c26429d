/*
 * Offers an off entry plus 50 comma-decimal transmit tones and returns the stored label as the
 * value. It also gives a static lookup from label to index.
 */
package callanex.core.parameters;

public class TxToneStationParameter extends AbstractStationParameter {
	protected static int _id = 1;
	public static final String[] suggest = new String[] {"Выкл", "67,0", "69,3", "71,9", "74,4", "77,0", "79,7", "82,5", "85,4", "88,5", "91,5", "94,8", "97,4", "100,0", "103,5",
		"107,2", "110,9", "114,8", "118,8", "123,0", "127,3", "131,8", "136,5", "141,3", "146,2", "151,4", "156,7",
		"159,8", "162,2", "165,5", "167,9", "171,3", "173,8", "177,3", "179,9", "183,5", "186,2", "189,9", "192,8",
		"196,6", "199,5", "203,5", "206,5", "210,7", "218,1", "225,7", "229,1", "233,6", "241,8", "250,3", "254,1"};

	/**
	 * Scans suggest in order with equals and stops at the first match: "Выкл" gives 0, "67,0"
	 * gives 1 and "254,1" gives 50. Unknown text or null gives -1, since equals on a non-null
	 * entry is false for null.
	 */
	public static int getToneIdx(String v) {
		int ret = -1;
		for (int i=0; i<suggest.length; i++)
			if (suggest[i].equals(v)) {
				ret = i;
				break;
			}
		return ret;
	}

	public TxToneStationParameter() {
		super(_id++ + "");
	}

	@Override
	public String getName() {
		return "Декодер ПРД";
	}

	@Override
	public Object getValue() {
		// Returns the label itself, not its index.
		return v;
	}

	@Override
	public String[] getSuggest() {
		return suggest;
	}

	@Override
	public String commentItPlease(Object o) {
		if (o instanceof TxToneStationParameter) return "Ввод значения поднесущей для передачи";
		return "Упс :)";
	};
	
	public void setEnabled(boolean e) {
	    // Skipped while jTextField is null.
	    if (jTextField != null) jTextField.setEnabled(e);
	}
}
