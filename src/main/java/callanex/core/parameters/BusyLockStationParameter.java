/*
 * Two-choice busy-channel setting that switches transmission on a busy channel on or off; getValue
 * yields 0 or 1, and ids come from this class's own counter.
 */
package callanex.core.parameters;

public class BusyLockStationParameter extends AbstractStationParameter
{
	
	protected static int _id = 1;
	public BusyLockStationParameter()
	{
		super(_id++ + "");
	}
	
	@Override
	public String getName()
	{
		return "Занятый канал";
	}

	public static final String[] suggest =
	{ "ПРД вкл", "ПРД выкл" };

	@Override
	public String[] getSuggest()
	{
		return suggest;
	}
	
	@Override
	public String commentItPlease(Object o)
	{
		if (o instanceof BusyLockStationParameter)
			return "Передача на занятый канал";
		else
			return "Упс :)";
	}
}
