/* Stand-in of the billing host's client: a field for a whole number within bounds. */
package seltevo.billing.module.common;

import javax.swing.JTextField;

public class IntTextField extends JTextField
{
	private long minValue = Long.MIN_VALUE;
	private long maxValue = Long.MAX_VALUE;

	/** The number typed, held within the bounds; 0 (or the lower bound) when empty. */
	public long getValue()
	{
		long value = Utils.parseLongString(getText(), 0);
		return Math.max(minValue, Math.min(maxValue, value));
	}

	public void setMinValue(long minValue)
	{
		this.minValue = minValue;
	}

	public void setMaxValue(long maxValue)
	{
		this.maxValue = maxValue;
	}
}
