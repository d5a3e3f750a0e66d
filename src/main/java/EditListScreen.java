/*
 * Shows the entries passed in for editing, opening EntryViewScreen with the record chosen in the
 * list. With no entries only an alert is shown, and with one entry its view opens directly; in
 * both cases this screen is not pushed on the stack.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

//implements edit list screen
public final class EditListScreen implements CommandListener, ScreenHandler
{
	private Command exitCommand = new Command(Localizer.translate("Exit"), 
	Command.EXIT, 1);
	private Command backCommand = new Command(Localizer.translate("Back"), 
	Command.BACK, 1);

	private Command deleteCommand = new Command(Localizer.translate("Delete"), 
	Command.ITEM, 1);

	private Command modifyCommand = new Command(Localizer.translate("Modify"), 
	Command.ITEM, 1);

	private Display display;
	private List entryList;
	private EntryRecord records[];
	private String labels[];
	private int currDiaryIndex;

	public EditListScreen(Display display, EntryRecord records[], int currDiaryIndex)
	{
		this.display = display;
		this.records = records;		

		if(this.records == null || this.records.length == 0)
		{
			Alert alert = new Alert("No Entries!");
			alert.setString("No entry to edit!");
			alert.setTimeout(3000);
			this.display.setCurrent(alert);
		}		
		else if(this.records.length == 1)
		{
			new EntryViewScreen(this.display, this.records[0], currDiaryIndex);
		}
		else
		{
			labels = new String[this.records.length];
			
			//Shorten string displayed to fit into one list item
			for(int i=0; i < this.records.length; i++)
			{
				if(this.records[i].body.length() > 20)
				{
					// Bodies longer than 20 characters show their first 19 followed by "...".
					labels[i] = new String(
								records[i].body.substring(0, 19)
												+ "...");
				}
				else
				{
					labels[i] = new String(records[i].body);
				}
			}
			
			this.currDiaryIndex = currDiaryIndex;
		
			entryList  = new List("Edit", List.IMPLICIT, labels , null);

			entryList.addCommand(exitCommand);
			entryList.addCommand(backCommand);
			entryList.setCommandListener(this);

			this.display.setCurrent(entryList);

			MobileDiary.screens.addElement(this);
		}
	}

	/**
	 * When a screen above pops and this one becomes the top, it pops itself as well, so the user
	 * returns to the screen below the list.
	 */
	public final void show()
	{
		MobileDiary.removeLastScreen();
	}

	public final void commandAction(Command c, Displayable d)
	{
		if(c == exitCommand)
		{
			MobileDiary.exitApp();
		}
		else if(c == List.SELECT_COMMAND)
		{
			//Go to entry view screen
			new EntryViewScreen(
				display, 
				records[entryList.getSelectedIndex()],
				this.currDiaryIndex);
		}
		else if(c == backCommand)
		{
			MobileDiary.removeLastScreen();
		}
	}
}
