/*
 * Chooses between two base-station modes whose labels, name and help text come from the language
 * resource bundle. Ids come from a class counter, and the inherited getValue returns 0 or 1.
 */
package callanex.core.parameters;

import java.util.ResourceBundle;

import callanex.Language;

public class BasestationModeStationParameter extends AbstractStationParameter
{
	private static final java.util.ResourceBundle strings = Language.getResourceBundle();
	
	protected static int _id = 1;
	
	public BasestationModeStationParameter()
	{
		super(_id++ + "");
	}
	
	@Override
	public String getName()
	{
		return strings.getString("baseStationMode");
	}
	
	/**
	 * strings is declared above this array, so the bundle is already loaded when the labels are
	 * read during class initialisation.
	 */
	public static final String[] suggest =
	{
		strings.getString("baseStationModeBS"),
		strings.getString("baseStationModeP2p")
	};
	
	@Override
	public String[] getSuggest()
	{
		return suggest;
	}

	@Override
	public String commentItPlease(Object o)
	{
		if (o instanceof BasestationModeStationParameter)
			return strings.getString("baseStationModeHelp");
		else
			return "Упс :)";
	}
}
