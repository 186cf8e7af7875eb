/* Stand-in of the billing host's client: the ok / cancel / reset / help button row. */
package seltevo.billing.module.common;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

public class BGControlPanel_02 extends JPanel
{
	private JButton[] buttons = {new JButton("OK"), new JButton("Отмена"), new JButton("Сброс"), new JButton("Помощь")};

	public BGControlPanel_02()
	{
		super(new FlowLayout(FlowLayout.RIGHT));
		String[] commands = {"ok", "cancel", "reset", "help"};
		for (int i = 0; i < buttons.length; i++)
		{
			buttons[i].setActionCommand(commands[i]);
			add(buttons[i]);
		}
	}

	public void addActionListener(ActionListener listener)
	{
		for (JButton button : buttons)
			button.addActionListener(listener);
	}
}
