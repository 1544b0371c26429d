/*
 * A receive tone parameter with localized name and help text that shares its choice list with
 * TxToneDR1000StationParameter and can be linked only to that class. attach stores the given set
 * directly, and setEnabled lets the caller disable the inherited text field.
 */
package callanex.core.parameters;

import java.util.ResourceBundle;
import java.util.Set;

import callanex.Language;
import callanex.core.StationParameter;

public class RxToneDR1000StationParameter extends AbstractStationParameter {

	private final static ResourceBundle strings = Language.getResourceBundle();
	protected static int _id = 1;

	public RxToneDR1000StationParameter() {
		super("" + _id++);
	}

	@Override
	public String getName() {
		return strings.getString("ctcssDcsRx");
	}

	@Override
	public String[] getSuggest() {
		// Returns the transmit class's array itself, so receive and transmit offer the same tones.
		return TxToneDR1000StationParameter.suggest;
	}

	@Override
	public void attach(Set<StationParameter> attach) {
		// Replaces the inherited attachedParameters with the given set without calling
		// super.attach.
		attachedParameters = attach;
	}

	@Override
	public boolean isItMayBeAttached(StationParameter sp) {
		// Only the matching transmit tone class is accepted as a link.
		return (sp instanceof TxToneDR1000StationParameter);
	}

	@Override
	public String commentItPlease(Object o) {
		if (o instanceof RxToneDR1000StationParameter) {
			return strings.getString("ctcssDcsRxHelp");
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
