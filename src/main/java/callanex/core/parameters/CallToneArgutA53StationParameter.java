/*
 * Call tone selection with off plus tones 1 to 16; ids come from this class's own counter.
 */
package callanex.core.parameters;

public final class CallToneArgutA53StationParameter extends AbstractStationParameter
{
	protected static int _id = 1;
	
	
	
	public CallToneArgutA53StationParameter()
	{
		super(_id++ + "");
	}
	
	
	@Override
	public String getName()
	{
		return "Вызывной тон";
	}
	protected static String[] suggest =
	{ "Выкл", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16" };
	
	@Override
	public Object getValue(){
		// Off sits at index 0, so the index matches the tone number and "16" gives 16; "17" is not
		// in the list and is out of range as an index, so it resets to off.
		if (v == null) 
			return (int)0;
		else
			return getValueIdx(v);
	}

	@Override
	public String[] getSuggest()
	{
		return suggest;
	}
	
	@Override
	public String commentItPlease(Object o)
	{
		if (o instanceof CallToneArgutA53StationParameter)
			return "Тип вызывного тона от 1 до 16";
		else
			return "Упс :)";
	}
}
