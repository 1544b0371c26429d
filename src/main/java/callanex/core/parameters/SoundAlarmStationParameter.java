/*
 * Turns the sound alarm into an off/on label pair read back as a Boolean. It has no counter, so
 * every instance gets the ID "1".
 */
package callanex.core.parameters;

public class SoundAlarmStationParameter extends AbstractStationParameter {
	public static final String[] suggest = new String[] {"Выкл", "Вкл"};

	public SoundAlarmStationParameter() {
		super("1");
	}

	@Override
	public String getName() {
		return "Звуковая индикация Вкл/Выкл";
	}

	@Override
	public Object getValue() {
		// Null or any text other than suggest[1] reads as FALSE.
		return v == null ? Boolean.FALSE : suggest[1].contentEquals(v) ? Boolean.TRUE : Boolean.FALSE;
	}

	@Override
	public String[] getSuggest() {
		return suggest;
	}

	@Override
	public String commentItPlease(Object o) {
		if (o instanceof SoundAlarmStationParameter) return "Звуковая индикация";
		return "Упс :)";
	};

}
