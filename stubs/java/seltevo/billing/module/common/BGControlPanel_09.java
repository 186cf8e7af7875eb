/* Stand-in of the billing host's client: one date field, dd.MM.yyyy. */
package seltevo.billing.module.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JPanel;
import javax.swing.JTextField;

public class BGControlPanel_09 extends JPanel
{
	protected JTextField date = new JTextField(8);

	public BGControlPanel_09()
	{
		add(date);
	}

	public void setDateCalendar(Calendar value)
	{
		date.setText(value == null ? "" : new SimpleDateFormat("dd.MM.yyyy").format(value.getTime()));
	}

	public String getDateString()
	{
		return date.getText().trim();
	}
}
