/*
 * Lists every mood with its emoticon icon for the user to pick one. Choosing a mood hands its name
 * to the listener and then leaves the screen, Back only leaves, and Exit ends the app.
 * ScreenUtil.init must have run first, since the icons are read from ScreenUtil.emoticons.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

//implements mood list screen: the moods with their icons; the chosen mood's name goes to the listener
public final class MoodListScreen implements CommandListener, ScreenHandler
{
	private Command exitCommand = new Command(Localizer.translate("Exit"), Command.EXIT, 1);
	private Command backCommand = new Command(Localizer.translate("Back"), Command.BACK, 1);

	private Display display;
	private List moodList;
	private ResponseListener listener;

	public MoodListScreen(Display display, ResponseListener listener, int mode)
	{
		this.display = display;
		this.listener = listener;

		moodList = new List(Localizer.translate("Moods"), List.IMPLICIT);
		// Row 0 of iconNames is "no mood" and is skipped, so list item i is row i + 1.
		for(int n = 1; n < ScreenUtil.iconNames.length; n++)
		{
			String mood = ScreenUtil.iconNames[n][ScreenUtil.MOOD_COLUMN];
			moodList.append(mood, ((Emoticon) ScreenUtil.emoticons.get(mood)).icon);
		}

		moodList.addCommand(exitCommand);
		moodList.addCommand(backCommand);
		moodList.setCommandListener(this);

		this.display.setCurrent(moodList);
		MobileDiary.screens.addElement(this);
	}

	public final void show()
	{
		display.setCurrent(moodList);
	}

	public final void commandAction(Command c, Displayable d)
	{
		if(c == exitCommand)
		{
			MobileDiary.exitApp();
		}
		else if(c == List.SELECT_COMMAND)
		{
			// Adding 1 maps the list index back to its iconNames row; picking the second item,
			// index 1, gives row 2, "Sad". The listener runs before this screen is removed.
			listener.onResponse(ScreenUtil.iconNames[moodList.getSelectedIndex() + 1][ScreenUtil.MOOD_COLUMN]);
			MobileDiary.removeLastScreen();
		}
		else if(c == backCommand)
		{
			MobileDiary.removeLastScreen();
		}
	}
}
