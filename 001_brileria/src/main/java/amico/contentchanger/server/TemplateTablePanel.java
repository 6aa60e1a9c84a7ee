/*
 * Shows a vector of two-string templates as a scrollable table with the columns trigger variables
 * and template; rows added to the vector later do not appear.
 */
package amico.contentchanger.server;

import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A table of templates: their trigger variables and their text.
 */
public class TemplateTablePanel extends JPanel
{
	JTable table;

	public TemplateTablePanel(Vector<String[]> templates)
	{
		super(new GridLayout(1, 1));
		String[][] rows = templates.toArray(new String[0][]);
		table = new JTable(rows, new String[] { "Trigger variables", "Template" });
		add(new JScrollPane(table));
	}
}
