/* Stand-in of the billing host's client: a titled text area. */
package seltevo.billing.module.common;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class BGControlPanel_TextArea extends JPanel
{
	private JTextArea textArea = new JTextArea();
	private BGTitleBorder border = new BGTitleBorder();

	public BGControlPanel_TextArea()
	{
		super(new BorderLayout());
		setBorder(border);
		add(new JScrollPane(textArea));
	}

	public JTextArea getJTextArea()
	{
		return textArea;
	}

	public void setTitle(String title)
	{
		border.setTitle(title);
	}

	public void setText(String text)
	{
		textArea.setText(text);
	}

	public String getText()
	{
		return textArea.getText();
	}
}
