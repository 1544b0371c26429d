/*
 * Holds one receive-frequency setting as display text, limited to 400–450 MHz on a 6.25 kHz grid.
 * setValue turns the input into hertz with FrequencyParser, writes it back in the notation the
 * input used, refreshes the bound text field and then walks the attached set. getValue parses the
 * stored text again to produce hertz. The XML form is the display text itself, and loading it goes
 * through setValue with forwarding switched off.
 */
package callanex.core.parameters;

import java.util.Collection;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.Set;

import callanex.Language;
import callanex.core.StationParameter;
import callanex.utils.FrequencyParser;

public class UHF0RxFrequencyDR25StationParameter extends JTextFieldStationParameter {

	private static final int FLOW_HZ = 400000000;
	private static final int FHIGH_HZ = 450000000;
	private static final int STEP_HZ = 6250;

	private static final ResourceBundle strings = Language.getResourceBundle();

	/**
	 * Counter shared by every instance of this class only; each class here declares its own, so
	 * ids restart at 1 per class.
	 */
	protected static int _id = 1;
	private Set<StationParameter> attachedParameters = null;
	private static final String[] suggest;
	private String v = "433,075000 МГц";
	/**
	 * Each new instance takes the next counter value, giving ids "1", "2", and so on.
	 */
	private final String id = "" + (_id++);

	static {
		Collection<String> l = new LinkedList<>();
		int band = FHIGH_HZ - FLOW_HZ;
		// 50,000,000 Hz / 6,250 Hz gives 8000 suggestions, from 400000000 up to 449993750; the
		// upper bound itself is not in the list.
		int steps = band / STEP_HZ;
		for (int i = 0; i < steps; i++) {
			l.add(Integer.toString(FLOW_HZ + i * STEP_HZ));
		}
		suggest = l.toArray(new String[l.size()]);
	}

	private int toHz(String v) {
		return (int) FrequencyParser.toHz(v, FLOW_HZ, FHIGH_HZ, STEP_HZ);
	}

	@Override
	public String getName() {
		return strings.getString("rxFreq");
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public String toString() {
		return this.v;
	}

	@Override
	public void setValue(String v) throws IllegalArgumentException {
		setValue(v, false);
	}

	@Override
	public void setValue(String v, boolean noAttach) throws IllegalArgumentException {
		String oldValue = this.v;
		int format;
		int value;
		// Parsing runs before any field is assigned, so an exception thrown here leaves the stored
		// text and the text field as they were.
		value = (int) FrequencyParser.toHz(v, FLOW_HZ, FHIGH_HZ, STEP_HZ);
		if (this.v != null) {
			try {
				format = FrequencyParser.getFormat(v);

				if (format == FrequencyParser.HZ) {
					// Input given as a bare hertz count is shown again in the MHz notation rather
					// than as raw digits.
					format = FrequencyParser.MHZ;
				}

			} catch (Exception ex) {
				// If the notation of the new input cannot be determined, the notation of the
				// previously stored text is kept.
				format = FrequencyParser.getFormat(this.v);
			}

			this.v = FrequencyParser.hzToFormat(format, value);
		} else {
			this.v = Integer.toString(value);
		}

		// Checks the raw input against the previous stored text, not against the reformatted text,
		// so retyping the exact current text does nothing further.
		if (oldValue == null ? v != null : !oldValue.equals(v)) {// Значение изменилось
			if (jTextField != null) {
				jTextField.setText(this.v);
			}
			if (attachedParameters != null && !noAttach) {
				// The filter is isItMayBeAttached, which returns false here for every parameter,
				// so no attached parameter is updated.
				attachedParameters.stream().filter(p -> (isItMayBeAttached(p))).forEachOrdered(p -> {
					p.setValue(this.v);
				});
			}
		}
	}

	@Override
	public Object getValue() {
		return toHz(v);
	}

	@Override
	public String[] getSuggest() {
		return suggest;
	}

	@Override
	public boolean isSuggestEditable() {
		return true;
	}

	@Override
	public void attach(Set<StationParameter> attach) {
		this.attachedParameters = attach;
	}

	@Override
	public boolean isItMayBeAttached(StationParameter sp) {
		return false;
	}

	@Override
	public String commentItPlease(Object o) {
		if (o instanceof Exception) {
			Exception ex = (Exception) o;
			String msg = ex.getMessage();
			if (msg != null) {
				switch (msg) {
				case "Step error.":
					return strings.getString("freqStepError");
				case "Range error.":
					return strings.getString("freqRangeError");
				default:
					break;
				}
			}
		} else if (o instanceof UHF0RxFrequencyDR25StationParameter) {
			return "Ввод частоты канала";
		}
		return "Упс :)";
	}

	@Override
	public String getXmlValue() {
		return toString();
	}

	@Override
	public void parseXmlValue(String v) throws IllegalArgumentException {
		// noAttach is true, so values loaded from XML are never forwarded to attached parameters.
		this.setValue(v, true);
	}
}
