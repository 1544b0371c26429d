/*
 * Offers 66 choices for the ccRx setting: an automatic entry followed by the values 0 to 64, each
 * labelled in decimal and hex. Storage, the widget and attachment come from
 * AbstractStationParameter. This class adds the labels, the help text and a way to disable the
 * field.
 */
package callanex.core.parameters;

import java.util.ResourceBundle;

import callanex.Language;

public class RxCcDR1000StationParameter extends AbstractStationParameter {

	private final static ResourceBundle strings = Language.getResourceBundle();
	protected static int _id = 1;

	/**
	 * Index 0 is the automatic entry and index n+1 holds value n; for example, index 11 is "10
	 * (0x0A)".
	 */
	public static final String[] suggest = new String[]{"Авто", "0  (0x00)", "1  (0x01)", "2  (0x02)", "3  (0x03)", "4  (0x04)", "5  (0x05)", "6  (0x06)", "7  (0x07)", "8  (0x08)", "9  (0x09)", "10 (0x0A)", "11 (0x0B)", "12 (0x0C)", "13 (0x0D)", "14 (0x0E)", "15 (0x0F)", "16 (0x10)", "17 (0x11)", "18 (0x12)", "19 (0x13)", "20 (0x14)", "21 (0x15)", "22 (0x16)", "23 (0x17)", "24 (0x18)", "25 (0x19)", "26 (0x1A)", "27 (0x1B)", "28 (0x1C)", "29 (0x1D)", "30 (0x1E)", "31 (0x1F)", "32 (0x20)", "33 (0x21)", "34 (0x22)", "35 (0x23)", "36 (0x24)", "37 (0x25)", "38 (0x26)", "39 (0x27)", "40 (0x28)", "41 (0x29)", "42 (0x2A)", "43 (0x2B)", "44 (0x2C)", "45 (0x2D)", "46 (0x2E)", "47 (0x2F)", "48 (0x30)", "49 (0x31)", "50 (0x32)", "51 (0x33)", "52 (0x34)", "53 (0x35)", "54 (0x36)", "55 (0x37)", "56 (0x38)", "57 (0x39)", "58 (0x3A)", "59 (0x3B)", "60 (0x3C)", "61 (0x3D)", "62 (0x3E)", "63 (0x3F)", "64 (0x40)"};

	static {
		// The hardcoded first label is replaced with the bundle's auto text when the class loads,
		// so this one entry follows the chosen language.
		suggest[0] = strings.getString("auto");
	}

	public RxCcDR1000StationParameter() {
		super("" + _id++);
	}

	@Override
	public String getName() {
		// Unlike the RoIP classes, the name does not include the instance id, so every instance
		// shows the same name.
		return strings.getString("ccRx");
	}

	@Override
	public String[] getSuggest() {
		return suggest;
	}

	@Override
	public String commentItPlease(Object o) {
		if (o instanceof RxCcDR1000StationParameter) {
			return strings.getString("ccRxHelp");
		}
		return "Упс :)";
	}

	/**
	 * Acts only once the inherited jTextField exists. A call made before that is dropped and not
	 * remembered.
	 */
	public void setEnabled(boolean e) {
		if (jTextField != null) {
			jTextField.setEnabled(e);
		}
	}

}
