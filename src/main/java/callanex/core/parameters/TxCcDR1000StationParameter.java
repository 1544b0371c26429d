/*
 * Describes the DR1000 transmit-side code setting with a localized name and help text. It reuses
 * the receive-side class's list, so both sides offer identical choices.
 */
package callanex.core.parameters;

import java.util.ResourceBundle;

import callanex.Language;

public class TxCcDR1000StationParameter extends AbstractStationParameter {

	private static final ResourceBundle strings = Language.getResourceBundle();
	protected static int _id = 1;

	public TxCcDR1000StationParameter() {
		super(_id++ + "");
	}

	@Override
	public String getName() {
		return strings.getString("ccTx");
	}

	@Override
	public String[] getSuggest() {
		return RxCcDR1000StationParameter.suggest;
	}

	@Override
	public String commentItPlease(Object o) {
		if (o instanceof TxCcDR1000StationParameter) return strings.getString("ccTxHelp");
		return "Упс :)";
	}
	
	public void setEnabled(boolean e) {
	    // Does nothing while jTextField is null, so it only takes effect once the inherited widget
	    // exists.
	    if (jTextField != null) jTextField.setEnabled(e);
	}
}
