/*
 * Presents transmit power as four labels, from off to the highest level, and reports the choice as
 * its index.
 */
package callanex.core.parameters;

public class TxPowerStationParameter extends AbstractStationParameter {
	protected static int _id = 1;
	public static final String[] suggest = new String[] {"Выкл", "Пониженная", "Номинальная", "Экстремальная"};

	public TxPowerStationParameter() {
		super(_id++ + "");
	}

	@Override
	public String getName() {
		return "Мощность";
	}

	@Override
	public Object getValue() {
		// Index 0 means off and 3 the last label, so reordering suggest changes what each index
		// means.
		return getValueIdx(v);
	}

	@Override
	public String[] getSuggest() {
		return suggest;
	}

	@Override
	public String commentItPlease(Object o) {
		if (o instanceof TxPowerStationParameter) return "Ввод значения мощности передачи";
		return "Упс :)";
	};

}
