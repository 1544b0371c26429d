/*
 * Base for parameters whose value is one of a fixed list of strings returned by getSuggest.
 * setValue first normalises the input through checkValue, which accepts either a listed string or
 * its decimal index. setCheckedValue then stores the result, updates jTextField and, unless
 * noAttach is set, pushes the change to each attached parameter that isItMayBeAttached accepts.
 * getValue reports the position of the current string in the list.
 */
package callanex.core.parameters;

import java.util.Iterator;
import java.util.Set;

import callanex.core.StationParameter;

public abstract class AbstractStationParameter extends JTextFieldStationParameter
{
	protected Set<StationParameter> attachedParameters = null;
	protected String v;
	protected final String id;
	
	/**
	 * getSuggest runs here before subclass instance fields are set, so subclasses serve the list
	 * from static arrays; the first entry becomes the default value.
	 */
	public AbstractStationParameter(String id)
	{
		this.id = id;
		String[] s = getSuggest();
		if (s != null)
			this.v = s[0];
		else
			this.v = "";
	}

	/**
	 * Returns the position of value in the list, 0 for null, and -1 when the list is null or has
	 * no equal entry.
	 */
	protected int getValueIdx(String value)
	{
		int ret = -1;

		if (value == null)
			return 0;

		String[] suggest = getSuggest();

		if (suggest == null)
			return ret;

		for (int i = 0; i < suggest.length; i++)
			if (suggest[i].equals(value))
			{
				ret = i;
				break;
			}

		return ret;
	}
	
	private String checkValue(String value)
	{
		if (getValueIdx(value) < 0)
		{
			String[] suggest = getSuggest();
			int idx;
			try
			{
				// A string not in the list is read as an index: with six entries, "3" becomes the
				// fourth entry, while "9" or "-1" falls back to the first; non-numeric text
				// throws.
				idx = Integer.parseInt(value);
			} catch (NumberFormatException ex)
			{
				throw new IllegalArgumentException(getClass().getName() + " = " + value);
			}
			if (suggest != null)
			{
				if (idx >= 0 && idx < suggest.length)
					value = suggest[idx];
				else
					value = suggest[0];
			}
		}
		return value;
	}
	
	protected void setValueToAttachedParameter(final StationParameter p, final String value)
	{
 		try {
			p.setValue(this.v);
		} catch (IllegalArgumentException ex) {
		}
	}
	
	private void setCheckedValue(final String value, final boolean noAttach)
	{
		final String oldValue = this.v;
		this.v = value;
		// The text field update and the propagation run only on an actual change, so setting the
		// current value again notifies nobody.
		if (oldValue == null ? value != null : !oldValue.equals(value))
		{
			if (jTextField != null)
				jTextField.setText(value);
			
			// parseXmlValue passes noAttach as true, so loading from XML pushes nothing to
			// attached parameters.
			if (attachedParameters != null && !noAttach)
			{
				Iterator<StationParameter> iter = attachedParameters.iterator();
				while (iter.hasNext())
				{
					StationParameter p = iter.next();
					if (isItMayBeAttached(p))
						setValueToAttachedParameter(p, this.v);
				}
			}
		}
	}
	
	@Override
	final public void setValue(final String value) throws IllegalArgumentException
	{
		setValue(value, false);
	}
	
	@Override
	final public void setValue(String value, final boolean noAttach) throws IllegalArgumentException
	{
		value = checkValue(value);
		setCheckedValue(value, noAttach);
	}
	
	@Override
	public Object getValue()
	{
		return getValueIdx(v);
	}

	@Override
	final public String getID() 
	{
		return id;
	}

	@Override
	final public String toString() 
	{
		return v;
	}
	
	@Override
	final public boolean isSuggestEditable()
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
