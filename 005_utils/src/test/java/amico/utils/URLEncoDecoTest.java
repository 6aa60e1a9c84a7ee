/*
 * Builds the panel and presses its Encode and Decode buttons on the event thread, then reads the
 * result field. It checks a round trip and that a malformed escape shows the decoder's message in
 * the field instead of throwing.
 */
package amico.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class URLEncoDecoTest
{
	private static JButton button(Container container, String text)
	{
		for (Component c : container.getComponents())
		{
			if (c instanceof JButton && text.equals(((JButton)c).getText())) return (JButton)c;
			if (c instanceof Container)
			{
				JButton b = button((Container)c, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	private static String press(URLEncoDeco panel, String input, String buttonText) throws Exception
	{
		// Setting the input and clicking happen in one event-thread task, and the result is read
		// only after that task ends.
		SwingUtilities.invokeAndWait(() -> {
			panel.originalTextField.setText(input);
			button(panel, buttonText).doClick();
		});
		return panel.transformedText.getText();
	}

	@Test
	public void encodesAndDecodes() throws Exception
	{
		URLEncoDeco panel = new URLEncoDeco();
		// URLEncoder turns the space into + and & into %26.
		assertEquals("a+b%26c", press(panel, "a b&c", "Encode"));
		assertEquals("a b&c", press(panel, "a+b%26c", "Decode"));
	}

	@Test
	public void undecodableTextShowsTheError() throws Exception
	{
		URLEncoDeco panel = new URLEncoDeco();
		press(panel, "x y", "Encode");
		// "%zz" is not a hex escape, so URLDecoder throws; its message must replace the earlier
		// Encode result.
		assertTrue(press(panel, "%zz", "Decode").startsWith("URLDecoder: Illegal hex characters"));
	}
}
