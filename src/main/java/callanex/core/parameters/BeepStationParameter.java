/*
 * Audible indication on/off with ids from a class counter. getValue returns a Boolean instead of
 * the inherited index and is true only when the second entry is selected, so passing "1" to
 * setValue, read as an index, also turns it on.
 */
package callanex.core.parameters;

public class BeepStationParameter extends AbstractStationParameter
{

	protected static int _id = 1;
	
	public BeepStationParameter()
	{
		super(_id++ + "");
	}
	
	@Override
	public String getName()
	{
		return "Звуковая индикация";
	}
	
	@Override
	public Object getValue()
	{
		if (v == null)
			return false;
		else
			return (suggest[1].contentEquals(v));
	}
	
	public static final String[] suggest =
	{ "Выкл", "Вкл" };

	@Override
	public String[] getSuggest()
	{
		return suggest;
	}

	@Override
	public String commentItPlease(Object o)
	{
		if (o instanceof BeepStationParameter)
			return "Звуковая индикация Вкл/Выкл";
		else
			return "Упс :)";
	}
}
