/*
 * Offers the three RoIP modes (automatic, fixed and off) as localized labels in a choice list.
 * Storage and the widget come from AbstractStationParameter. Each instance takes the next number
 * of a per-class counter, and that number also appears in its display name.
 */
package callanex.core.parameters;

import java.util.ResourceBundle;
import java.util.Set;

import callanex.Language;
import callanex.core.StationParameter;

/**
 * Выпадающий список с режимом RoIP (авто, фиксированный, выключен)
 */
public class RoIPModeDR1000StationParameter extends AbstractStationParameter {

	private final static ResourceBundle strings = Language.getResourceBundle();
	protected static int _id = 1;

	public static final String[] suggest;
	static {
		// The labels are looked up once, when the class loads. Index 0 is auto, 1 is fixed and 2
		// is off.
		suggest = new String[3];
		suggest[0] = strings.getString("auto");
		suggest[1] = strings.getString("fixed");
		suggest[2] = strings.getString("off");
	}

	public RoIPModeDR1000StationParameter() {
		// The first instance gets id "1" and the second "2", so getName shows the roipMode text
		// followed by " 1", " 2" and so on.
		super("" + _id++);
	}

	@Override
	public String getName() {
		return strings.getString("roipMode") + " " + id;
	}

	@Override
	public String[] getSuggest() {
		return suggest;
	}

	@Override
	protected void setValueToAttachedParameter(StationParameter sp, String v) {
	}

	@Override
	public boolean isItMayBeAttached(StationParameter sp) {
		return false;
	}

	@Override
	public void attach(Set<StationParameter> attach) {
		super.attach(attach);
	}

	@Override
	public String commentItPlease(Object o) {
		if (o instanceof RoIPModeDR1000StationParameter) {
			return strings.getString("roipModeHelp");
		}
		return "Упс :)";
	}

}
