/*
 * Shows one diary entry's body in an editable text box titled with its formatted date. Modify
 * writes the edited body back over the entry's own record, and Delete removes that record and
 * lowers its table's count in DiaryListCanvas.tableList. Modify, Delete and Back then all call
 * MobileDiary.removeLastScreen, while Exit ends the app and returns first. The constructor
 * displays the box and pushes itself onto MobileDiary.screens, so show() can bring it back when a
 * screen above it leaves.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

//implements entry view screen: one entry under its date, to modify or delete
public final class EntryViewScreen implements CommandListener, ScreenHandler
{
	private Command exitCommand = new Command(Localizer.translate("Exit"), Command.EXIT, 1);
	private Command backCommand = new Command(Localizer.translate("Back"), Command.BACK, 1);
	private Command modifyCommand = new Command(Localizer.translate("Modify"), Command.SCREEN, 1);
	private Command deleteCommand = new Command(Localizer.translate("Delete"), Command.SCREEN, 1);

	private Display display;
	private TextBox textBox;
	private EntryRecord record;

	public EntryViewScreen(Display display, EntryRecord record, int currDiaryIndex)
	{
		this.display = display;
		this.record = record;

		// The size limit defaults to 150 characters and is replaced by the "maximumEntry" setting
		// when one is stored; OptionsScreen stores it only after it parses as a positive number.
		int maxEntrySize = 150;
		String maxSize = MobileDiary.getSetting("maximumEntry");
		if(maxSize != null)
			maxEntrySize = Integer.parseInt(maxSize);

		// The box's maximum is never below the body's length, because a TextBox rejects text
		// longer than its maximum; with a limit of 40 and a 120-character body, the box allows
		// 120.
		textBox = new TextBox(DiaryUtil.formatEntryDate(record.title, 0, 1), record.body,
				Math.max(maxEntrySize, record.body.length()), TextField.ANY);
		textBox.addCommand(modifyCommand);
		textBox.addCommand(deleteCommand);
		textBox.addCommand(backCommand);
		textBox.addCommand(exitCommand);
		textBox.setCommandListener(this);

		this.display.setCurrent(textBox);
		MobileDiary.screens.addElement(this);
	}

	public final void show()
	{
		display.setCurrent(textBox);
	}

	public final void commandAction(Command c, Displayable d)
	{
		if(c == exitCommand)
		{
			MobileDiary.exitApp();
			return;
		}
		else if(c == modifyCommand)
		{
			// Only the body changes; title, mood, recordId and tableIndex stay as loaded, so the
			// same record in the same table is overwritten.
			record.body = textBox.getString();
			DiaryTable.modifyEntry("diaryTable", record);
		}
		else if(c == deleteCommand)
		{
			// The shared table list is passed so the deleted entry's table count drops too,
			// keeping paging and the full check in step with the store.
			DiaryTable.deleteEntry(DiaryListCanvas.tableList, "diaryTable", record);
		}
		MobileDiary.removeLastScreen();
	}
}
