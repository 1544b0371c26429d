/*
 * A receive-side tone parameter that shares its choice list with TxToneDCSStationParameter and can
 * be linked to it. getValue returns the stored text unchanged, and attach keeps the given set as
 * the linked parameters.
 */
package callanex.core.parameters;

import java.util.Set;

import callanex.core.StationParameter;

public class RxToneDCSStationParameter extends AbstractStationParameter {

	protected static int _id = 1;

	public RxToneDCSStationParameter() {
		super("" + _id++);
	}

	@Override
	public String getName() {
		return "Декодер ПРМ";
	}

	@Override
	public Object getValue() {
		return v;
	}

	@Override
	public String[] getSuggest() {
		// Returns the transmit class's array itself, so both sides offer the same values.
		return TxToneDCSStationParameter.suggest;
	}

	@Override
	public void attach(Set<StationParameter> attach) {
		// Replaces the inherited attachedParameters with the given set without calling
		// super.attach.
		attachedParameters = attach;
	}

	@Override
	public boolean isItMayBeAttached(StationParameter sp) {
		// Links to the transmit tone, as the other receive tone classes do.
		return (sp instanceof TxToneDCSStationParameter);
	}

	@Override
	public String commentItPlease(Object o) {
		if (o instanceof RxToneDCSStationParameter) {
			// The help text is returned only for an instance of this class; any other object gets
			// the default text.
			return "Ввод значения поднесущей для приема";
		}
		return "Упс :)";
	}

}
