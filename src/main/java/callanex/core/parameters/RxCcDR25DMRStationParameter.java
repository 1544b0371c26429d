/*
 * Offers sixteen values, 0 to 15, as a plain choice list under the ccRx name. Storage and the
 * widget come from AbstractStationParameter.
 */
package callanex.core.parameters;

import java.util.ResourceBundle;

import callanex.Language;

/**
 * Обычный выпадающий список с вариантами
 */
public class RxCcDR25DMRStationParameter extends AbstractStationParameter {

	private final static ResourceBundle strings = Language.getResourceBundle();
	protected static int _id = 1;

	/**
	 * Unlike RxCcDR1000StationParameter, there is no automatic entry and no localized label.
	 */
	public static final String[] suggest = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"};

	public RxCcDR25DMRStationParameter() {
		super("" + _id++);
	}

	@Override
	public String getName() {
		return strings.getString("ccRx");
	}

	@Override
	public String[] getSuggest() {
		return suggest;
	}

	@Override
	public String commentItPlease(Object o) {
		if (o instanceof RxCcDR25DMRStationParameter) {
			return strings.getString("ccRxHelp");
		}
		return "Упс :)";
	}

	/**
	 * Acts only once the inherited jTextField exists. An earlier call is not remembered.
	 */
	public void setEnabled(boolean e) {
		if (jTextField != null) {
			jTextField.setEnabled(e);
		}
	}

}
