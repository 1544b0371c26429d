/*
 * Current channel number from 1 to 8, with name and help text from the resource bundle and ids
 * from a class counter.
 */
package callanex.core.parameters;

import java.util.ResourceBundle;

import callanex.Language;

public final class ChannelDR1000StationParameter extends AbstractStationParameter
{
	private static final java.util.ResourceBundle strings = Language.getResourceBundle();
	
	protected static int _id = 1;



	public ChannelDR1000StationParameter()
	{
		super(_id++ + "");
	}

	@Override
	public String getName()
	{
		return strings.getString("curChannel");
	}
	protected static String[] suggest =
	{ "1", "2", "3", "4", "5", "6", "7", "8" };
	
	@Override
	public Object getValue(){
		// Returns the zero-based list index, not the channel number: "1" gives 0 and "8" gives 7.
		// Input "9" is not in the list and is out of range as an index, so the channel resets to
		// "1".
		if (v == null)
			return 0;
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
		if (o instanceof ChannelDR1000StationParameter)
			return strings.getString("curChannelHelp");
		else
			return "Упс :)";
	}
}
