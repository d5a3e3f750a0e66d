/*
 * Form that takes a search text and opens the web archive search in the platform browser. The text
 * and the stored user name and password are URL-encoded into the query string of the request,
 * which is passed to MobileDiary.openUrl.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

//implements search screen
public final class SearchScreen implements CommandListener, ScreenHandler
{
	Form form;
	private Command exitCommand = new Command(Localizer.translate("Exit"), Command.EXIT, 1);

	private Command backCommand = new Command(Localizer.translate("Back"), Command.ITEM, 1);

	private Command searchCommand = new Command(Localizer.translate("Search"), Command.ITEM, 1);
	private TextField searchField;
	private Display display;

	public SearchScreen(Display display)
	{
        this.display = display;

		form = new Form("Search Web Archive");
		searchField = new TextField(Localizer.translate("Search:(3 or more letter words)"), "", 30, TextField.ANY);
		form.append(searchField);

		form.addCommand(exitCommand);
		form.addCommand(searchCommand);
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
		else if(c == searchCommand)
		{
			String searchStr = searchField.getString();

			// Texts under two characters are refused with an alert.
			if(searchStr.length() < 2)
			{
					Alert pageAlert = new Alert("Text too short!");
					pageAlert.setString("Please enter something longer.");
					
					pageAlert.setTimeout(3000);
					display.setCurrent(pageAlert);
			}
			else
			{
				//Need username and password for this
				String user = MobileDiary.getSetting("user");
				String pass = MobileDiary.getSetting("pass");

				// Null and empty credentials are both refused; unlike ArchiveScreen, the values
				// are not trimmed.
				if(user == null || pass == null || (user.length() == 0) || (pass.length() == 0))
				{
					Alert alert = new Alert("No Username or Password!", 
						"Please register as new user or save your username & password in Options menu",
						 null, AlertType.ERROR);
		
					alert.setTimeout(3000);
					display.setCurrent(alert);
					return;
				}
				
				String uri="http://www.diary-host.example/diary/process.php?";
				
				//Open the browser with search request
				//Encode the text such that special chars are replaced
				String encSearchStr = DiaryUtil.encodeUrl(searchStr);
				
				// Each value is encoded on its own so that '&' or '=' in it cannot split the
				// query.
				String args = "mobilelogin=1&user=" + DiaryUtil.encodeUrl(user) + "&pass=" + DiaryUtil.encodeUrl(pass)
						+ "&search=" + encSearchStr;

				String fullUri = uri + args;
				
				//Get query string and redirect the user! (query holds the password, so it is not logged)
				System.out.println("Access url:" + uri);
				MobileDiary.openUrl(fullUri);	
			}
		}
	}
}
