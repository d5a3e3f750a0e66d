/*
 * Builds a form from the saved settings and, on Save, writes them all back. choiceKeys,
 * choiceGroups and defaults are parallel arrays: entry i of each describes the same setting, and
 * the value stored is the selected index as text. Save stores every choice, the username, the
 * password and a valid entry size, persists them with MobileDiary.saveSettings, passes the
 * language choice to Localizer, and then leaves the screen.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

//implements options screen: the user's settings, saved with the other settings
public final class OptionsScreen implements CommandListener, ScreenHandler
{
	private Form form;
	private Command saveCommand = new Command(Localizer.translate("Save"), Command.OK, 1);
	private Command exitCommand = new Command(Localizer.translate("Exit"), Command.EXIT, 1);
	private Command backCommand = new Command(Localizer.translate("Back"), Command.BACK, 1);
	private Display display;

	//setting name and choices of each choice group, the index chosen is the value saved
	private String[] choiceKeys = {"language", "dateFormat", "timeFormat", "displayTimestamp",
			"timeOffset", "archivePolicy"};
	/**
	 * The order must match choiceKeys and defaults. Language must stay first, because the
	 * constructor places the username and password fields after group 0 and Save reads the
	 * language from choiceGroups[0].
	 */
	private ChoiceGroup[] choiceGroups = {
		new ChoiceGroup(Localizer.translate("Language:"), ChoiceGroup.EXCLUSIVE,
				new String[] {"English", "Italiano"}, null),
		new ChoiceGroup("Date format:", ChoiceGroup.EXCLUSIVE,
				new String[] {"17 Dec 2026", "17/12/2026", "12/17/2026"}, null),
		new ChoiceGroup("Time format:", ChoiceGroup.EXCLUSIVE,
				new String[] {"24-hour", "12-hour"}, null),
		new ChoiceGroup("Display timestamp?", ChoiceGroup.EXCLUSIVE,
				new String[] {Localizer.translate("No"), Localizer.translate("Yes")}, null),
		new ChoiceGroup("Time offset:", ChoiceGroup.EXCLUSIVE,
				new String[] {"None", "-30 min", "-60 min", "+30 min", "+60 min"}, null),
		new ChoiceGroup("Archive (tables of entries):", ChoiceGroup.EXCLUSIVE,
				new String[] {"4", "8", "12", "All"}, null)
	};
	/**
	 * These are the indexes used when a setting has never been saved; displayTimestamp defaults to
	 * 1, "Yes", and every other group to its first choice.
	 */
	private int[] defaults = {0, 0, 0, 1, 0, 0};
	private TextField usernameField, passwordField, maximumEntryField;

	public OptionsScreen(Display display)
	{
		this.display = display;

		form = new Form(Localizer.translate("Options"));
		usernameField = new TextField(Localizer.translate("Username"), setting("user", ""), 40, TextField.ANY);
		passwordField = new TextField(Localizer.translate("Password"), setting("pass", ""), 40, TextField.ANY);
		// A numeric field of at most 5 characters, so the value checked on Save cannot overflow an
		// int.
		maximumEntryField = new TextField("Entry size:", setting("maximumEntry", "150"), 5, TextField.NUMERIC);

		for(int i = 0; i < choiceGroups.length; i++)
		{
			// A missing setting falls back to the default index; a stored value that is not a
			// number makes parseInt throw.
			int selected = Integer.parseInt(setting(choiceKeys[i], Integer.toString(defaults[i])));
			// An index outside the group's choices is ignored, leaving the group's own initial
			// selection.
			if(selected >= 0 && selected < choiceGroups[i].size())
				choiceGroups[i].setSelectedIndex(selected, true);
			form.append(choiceGroups[i]);
			// This gives the form order: language, username, password, the remaining five groups,
			// and then entry size.
			if(i == 0)
			{
				form.append(usernameField);
				form.append(passwordField);
			}
		}
		form.append(maximumEntryField);

		form.addCommand(saveCommand);
		form.addCommand(exitCommand);
		form.addCommand(backCommand);
		form.setCommandListener(this);

		this.display.setCurrent(form);
		MobileDiary.screens.addElement(this);
	}

	public final void show()
	{
		display.setCurrent(form);
	}

	public final void commandAction(Command c, Displayable d)
	{
		if(c == exitCommand)
		{
			MobileDiary.exitApp();
		}
		else if(c == backCommand)
		{
			MobileDiary.removeLastScreen();
		}
		else if(c == saveCommand)
		{
			// Each group's selected index is saved under its key as text; choosing "12" in the
			// archive group saves "2".
			for(int i = 0; i < choiceGroups.length; i++)
				MobileDiary.setSetting(choiceKeys[i], Integer.toString(choiceGroups[i].getSelectedIndex()));
			MobileDiary.setSetting("user", usernameField.getString());
			MobileDiary.setSetting("pass", passwordField.getString());

			//keep the entry size that was saved before when none is given
			String size = maximumEntryField.getString();
			// An empty field, zero or a negative number leaves the old setting as it was; "40" is
			// saved.
			if(size.length() > 0 && Integer.parseInt(size) > 0)
				MobileDiary.setSetting("maximumEntry", size);

			// The settings are saved once, after every setSetting call above.
			MobileDiary.saveSettings();
			// The language group's index, 0 for English or 1 for Italiano, is passed on as the
			// language.
			Localizer.setLanguage(choiceGroups[0].getSelectedIndex());
			MobileDiary.removeLastScreen();
		}
	}

	/**
	 * Returns the stored setting, or defaultValue when none is stored.
	 */
	private static String setting(String key, String defaultValue)
	{
		String value = MobileDiary.getSetting(key);
		return (value != null) ? value : defaultValue;
	}
}
