package seltevo.billing.module.services.ipn;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import seltevo.billing.Host;
import seltevo.billing.ShellFrame;
import seltevo.billing.module.common.SetupData;

/** Test helper: the program's window under Xvfb, driven on the event thread, with its message dialogs answered. */
public class Gui
{
	public interface Action
	{
		void run() throws Exception;
	}

	/** Runs on the event thread and waits for it. */
	public static void edt(Action action) throws Exception
	{
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{
				action.run();
			}
			catch (Exception ex)
			{
				failure[0] = ex;
			}
		});
		if (failure[0] != null)
			throw failure[0];
	}

	public static ShellFrame open() throws Exception
	{
		ShellFrame[] frame = new ShellFrame[1];
		edt(() -> {
			for (Window window : Window.getWindows())
				window.dispose();
			SetupData setup = new SetupData();
			setup.put("mid", Host.setting("mid"));
			frame[0] = new ShellFrame(setup);
			frame[0].setVisible(true);
		});
		return frame[0];
	}

	/** Runs the action on the event thread, answers the message dialog it opens, and returns the dialog's text. */
	public static String answer(Action action, int answer) throws Exception
	{
		SwingUtilities.invokeLater(() -> {
			try
			{
				action.run();
			}
			catch (Exception ex)
			{
				throw new IllegalStateException(ex);
			}
		});
		for (int i = 0; i < 100; i++)
		{
			for (Window window : Window.getWindows())
			{
				List<JOptionPane> panes = find(window, JOptionPane.class);
				if (window instanceof JDialog && window.isShowing() && !panes.isEmpty())
				{
					String text = String.valueOf(panes.get(0).getMessage());
					SwingUtilities.invokeAndWait(() -> panes.get(0).setValue(answer));
					edt(() -> {});
					return text;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	/** Presses the button with this action command, and waits for the events it posts. */
	public static void click(Container container, String command) throws Exception
	{
		edt(button(container, command)::doClick);
		edt(() -> {});
	}

	public static AbstractButton button(Container container, String command)
	{
		for (AbstractButton button : find(container, AbstractButton.class))
			if (command.equals(button.getActionCommand()))
				return button;
		throw new AssertionError("no button " + command);
	}

	public static <T> List<T> find(Container container, Class<T> type)
	{
		List<T> result = new ArrayList<T>();
		for (Component child : container.getComponents())
		{
			if (type.isInstance(child))
				result.add(type.cast(child));
			if (child instanceof Container)
				result.addAll(find((Container)child, type));
		}
		return result;
	}

	/** A screenshot of the window, in target/screens. */
	public static void shot(Window window, String name) throws Exception
	{
		edt(() -> {});
		Thread.sleep(300);
		Rectangle bounds = window.getBounds();
		new File("target/screens").mkdirs();
		ImageIO.write(new Robot().createScreenCapture(bounds), "png", new File("target/screens/" + name + ".png"));
	}
}
