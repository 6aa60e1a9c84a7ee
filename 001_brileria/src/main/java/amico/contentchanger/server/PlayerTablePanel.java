package amico.contentchanger.server;

/**
 * The table of player templates.
 */
public class PlayerTablePanel extends TemplateTablePanel
{
	public PlayerTablePanel(Data data)
	{
		super(Data.playerTemplates);
	}
}
