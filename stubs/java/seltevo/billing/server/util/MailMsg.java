/* Stand-in of the billing host's mail: prints the message instead of sending it. */
package seltevo.billing.server.util;

public class MailMsg
{
	public MailMsg(DefaultServerSetup setup)
	{
	}

	public void sendMessage(String to, String subject, String text)
	{
		System.out.println("MAIL to: " + to + "\nsubject: " + subject + "\n" + text);
	}
}
