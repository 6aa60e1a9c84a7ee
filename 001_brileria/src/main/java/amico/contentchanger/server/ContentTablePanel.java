package amico.contentchanger.server;

/**
 * The table of content templates.
 */
public class ContentTablePanel extends TemplateTablePanel
{
	public ContentTablePanel(Data data)
	{
		super(Data.contentTemplates);
	}
}
