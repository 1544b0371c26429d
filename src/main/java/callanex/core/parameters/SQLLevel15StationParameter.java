/*
 * A squelch level chosen from 0 to 15 with localized name and help text. getValue converts the
 * stored text to an Integer.
 */
package callanex.core.parameters;

import java.util.ResourceBundle;

import callanex.Language;

public class SQLLevel15StationParameter extends AbstractStationParameter {

	private final static ResourceBundle strings = Language.getResourceBundle();
	public static final String[] suggest = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"};

	public SQLLevel15StationParameter() {
		// Every instance passes "1" to the superclass, where the counter-based classes pass the
		// next number.
		super("1");
	}

	@Override
	public String getName() {
		return strings.getString("SQLLevel");
	}

	@Override
	public Object getValue() {
		// Integer.parseInt throws NumberFormatException for text that is not a whole number. All
		// sixteen suggestions parse, so "12" gives 12.
		return Integer.parseInt(v);
	}

	@Override
	public String[] getSuggest() {
		return suggest;
	}

	@Override
	public String commentItPlease(Object o) {
		if (o instanceof SQLLevel15StationParameter) {
			return strings.getString("SQLLevelHelp");
		}
		return "Упс :)";
	}

}
