/* Stand-in of the billing host's client: a decimal format with the client's separators. */
package seltevo.billing.module.common;

import java.text.DecimalFormat;

public class BGDecimalFormat extends DecimalFormat
{
	public BGDecimalFormat(String pattern)
	{
		super(pattern);
	}
}
