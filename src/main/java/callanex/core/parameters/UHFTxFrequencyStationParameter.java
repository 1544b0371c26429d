/*
 * Holds a transmit-frequency setting as display text, limited to 400–480 MHz in 6.25 kHz steps,
 * with fixed labels and error texts. Input is parsed to hertz, rewritten in the notation it was
 * entered in and shown in the bound text field. UHFRxFrequencyStationParameter may call setValue
 * here to copy its receive frequency, and this class forwards nothing further, which keeps that
 * copy from echoing back.
 */
package callanex.core.parameters;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Set;

import callanex.core.StationParameter;
import callanex.utils.FrequencyParser;

public class UHFTxFrequencyStationParameter extends JTextFieldStationParameter {

	/**
	 * Per-class counter; each constructor call takes the next value for the id.
	 */
	protected static int _id = 1;
	private static final String[] suggest;
	private String v = "433,075000 МГц";

	private final String id;

	static {
		Collection<String> l = new LinkedList<>();
		int band = (int) (480000000 - 400000000);
		// 80,000,000 / 6,250 = 12800 suggestions, from 400000000 to 479993750.
		int steps = (int) (band / 6250);
		for (int i = 0; i < steps; i++) {
			l.add(Integer.toString((int) (400000000 + (i * 6250))));
		}
		suggest = l.toArray(new String[l.size()]);
	}

	public UHFTxFrequencyStationParameter() {
		id = "" + (_id++);
	}

	private int toHz(String v) {
		return (int) FrequencyParser.toHz(v, 400000000, 480000000, 6250);
	}

	@Override
	public String getID() {
		return id;
	}

	@Override
	public String getName() {
		return "Частота ПРД";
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
		// Parsing first means a rejected frequency, including one forwarded from a receive
		// parameter, changes nothing here.
		value = (int) FrequencyParser.toHz(v, 400000000, 480000000, 6250);
		if (this.v != null) {
			try {
				format = FrequencyParser.getFormat(v);

				// Bare hertz input is redisplayed in MHz notation.
				if (format == FrequencyParser.HZ) {
					format = FrequencyParser.MHZ;
				}

			} catch (Exception ex) {
				// Keeps the previous text's notation when the input's notation cannot be read.
				format = FrequencyParser.getFormat(this.v);
			}

			this.v = FrequencyParser.hzToFormat(format, value);
		} else {
			this.v = Integer.toString(value);
		}

		// Checks the raw input against the old text, so identical input does not rewrite the
		// field.
		if (oldValue == null ? v != null : !oldValue.equals(v)) {// Значение изменилось
			if (jTextField != null) {
				jTextField.setText(this.v);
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

	/**
	 * Ignores the set, so this parameter never forwards values.
	 */
	@Override
	public void attach(Set<StationParameter> attach) {

	}

	@Override
	public boolean isItMayBeAttached(StationParameter sp) {
		return false;
	}

	@Override
	public String commentItPlease(Object o) {
		// Only exceptions whose message is exactly "Step error." or "Range error." get a specific
		// text; everything else falls through to the fallback.
		if (o instanceof Exception) {
			Exception ex = (Exception) o;
			String msg = ex.getMessage();
			if (msg != null) {
				switch (msg) {
					case "Step error.":
						return "Не кратно шагу 6,25 КГц";
					case "Range error.":
						return "Выход за допустимые пределы частоты";
					default:
						break;
				}
			}
		} else if (o instanceof UHFTxFrequencyStationParameter) {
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
		this.setValue(v, true);
	}
}
