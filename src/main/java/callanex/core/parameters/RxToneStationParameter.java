/*
 * A receive tone parameter that shares its choice list with TxToneStationParameter and can be
 * linked only to that class. getValue returns the stored text as is, attach stores the given set
 * directly, and setEnabled toggles the inherited text field once it exists.
 */
package callanex.core.parameters;

import java.util.Set;

import callanex.core.StationParameter;

public class RxToneStationParameter extends AbstractStationParameter {

    protected static int _id = 1;

    public RxToneStationParameter() {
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
        return TxToneStationParameter.suggest;
    }

    @Override
    public void attach(Set<StationParameter> attach) {
        // Replaces the inherited attachedParameters with the given set without calling
        // super.attach.
        attachedParameters = attach;
    }

    @Override
    public boolean isItMayBeAttached(StationParameter sp) {
        // Only TxToneStationParameter is accepted as a link.
        return (sp instanceof TxToneStationParameter);
    }

    @Override
    public String commentItPlease(Object o) {
        if (o instanceof RxToneStationParameter) {
            return "Ввод значения поднесущей для приема";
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
