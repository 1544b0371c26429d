/*
 * Beacon transmission duration of 1 to 10 seconds; every instance gets the id "1".
 */
package callanex.core.parameters;

public class BeaconDurationStationParameter extends AbstractStationParameter
{
	
	public BeaconDurationStationParameter()
	{
		super("1");
	}

	@Override
	public String getName()
	{
		return "Длительность передачи маяка";
	}
	
	@Override
	public Object getValue(){
		// Returns the number itself rather than its list index, so "4" gives 4; setValue only
		// stores list entries, so the parse succeeds.
		return Integer.parseInt(v);
	}
	
	public static final String[] suggest = 
	{
		"1", "2", "3", "4", "5", "6", "7", "8", "9", "10" 
	};

	@Override
	public String[] getSuggest()
	{
		return suggest;
	}

	@Override
	public String commentItPlease(Object o)
	{
		// An exception gets the same hint, which shows the allowed range after rejected input.
		if (o instanceof BeaconDurationStationParameter)
			return "Длительность передачи маяка, сек [1-10]";
		else if (o instanceof IllegalArgumentException)
			return "Длительность передачи маяка, сек [1-10]";
		else
			return "Упс :)";
	}
}
