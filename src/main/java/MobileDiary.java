/*
 * MIDlet entry point that holds the shared screen stack and settings store used by every screen.
 * startApp sets up the stack, Localizer and the settings, saves language 0 when no language is
 * stored, and then opens the splash screen. Screens push themselves onto screens, and
 * removeLastScreen pops the top and calls show on the new top.
 */
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MobileDiary extends MIDlet
{
	private Display display;
	/**
	 * Stack of ScreenHandler objects; the last element is the screen on display.
	 */
	public static Vector screens;
	/**
	 * Set in the constructor so that the static exitApp and openUrl can reach the MIDlet.
	 */
	private static MobileDiary instance;
	private static UserDatabase settings;

    public MobileDiary()
    {
		instance = this;
    }

    public void startApp()
	{
		screens = new Vector(10, 10);

		Localizer.initialize();
		Localizer.setLanguage(1);
		System.out.println(Localizer.translate(Localizer.translate("Options")));

		display = Display.getDisplay(this);
	    settings = new UserDatabase();

		Localizer.initialize();

		//Get user settings
		String langLoc;
		int lang;
		if((langLoc = getSetting("language")) != null)
		{
			lang = Integer.parseInt(langLoc);
		}

		else //default setting
		{
			lang = 0;
			setSetting("language","0");
			saveSettings();
		}

		Localizer.setLanguage(lang);
	   System.out.println(Localizer.translate(Localizer.translate("Options")));

		new SplashCanvas(display, "/splash.png", 1000L);
    }

    public void pauseApp()
    {
    }

    public void destroyApp(boolean param)
    {
         notifyDestroyed();
    }

	static void exitApp()
	{
		instance.destroyApp(true);
	}

	static void openUrl(String url)
	{
		try
		{
			System.out.println("RECV:" + url);
			instance.platformRequest(url);
		}
			catch (ConnectionNotFoundException e) {}
	}

	/**
	 * Needs at least two screens on the stack; with only one, lastElement throws after the
	 * removal.
	 */
	public static void removeLastScreen()
	{
		 int removeObjAt = screens.size() - 1;
		 System.out.println("removeObjAt=" + removeObjAt);
		 screens.removeElementAt(removeObjAt);


		 ScreenHandler screen = (ScreenHandler) screens.lastElement();
		 screen.show();
	}

	/**
	 * Returns whatever the settings store holds for the key; callers treat null as "not set".
	 */
	public static String getSetting(String key)
	{
		return settings.findUser(key);
	}

	public static void setSetting(String key, String val)
	{
		settings.storeUser(key, val);
	}

	public static void saveSettings()
	{
		settings.saveTable();
	}
}
