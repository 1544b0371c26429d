/*
 * Holds an on/off station parameter whose value must exactly match one of two fixed strings,
 * without the numeric index fallback of AbstractStationParameter. setValue checks the string,
 * stores it and copies a change into jTextField. getValue turns the string into a Boolean, and the
 * XML methods round-trip the same string through setValue.
 */
package callanex.core.parameters;

import java.util.Set;

import callanex.core.StationParameter;

public class APOStationParameter extends JTextFieldStationParameter
{
	
	
	/**
	 * Class-wide counter: each new instance takes its current value as its id and then advances
	 * it, so the first instance gets "1" and the second "2".
	 */
	protected static int _id = 1;
	private Set<StationParameter> attachedParameters = null;
	private String value = "Выкл";
	private final String id = _id++ + "";

	public APOStationParameter()
	{
	}

	@Override
	public String getName()
	{
		return "Автоматическое отключение станции";
	}
	
	@Override
	public String getID()
	{
		return id;
	}
	
	@Override
	public String toString()
	{
		return value;
	}
	
	@Override
	public void setValue(final String value) throws IllegalArgumentException
	{
		setValue(value, false);
	}

	@Override
	public void setValue(final String value, final boolean noAttach) throws IllegalArgumentException
	{
		{
			// Any string outside suggest, such as "1" or "on", is rejected here, so the stored
			// value is one of the two entries.
			boolean isValid = false;
			for (String i : suggest)
				if (i.contentEquals(value))
				{
					isValid = true;
					break;
				}

			if (!isValid)
				throw new IllegalArgumentException("Invalid value: " + value);

		}
		final String oldValue = this.value;
		this.value = value;
		// The text field is rewritten only when the value actually changed and a field exists, so
		// setting the same value twice leaves the field untouched.
		if ((oldValue == null ? value != null : !oldValue.equals(value)) && jTextField != null)
			jTextField.setText(value);
	}

	public static final String[] suggest =
	{ 
		"Выкл", "Вкл" 
	};
	
	@Override
	public Object getValue(){
		if (value == null)
			
			return false; 
		else{
			// True only for the second suggestion at index 1; the off string yields false.
			return (suggest[1].contentEquals (value) ); 
		}
	}
	
	@Override
	public String[] getSuggest()
	{
		return suggest;
	}

	@Override
	public boolean isSuggestEditable()
	{
		return false;
	}

	@Override
	public void attach(Set<StationParameter> attach)
	{
		attachedParameters = attach;
	}

	@Override
	public boolean isItMayBeAttached(StationParameter sp)
	{
		return false;
	}
	
	@Override
	public String commentItPlease(Object o)
	{
		if (o instanceof APOStationParameter)
			return "Автоматическое отключение станции Вкл/Выкл";
		else
			return "Упс :)";
	}

	@Override
	public String getXmlValue()
	{
		return toString();
	}

	@Override
	public void parseXmlValue(String value) throws IllegalArgumentException
	{
		setValue(value, true);
	}
}
