/*
 * Holds a free-text serial number instead of a list choice. The text lives in its own field and is
 * mirrored into the text field when one exists. It is written to and read from XML unchanged.
 */
package callanex.core.parameters;

import java.util.ResourceBundle;
import java.util.Set;

import callanex.Language;
import callanex.core.StationParameter;

public class SerialDR1000StationParameter extends JTextFieldStationParameter {

	private static final ResourceBundle strings = Language.getResourceBundle();
	protected static int _id = 1;
	/**
	 * Copied from _id once with no increment, so each instance gets the counter's current value.
	 */
	private final String id = "" + _id;
	/**
	 * Shadows any value field of the parent; every getter and setter here reads and writes this
	 * one.
	 */
	private String v = "";

	@Override
	public String getName() {
		return strings.getString("serNum");
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public String toString() {
		return v;
	}

	@Override
	public void setValue(String v) throws IllegalArgumentException {
		setValue(v, false);
	}

	@Override
	public void setValue(String v, boolean noAttach) throws IllegalArgumentException {
		this.v = v;
		// jTextField may be null, in which case only v changes.
		if (jTextField != null) jTextField.setText(v);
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
		// Together with the null suggest list, this makes the parameter a typed entry rather than
		// a selection.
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
	public String commentItPlease(Object o) {
		if (o instanceof SerialDR1000StationParameter) return strings.getString("serNumHelp");
		return "Упс :)";
	}

	@Override
	public String getXmlValue() {
		return toString();
	}

	@Override
	public void parseXmlValue(String v) throws IllegalArgumentException {
		// Goes through the noAttach form of setValue. getXmlValue returns the same text, so a save
		// and load round-trip keeps the serial exact.
		setValue(v, true);
	}

}
