/*
 * Uploads stored diary entries to a web archive as a chain of HTTP posts driven by the state
 * field. The constructor checks that entries and credentials exist, reads the archive policy and
 * posts a login; each reply arrives in onResponse, which picks the next step from state. A login
 * reply carries the user id. Each upload reply clears one table and repeats until remaining
 * reaches zero, then a logout is posted and the final reply reports completion. The screen is
 * pushed on the MobileDiary stack only when the login is started.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

//Implements archive screen
public final class ArchiveScreen implements CommandListener, ScreenHandler,
ResponseListener
{
	private Form form;
	private Command cancelCommand = new Command(Localizer.translate("Cancel"), 
	Command.OK, 1);

	private Command exitCommand = new Command(Localizer.translate("Exit"), 
	Command.EXIT, 1);

	private Command backCommand = new Command(Localizer.translate("Back"), 
	Command.CANCEL, 1);

	private Display display;
	private BusyGauge progress;

	private String user;
	private String password;
	private String userId;
	/**
	 * Uploads still to send; set once after login to the smaller of the policy's table count and
	 * the number of stored tables.
	 */
	private int remaining = 0;

	//0 -null, 1-login script, 2-send data, 3-log out
	private int state = 0;

	/**
	 * Always 0 to 3 once the constructor gets past its checks; it selects how many tables one
	 * archive run sends.
	 */
	private int archivePolicy;

	public ArchiveScreen(Display display) 
	{
		this.display = display;

		//There must be entry(s)!
		if(DiaryTable.countEntries(DiaryListCanvas.tableList) == 0)
		{
			Alert alert = new Alert("No entries", 
					"There is nothing to archive!!!", null, AlertType.ERROR);

			alert.setTimeout(3000);
			this.display.setCurrent(alert);
			return;
		}

		//There must be user name & password in settings!
		user = MobileDiary.getSetting("user");
		password = MobileDiary.getSetting("pass");
		// Trimming means a value of only spaces counts as missing.
		user = (user == null) ? "" : user.trim();
		password = (password == null) ? "" : password.trim();

		if((user.length() == 0) || (password.length() == 0))
		{
			Alert alert = new Alert("No Username or Password!", 
				"Please register as new user or save your username & password in Options menu",
				 null, AlertType.ERROR);

			alert.setTimeout(3000);
			this.display.setCurrent(alert);
			return;
		}

		//How many entry archive to sent?
		archivePolicy = 0; //4 tables

		//load archive policy
		String policy = MobileDiary.getSetting("archivePolicy");

		int policyVal;
		
		if(policy != null)
		{
			// A non-numeric setting makes parseInt throw; a number outside 0 to 3 keeps the
			// default of 0.
			policyVal = Integer.parseInt(policy);

			if((policyVal >=0) && (policyVal <=3))
				archivePolicy = policyVal;

		}

		form = new Form(Localizer.translate("Archive To Web"));

		progress = new BusyGauge("Start Archiving");
		form.append(progress);

		form.addCommand(cancelCommand);
		form.addCommand(exitCommand);
		form.addCommand(backCommand);

		//Just start a log in script
		String url = new String("http://www.diary-host.example/diary/process_mobile.php");
		String ents = new String("sublogin=1&pass=" + DiaryUtil.encodeUrl(password) + "&user=" + 
		DiaryUtil.encodeUrl(user) + "\r\n");

		//Login in phase script
		state = 1;
		new HttpPoster(display, this, url, ents, progress);

		form.setCommandListener(this);
		display.setCurrent(form);

		MobileDiary.screens.addElement(this);
	}
	
	public final void show()
	{
		display.setCurrent(form);
	}

	public final void commandAction(Command c, Displayable d)
	{
		// Both commands stop the gauge and pop this screen; state is left unchanged.
		if(c == backCommand || c == cancelCommand)
		{
			progress.stop();
			MobileDiary.removeLastScreen();
		}
		else if(c == exitCommand)
		{
			MobileDiary.exitApp();
		}
	}

	private void uploadEntries()
	{
                // Uploads the table held in the last element of tableList, which is also the one
                // cleared after a successful reply.
                Rect rect = (Rect) DiaryListCanvas.tableList.lastElement();

                String url = new String("http://www.diary-host.example/diary/process_mobile.php");
                String userStr = DiaryUtil.encodeUrl(user);

		EntryRecord[] records = DiaryTable.loadEntries("diaryTable", rect.left);

		String entryStr = "<page>";

		// Each record i becomes <iconi>mood</iconi><entryi>title+escaped body</entryi>; the mood
		// and title are not escaped, and the whole page is URL-encoded afterwards.
		for(int i=0; i < records.length; i++)
		{
			String entryCnt = "entry" + i;
			String iconCnt = "icon" + i;

			String iconEntryStr = "<" + iconCnt + ">" + records[i].mood + "</" + iconCnt + ">";
			
			String entryXmlStr = iconEntryStr + "<" + entryCnt + ">" + records[i].title +
					DiaryUtil.escapeXml(records[i].body) + "</" + entryCnt + ">";
			System.out.println("entryStr=" + entryXmlStr);
			

		   entryStr = entryStr + entryXmlStr;
		}

		entryStr = entryStr + "</page>";
		entryStr = DiaryUtil.encodeUrl(entryStr);

	        String ents = new String("subinsert=1&userid=" + userId + 
	        "&user=" + userStr + "&entry=" + entryStr + "&nothing=nothing" + "\r\n");

	        new HttpPoster(display, this, url, ents, progress);	
	}

	public void onResponse(String payload)
	{
		System.out.println("Received: payload=" + payload);
		
		//Log in success!
		if(state == 1)
		{
			// state is reset first, so a failed reply leaves it 0 and any later reply matches no
			// branch.
			state = 0;
			if(payload.startsWith("SUCCESS"))
			{
				System.out.println("User successfully logged in!!!");
				// The text after the "SUCCESS_" prefix is the user id sent with every later post.
				userId = payload.substring("SUCCESS_".length());
				System.out.println("Received: userId=" + userId);
				//Now send data
				int tableCount = 0;
				int storedTableCount = 0;
	
				if(archivePolicy == 0)
					tableCount = 4;
				else if(archivePolicy == 1)
					tableCount = 8;
				else if(archivePolicy == 2)
					tableCount = 12;
				else if(archivePolicy == 3)
					tableCount = DiaryListCanvas.tableList.size();
	
				storedTableCount = DiaryListCanvas.tableList.size();
	
				// For example, policy 1 asks for 8 tables; with 5 stored, remaining becomes 5.
				remaining = (tableCount > storedTableCount) ? 
								storedTableCount : tableCount;
				
				//count how many loops
				state = 2;
				uploadEntries();
			}
			else
			{
				Alert alert = new Alert("Authentication Failed!!!");
				alert.setString("Payload:" + payload);
				alert.setTimeout(5000);
	
				display.setCurrent(alert);
			}
			
		}
		else if(state == 2)
		{
			state = 0;
			if(payload.startsWith("SUCCESS"))
			{
				//remove the last entry
				DiaryTable.clearTable(DiaryListCanvas.tableList, "diaryTable");
	
				// One table was cleared per successful reply, so the loop ends after remaining
				// uploads.
				remaining--;
	
				if(remaining>0)
				{
					state = 2;
					uploadEntries();
				}
				else
				{
					//Log out of the account
					String userStr = DiaryUtil.encodeUrl(user);
		
					String url = new String("http://www.diary-host.example/diary/process_mobile.php");
					String ents = new String("sublogout=1&userid=" + userId + "&user=" + userStr + "&entry=nothing\r\n");
	
					System.out.println("Logging out:" + ents);
					state = 3;
		
					new HttpPoster(display, this, url, ents, progress);

				}
			}
			else //Upload failed!!! 
			{
				Alert alert = new Alert("Archiving Failed!!! Pls try later.", payload, null, AlertType.ERROR);
											
				alert.setTimeout(30000);
	
				display.setCurrent(alert);
			}
		}
		else if(state == 3)
		{
			state = 0;
			//Trying to log out
	
			//done
			progress.setLabel("Done");
			progress.stop();

			Alert alert;
			alert = new Alert("Archive Completed.", 
			Localizer.translate("Entries has been deleted from phone. " 
			+ "Use 'Web Archive' to access entries."), null,
			AlertType.INFO);

			alert.setTimeout(4000);
			display.setCurrent(alert);
	
		}
	}
}
