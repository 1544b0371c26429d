/*
 * Three-way busy-channel transmit setting; the inherited getValue yields 0, 1 or 2, and ids come
 * from this class's own counter, each new instance taking the next number.
 */
package callanex.core.parameters;

public class BusyLockQTDQTStationParameter extends AbstractStationParameter
{

	protected static int _id = 1;
	public BusyLockQTDQTStationParameter()
	{
		super(_id++ + "");
	}
	
	@Override
	public String getName()
	{
		return "Занятый канал";
	}

	public static final String[] suggest =
	{ "ПРД вкл", "Несущая", "QT/DQT" };

	@Override
	public String[] getSuggest()
	{
		return suggest;
	}
	
	@Override
	public String commentItPlease(Object o)
	{
		if (o instanceof BusyLockQTDQTStationParameter)
			return "Передача на занятом канале";
		else
			return "Упс :)";
	}
}
