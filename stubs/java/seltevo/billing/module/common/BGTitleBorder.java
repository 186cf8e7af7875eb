/* Stand-in of the billing host's client: the client's titled border. */
package seltevo.billing.module.common;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

public class BGTitleBorder extends TitledBorder
{
	public BGTitleBorder()
	{
		super(BorderFactory.createLineBorder(new Color(153, 153, 153), 2), "");
	}
}
