/*
 * Narrow or wide channel bandwidth, with labels, name and help text from the language resource
 * bundle and ids from a class counter.
 */
package callanex.core.parameters;

import java.util.ResourceBundle;

import callanex.Language;

public class ChannelBWStationParameter extends AbstractStationParameter
{
	private static final java.util.ResourceBundle strings = Language.getResourceBundle();
	
	protected static int _id = 1;
	
	public ChannelBWStationParameter()
	{
		super(_id++ + "");
	}
	
	@Override
	public String getName()
	{
		return strings.getString("band");
	}
	
	@Override
	public Object getValue(){
		if (v == null) 
			
			return (boolean)false; 
		else{
			// Returns a Boolean, true for the wide label at index 1 and false for narrow; input
			// "1", which the base class reads as an index, selects wide and gives true.
			return (boolean)(suggest[1].contentEquals (v) ); 
		}
	}
	
	public static final String[] suggest =
	{
		strings.getString("narrow"),
		strings.getString("wide")
	};
	
	@Override
	public String[] getSuggest()
	{
		return suggest;
	}

	@Override
	public String commentItPlease(Object o)
	{
		if (o instanceof ChannelBWStationParameter)
			return strings.getString("bandHelp");
		else
			return "Упс :)";
	}
}
