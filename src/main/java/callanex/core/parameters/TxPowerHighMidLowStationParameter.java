/*
 * Offers three transmit power levels whose labels come from the language bundle when the class
 * loads. Value handling is left to the parent.
 */
package callanex.core.parameters;

import java.util.ResourceBundle;

import callanex.Language;

public class TxPowerHighMidLowStationParameter extends AbstractStationParameter {

	private static final ResourceBundle strings = Language.getResourceBundle();
	protected static int _id = 1;
	public static final String[] suggest = new String[3];
	static {
		// The order fixes the indices: 0 is low, 1 is mid, 2 is high. A missing key makes
		// getString throw, which fails class initialization.
		suggest[0] = strings.getString("pLow");
		suggest[1] = strings.getString("pMid");
		suggest[2] = strings.getString("pHigh");
	}

	public TxPowerHighMidLowStationParameter() {
		super(_id++ + "");
	}

	@Override
	public String getName() {
		return strings.getString("power");
	}

	@Override
	public String[] getSuggest() {
		return suggest;
	}

	@Override
	public String commentItPlease(Object o) {
		if (o instanceof TxPowerHighMidLowStationParameter) return strings.getString("powerHelp");
		return "Упс :)";
	};

}
