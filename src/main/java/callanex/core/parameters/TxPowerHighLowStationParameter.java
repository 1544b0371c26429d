/*
 * Presents transmit power as two labels, low then high, and reports the choice by its position.
 */
package callanex.core.parameters;

public class TxPowerHighLowStationParameter extends AbstractStationParameter {
	protected static int _id = 1;
	public static final String[] suggest = new String[] {"Низкая", "Высокая"};

	public TxPowerHighLowStationParameter() {
		super(_id++ + "");
	}

	@Override
	public String getName() {
		return "Мощность";
	}

	@Override
	public Object getValue() {
		// Returns 0 for "Низкая" and 1 for "Высокая", following the order of suggest.
		return getValueIdx(v);
	}

	@Override
	public String[] getSuggest() {
		return suggest;
	}

	@Override
	public String commentItPlease(Object o) {
		if (o instanceof TxPowerHighLowStationParameter) return "Ввод значения мощности передачи";
		return "Упс :)";
	};

}
