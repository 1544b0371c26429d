/*
 * Beacon interval in seconds, from 0 to 600 in steps of 30; every instance gets the id "1".
 */
package callanex.core.parameters;

public class BeaconTimeoutStationParameter extends AbstractStationParameter
{
	
	public BeaconTimeoutStationParameter()
	{
		super("1");
	}

	@Override
	public String getName()
	{
		return "Интервал передачи маяка";
	}
	
	@Override
	public Object getValue(){
		// Gives seconds, not the index: "90" yields 90. The base class reads input that is not in
		// the list as an index, so "5" stores "150", and "700" is out of range and falls back to
		// "0".
		return Integer.parseInt(v);
	}
	
	public static final String[] suggest = 
	{
		"0",
		"30",
		"60",
		"90",
		"120",
		"150",
		"180",
		"210",
		"240",
		"270",
		"300",
		"330",
		"360",
		"390",
		"420",
		"450",
		"480",
		"510",
		"540",
		"570",
		"600",
	};

	@Override
	public String[] getSuggest()
	{
		return suggest;
	}

	@Override
	public String commentItPlease(Object o)
	{
		if (o instanceof BeaconTimeoutStationParameter )
			return "Интервал передачи маяка, сек [0 (ВЫКЛ)-600]";
		else if (o instanceof IllegalArgumentException)
			return "Интервал передачи маяка, сек [0 (ВЫКЛ)-600]";
		else
			return "Упс :)";
	}
}
