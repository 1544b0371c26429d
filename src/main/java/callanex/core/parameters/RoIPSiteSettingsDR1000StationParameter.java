/*
 * Edits a RoIP site through a panel with two text fields: an address, and a mode picked from the
 * same three localized labels as RoIPModeDR1000StationParameter. The panel and both fields exist
 * only after getGUIComponent has run. Until then, toString reports a zero address, setAddrValue
 * and setModeValue do nothing, and getMode returns 0. Only the address text is saved to and loaded
 * from XML. The mode is exchanged as a number through setModeValue and getMode.
 */
package callanex.core.parameters;

import java.awt.Component;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JTextField;

import callanex.Language;
import callanex.core.StationParameter;
import callanex.core.proto.dr25.DR25SiteSettingsPanel;
import callanex.gui.JTextFieldInputVerifier;
import callanex.gui.SuggestMouseListener;

/**
 * Параметр для записи параметров режима RoIP (адрес и режим)
 */
public class RoIPSiteSettingsDR1000StationParameter implements StationParameter {

	private final static ResourceBundle strings = Language.getResourceBundle();
	protected static int _id = 1;

	private final String id;

	private DR25SiteSettingsPanel panel = null;
	private JTextField addr;
	private JTextField mode;

	public static final String[] suggest;
	static {
		suggest = new String[3];
		suggest[0] = strings.getString("auto");
		suggest[1] = strings.getString("fixed");
		suggest[2] = strings.getString("off");
	}

	public RoIPSiteSettingsDR1000StationParameter() {
		// Takes the next value of this class's own counter, so ids run "1", "2" and so on,
		// separately from other parameter classes.
		id = "" + _id++;
	}

	@Override
	public String getName() {
		return strings.getString("roipSite") + " " + id;
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public String toString() {
		if (addr != null) {
			return addr.getText();
		}
		// This text is returned while the panel does not exist, so XML export still yields an
		// address-shaped value.
		return "0.0.0.0:0";
	}

	@Override
	public void setValue(String v) throws IllegalArgumentException {
	}

	@Override
	public void setValue(String v, boolean noAttach) throws IllegalArgumentException {
		// The field is built first when needed, so values loaded through parseXmlValue are kept.
		getGUIComponent();
		addr.setText(v);
	}

	public void setAddrValue(String v) throws IllegalArgumentException {
		if (addr != null) {
			addr.setText(v);
		}
	}

	/**
	 * Maps a numeric mode to its label: "0" gives auto, "1" gives fixed, and "2" or any other text
	 * gives off, so "7" shows off. The call is ignored until the panel is built.
	 */
	public void setModeValue(String v) throws IllegalArgumentException {
		if (mode != null) {
			switch (v) {
				case "0":
					mode.setText(suggest[0]);
					break;
				case "1":
					mode.setText(suggest[1]);
					break;
				case "2":
				default:
					mode.setText(suggest[2]);
					break;
			}
		}
	}

	/**
	 * Reverses setModeValue by returning the index of the shown label. Text that matches no label,
	 * or a field that has not been built, gives 0. For example, setModeValue("7") followed by
	 * getMode() returns 2, while an unbuilt panel returns 0.
	 */
	public Integer getMode() {
		if (mode != null) {
			String m = mode.getText();
			if (m.contentEquals(suggest[0])) {
				return 0;
			} else if (m.contentEquals(suggest[1])) {
				return 1;
			} else if (m.contentEquals(suggest[2])) {
				return 2;
			}
		}
		return 0;
	}

	@Override
	public Object getValue() {
		return null;
	}

	@Override
	public String[] getSuggest() {
		return null;
	}

	@Override
	public boolean isSuggestEditable() {
		return true;
	}

	@Override
	public void attach(Set<StationParameter> attach) {
	}

	@Override
	public boolean isItMayBeAttached(StationParameter sp) {
		return false;
	}

	@Override
	public Component getGUIComponent() {
		// The panel is built once and cached. setAddrValue and setModeValue only take effect
		// after this call, because they need these fields.
		if (panel == null) {
			panel = new DR25SiteSettingsPanel();
			addr = panel.getAddrField();
			mode = panel.getModeField();
			// Tooltips are set only after both fields are assigned, because commentItPlease
			// matches its argument against those fields.
			addr.setToolTipText(commentItPlease(addr));
			mode.setToolTipText(commentItPlease(mode));

			addr.setInputVerifier(new JTextFieldInputVerifier(addr, this));
			addr.setEditable(isSuggestEditable());
			mode.addMouseListener(new SuggestMouseListener(mode, suggest));
			// The mode can only be chosen from the suggestion list, not typed. It starts at auto,
			// so getMode returns 0 until the user picks something else.
			mode.setEditable(false);
			mode.setText(suggest[0]);
		}
		return panel;
	}

	@Override
	public String commentItPlease(Object o) {
		// An IllegalArgumentException yields the too-long-address message. Any other object is
		// compared by equals with the two fields, so before the panel exists everything except an
		// exception gets the default text.
		if (o != null) {
			if (o instanceof IllegalArgumentException) {
				return "Слишком длинный адрес";
			}
			if (o.equals(addr)) {
				return strings.getString("roipAddrHelp");
			}
			if (o.equals(mode)) {
				return strings.getString("roipModeHelp");
			}
		}
		return "Упс :)";
	}

	@Override
	public String getXmlValue() {
		return toString();
	}

	@Override
	public void parseXmlValue(String v) throws IllegalArgumentException {
		setValue(v, true);
	}

}
