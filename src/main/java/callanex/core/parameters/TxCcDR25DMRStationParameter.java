/*
 * Describes the DR25DMR transmit-side code setting with a localized name and help text. It reuses
 * the receive-side class's list, so both sides offer identical choices.
 */
package callanex.core.parameters;

import java.util.ResourceBundle;

import callanex.Language;

public class TxCcDR25DMRStationParameter extends AbstractStationParameter {

	private static final ResourceBundle strings = Language.getResourceBundle();
	protected static int _id = 1;

	public TxCcDR25DMRStationParameter() {
		super(_id++ + "");
	}

	@Override
	public String getName() {
	    return strings.getString("ccTx");
	}

	@Override
	public String[] getSuggest() {
	    return RxCcDR25DMRStationParameter.suggest;
	}

	@Override
	public String commentItPlease(Object o) {
		if (o instanceof TxCcDR25DMRStationParameter) return strings.getString("ccTxHelp");
		return "Упс :)";
	}
	
	public void setEnabled(boolean e) {
	    // Does nothing while jTextField is null, so it only takes effect once the inherited widget
	    // exists.
	    if (jTextField != null) jTextField.setEnabled(e);
	}
}
