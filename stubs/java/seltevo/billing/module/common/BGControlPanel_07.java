/* Stand-in of the billing host's client: a period of two date fields, dd.MM.yyyy, either may be empty. */
package seltevo.billing.module.common;

import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class BGControlPanel_07 extends BGControlPanel_09
{
	protected JTextField date2 = new JTextField(8);

	public BGControlPanel_07()
	{
		add(new JLabel("-"));
		add(date2);
	}

	public void setDateCalendar1(Calendar value)
	{
		setDateCalendar(value);
	}

	public void setDateString1(String value)
	{
		date.setText(value);
	}

	public void setDateString2(String value)
	{
		date2.setText(value);
	}

	public String getDateString1()
	{
		return getDateString();
	}

	public String getDateString2()
	{
		return date2.getText().trim();
	}
}
