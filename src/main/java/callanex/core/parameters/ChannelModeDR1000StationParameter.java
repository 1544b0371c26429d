/*
 * Selects the channel mode (mixed, analog or digital) and enables or disables the dependent code
 * and tone parameters to match. When setValue changes the mode without noAttach, the base class
 * walks the attached set and calls setValueToAttachedParameter with the new mode string for each
 * parameter that isItMayBeAttached accepts. Parsing from XML passes noAttach, so it leaves
 * dependents as they were.
 */
package callanex.core.parameters;

import java.util.ResourceBundle;
import java.util.Set;

import callanex.Language;
import callanex.core.StationParameter;

public class ChannelModeDR1000StationParameter extends AbstractStationParameter
{
	private static final java.util.ResourceBundle strings = Language.getResourceBundle();

	protected static int _id = 1;
	
	public ChannelModeDR1000StationParameter()
	{
		super(_id++ + "");
	}
	
	@Override
	public String getName()
	{
		return strings.getString("chMode");
	}

	/**
	 * Order matters: index 0 is mixed, 1 analog and 2 digital, and the enable rules below test
	 * these positions.
	 */
	public static final String[] suggest =
	{ 
		strings.getString("mixed"),
		strings.getString("analog"),
		strings.getString("digital")
	};

	@Override
	public String[] getSuggest()
	{
		return suggest;
	}
	
	@Override
	protected void setValueToAttachedParameter(final StationParameter sp, final String value)
	{
		// Code parameters stay enabled in mixed and digital modes (index 0 or 2) and are disabled
		// in analog mode.
		if (sp instanceof TxCcDR1000StationParameter)
		{
			final TxCcDR1000StationParameter p = (TxCcDR1000StationParameter)sp;
			p.setEnabled((getValueIdx(value) == 2) || (getValueIdx(value) == 0));
		}
		if (sp instanceof RxCcDR1000StationParameter)
		{
			final RxCcDR1000StationParameter p = (RxCcDR1000StationParameter)sp;
			p.setEnabled((getValueIdx(value) == 2) || (getValueIdx(value) == 0));
		}
		if (sp instanceof TxCcDR25DMRStationParameter)
		{
			((TxCcDR25DMRStationParameter)sp).setEnabled((getValueIdx(value) == 2) || (getValueIdx(value) == 0));
		}
		if (sp instanceof RxCcDR25DMRStationParameter)
		{
			((RxCcDR25DMRStationParameter)sp).setEnabled((getValueIdx(value) == 2) || (getValueIdx(value) == 0));
		}
		// Tone parameters stay enabled in mixed and analog modes (index 0 or 1) and are disabled
		// in digital mode, so in mixed mode both groups stay enabled.
		if (sp instanceof TxToneDR1000StationParameter)
		{
			final TxToneDR1000StationParameter p = (TxToneDR1000StationParameter)sp;
			p.setEnabled((getValueIdx(value) == 1) || (getValueIdx(value) == 0));
		}
		if (sp instanceof RxToneDR1000StationParameter)
		{
			final RxToneDR1000StationParameter p = (RxToneDR1000StationParameter)sp;
			p.setEnabled((getValueIdx(value) == 1) || (getValueIdx(value) == 0));
		}
	}

	/**
	 * Only the Cc and Tone types receive mode changes. Other attached parameters are skipped.
	 */
	@Override
	public boolean isItMayBeAttached(final StationParameter sp)
	{
		if (sp instanceof TxCcDR25DMRStationParameter || sp instanceof RxCcDR25DMRStationParameter)
			return true;
		if (sp instanceof TxCcDR1000StationParameter)
			return true;
		if (sp instanceof RxCcDR1000StationParameter)
			return true;
		if (sp instanceof TxToneDR1000StationParameter)
			return true;
		if (sp instanceof RxToneDR1000StationParameter)
			return true;
		return false;
	}
	
	@Override
	public  void attach(Set<StationParameter> attach)
	{
		super.attach(attach);
	}
	
	@Override
	public String commentItPlease(Object o)
	{
		if (o instanceof ChannelModeDR1000StationParameter)
			return strings.getString("chModeHelp");
		else
			return "Упс :)";
	}
}
