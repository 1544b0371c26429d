/*
 * A squelch level chosen from 0 to 9 with fixed Russian name and help text. getValue turns the
 * stored text into an Integer.
 */
package callanex.core.parameters;

public class SQLLevelStationParameter extends AbstractStationParameter {

	public static final String[] suggest = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

	public SQLLevelStationParameter() {
		// Every instance passes the same "1" to the superclass; there is no counter.
		super("1");
	}

	@Override
	public String getName() {
		return "Уровень срабатывания шумоподавителя";
	}

	@Override
	public Object getValue() {
		// Integer.parseInt throws NumberFormatException for non-numeric text; "7" gives 7.
		return Integer.parseInt(v);
	}

	@Override
	public String[] getSuggest() {
		return suggest;
	}

	@Override
	public String commentItPlease(Object o) {
		if (o instanceof SQLLevelStationParameter) {
			return "Уровень срабатывания шумоподавителя [0 - 9]";
		}
		return "Упс :)";
	}

}
