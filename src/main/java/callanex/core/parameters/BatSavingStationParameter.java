/*
 * Power-saving setting with an off entry and five intervals from 0.2 to 1.0 seconds; getValue
 * returns the index 0 to 5, so input "3" selects "0.6 сек". Every instance gets the id "1".
 */
package callanex.core.parameters;

public class BatSavingStationParameter extends AbstractStationParameter
{
	
	public BatSavingStationParameter()
	{
		super("1");
	}

	@Override
	public String getName()
	{
		return "Режим энергосбережения";
	}
	
	public static final String[] suggest =
	{ "Выкл", "0.2 сек", "0.4 сек", "0.6 сек", "0.8 сек", "1.0 сек" };

	@Override
	public String[] getSuggest()
	{
		return suggest;
	}
	
	@Override
	public String commentItPlease(Object o)
	{
		if (o instanceof BatSavingStationParameter)
			return "Режим энергосбережения";
		else
			return "Упс :)";
	}
}
