/*
 * Call tone selection with off plus tones 1 to 9; ids come from a class counter.
 */
package callanex.core.parameters;

public final class CallToneArgutA44StationParameter extends AbstractStationParameter
{
	protected static int _id = 1;
	
	
	
	public CallToneArgutA44StationParameter()
	{
		super(_id++ + "");
	}
	
	
	@Override
	public String getName()
	{
		return "Вызывной тон";
	}
	protected static String[] suggest =
	{ "Выкл", "1", "2", "3", "4", "5", "6", "7", "8", "9" };
	
	@Override
	public Object getValue(){
		// The index equals the tone number because off sits at index 0: "5" gives 5 and off gives
		// 0, while input "12" is out of range and falls back to off.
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
		if (o instanceof CallToneArgutA44StationParameter)
			return "Тип вызывного тона от 1 до 10";
		else
			return "Упс :)";
	}
}
