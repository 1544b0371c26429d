/*
 * Selects the language of audible alerts from off, English or Russian; the inherited getValue
 * gives 0, 1 or 2, and every instance gets the id "1".
 */
package callanex.core.parameters;

public class AlarmLanguageStationParameter extends AbstractStationParameter
{

	public AlarmLanguageStationParameter()
	{
		super("1");
	}

	@Override
	public String getName()
	{
		return "Язык звуковых оповещений";
	}

	public static final String[] suggest =
	{ "Выкл", "Английский", "Русский" };

	@Override
	public String[] getSuggest()
	{
		return suggest;
	}
	
	@Override
	public String commentItPlease(Object o)
	{
		if (o instanceof AlarmLanguageStationParameter)
			return "Язык звуковых оповещений";
		else
			return "Упс :)";
	}
}
