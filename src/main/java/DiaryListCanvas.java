/*
 * Main diary list screen, showing the stored entries five per page under a banner image. The
 * constructor finds the diary tables, either from a table-list record store or, if that store is
 * absent, from the saved settings. It then fills the shared static tableList, builds the first
 * page and makes itself the current screen. refreshEntries rebuilds the page layout from
 * DiaryTable.getEntries at curr_offset, and paint then draws it with page navigation flags. The
 * left and right keys move curr_offset in steps of five, and the commands open the other screens.
 * The entries array they receive is always the page currently shown.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class DiaryListCanvas extends Canvas implements CommandListener, ScreenHandler, ResponseListener {
	
	/**
	 * Most labels pass through Localizer.translate. Time, Call, Web, Add To Favorite, Emotion and
	 * Emoticons are shown as written.
	 */
	private Command exitCommand = new Command(Localizer.translate("Exit"), Command.EXIT, 1),
			timeCommand = new Command("Time", Command.SCREEN, 1),
			backCommand = new Command(Localizer.translate("Back"), Command.BACK, 1),
			addEntryCommand = new Command(Localizer.translate("Add Entry"), Command.SCREEN, 1),
			callCommand = new Command("Call", Command.SCREEN, 1),
			webCommand = new Command("Web", Command.SCREEN, 1),
			modifyCommand = new Command(Localizer.translate("Modify"), Command.SCREEN, 1),
			modifyDeleteCommand = new Command(Localizer.translate("Modify/Delete"), Command.SCREEN, 1),
			registerCommand = new Command(Localizer.translate("Register"), Command.SCREEN, 1),
			archiveCommand = new Command(Localizer.translate("Archive"), Command.SCREEN, 1),
			optionsCommand = new Command(Localizer.translate("Options"), Command.SCREEN, 1),
			webArchiveCommand = new Command(Localizer.translate("Web Archive"), Command.SCREEN, 1),
			textFriendCommand = new Command(Localizer.translate("Text A Friend"), Command.SCREEN, 1),
			sendTextCommand = new Command(Localizer.translate("Send Text Msg"), Command.SCREEN, 1),
	    addFavoriteCommand = new Command("Add To Favorite", Command.SCREEN, 1),
	    emotionCommand = new Command("Emotion", Command.SCREEN, 1),
	    searchArchiveCommand = new Command(Localizer.translate("Search Archive"), Command.SCREEN, 1),
	    emoticonsCommand = new Command("Emoticons", Command.SCREEN, 1);
	
	/**
	 * Stays null until the first refreshEntries, so paint draws nothing before then. Each refresh
	 * replaces it with a new layout.
	 */
	private PageLayout listPage = null;
	private Image  bannerImage;
	/**
	 * Set to 0 on each refresh, or to ScreenUtil.MOVE_UP or MOVE_DOWN by keyPressed, and passed to
	 * ScreenUtil.paintPage on the next paint.
	 */
	private int cursor_row;
	
	/**
	 * Holds at most five records, those of the current page. It is handed as is to EditListScreen
	 * and SmsRecipientList.
	 */
	private EntryRecord entries[];
	/**
	 * Parsed from the currDiaryTable setting only in the constructor's fallback path. Otherwise it
	 * keeps its default of 0.
	 */
	private int currentTableIndex;
	/**
	 * Static and replaced by a new Vector each time this canvas is constructed. DiaryTable calls
	 * read it to count and fetch entries.
	 */
	public static Vector tableList;
	/**
	 * Index of the first entry on the page. It changes only in steps of five, so it stays a
	 * multiple of 5.
	 */
	private int curr_offset;
	private Display display;
	/**
	 * Set to 1 by Add Entry so the next refreshEntries returns to the first page. The refresh then
	 * clears it back to 0.
	 */
	private int resetOffsetFlag;
	private String selectedKey = null;

	public DiaryListCanvas(Display display){
		super();
		
		this.display = display;
		
		setCommandListener(this);
		addCommand(exitCommand);
		addCommand(addEntryCommand);
		addCommand(modifyDeleteCommand);
		addCommand(registerCommand);
		addCommand(archiveCommand);
		addCommand(optionsCommand);
		addCommand(webArchiveCommand);
		addCommand(textFriendCommand);
		addCommand(sendTextCommand);
		addCommand(searchArchiveCommand);
		addCommand(timeCommand);
		addCommand(emoticonsCommand);
		addCommand(emotionCommand);
				
		tableList = new Vector(10);
		curr_offset = 0;
		
		try{
			//If it does not throw exception, it is newer record store
			RecordStore store = RecordStore.openRecordStore("diaryTable_tableList", false);
			store.closeRecordStore();
			
			//Add the table to the list
			DiaryTable.addTable(tableList, "diaryTable");
			
			//Open/setup the tables in the list
			DiaryTable.openTables(tableList);
		} catch(Exception e){
			// A bad number in either setting makes parseInt throw. The empty catch then leaves
			// tableList holding whatever was added before the failure.
			try{
				String currDiary = null, noOfTable = null;
				int no_table = 0;
				
				currDiary = MobileDiary.getSetting("currDiaryTable");
				noOfTable = MobileDiary.getSetting("noOfTable");
				
				// Both settings must be present. If either is missing, the list is built with a
				// table count of 0 and index 0.
				if((currDiary != null) && (noOfTable != null)){
					no_table = Integer.parseInt(noOfTable);
					currentTableIndex = Integer.parseInt(currDiary);
				}
				else{
					no_table = 0;
					currentTableIndex = 0;
				}
				
				//No table list store found, build the table list from the stored settings
				DiaryTable.createTableList("diaryTable", currentTableIndex, no_table, tableList);
				System.out.println("list of table:" + tableList.toString());
			}
			catch(Exception ee){
			}
		}
		
		//First time load of banner icon
		ScreenUtil.init();
		try {
			// If loading fails, bannerImage stays null and is still passed to ScreenUtil.addImage
			// on each refresh.
			bannerImage = Image.createImage("/banner.png");
		} catch(Exception e){
			System.out.println("Loading banner image error!!!");
		}
		
		//Refresh the screen for the user 
		refreshEntries();
		MobileDiary.screens.addElement(this);
		this.display.setCurrent(this);
	}
	
	/**
	 * Called when this screen becomes current again. It rereads the settings and entries, so edits
	 * made on other screens appear here, and it also applies a pending offset reset.
	 */
	public final void show(){
		refreshEntries();
		
		if(selectedKey != null){		
			System.out.println("SelectedKey=" + selectedKey);
			
		}
		
		display.setCurrent(this);
	}
	
	/**
	 * IconPickerCanvas is given this canvas as its listener, so a picked emoticon's text arrives
	 * here. It is only printed.
	 */
	public final void onResponse(String resp){
		System.out.println("Recv:" + resp);
	}
	
	protected final void paint(Graphics g) {
		boolean next_ok = false, prev_ok = false;
		
		//If there are previous pages, draw the page navigator
		if(curr_offset > 0)
			prev_ok  = true;
		
		// Example: 12 entries give 12 / 5 = 2 full pages, and the remainder of 2 adds a third.
		// With curr_offset 10, curr_page is 10 / 5 + 1 = 3.
		int total_entry = DiaryTable.countEntries(tableList);
		int total_page = total_entry / 5, curr_page = curr_offset / 5 + 1;
		if(( total_entry % 5) != 0)
			total_page++;
		
		// With no entries total_page would be 0, so it is raised to 1 so the navigator reads page
		// 1 of 1.
		if(total_page <= 0)
			total_page = 1;
	  
		//If there are more pages after this, draw the page navigator
		if((curr_offset + 5) < total_entry )
			next_ok = true;

		if(listPage != null)
			ScreenUtil.paintPage(listPage, g, cursor_row, next_ok, prev_ok, curr_page,total_page);
	}
		
	/**
	 * Most commands hand off by constructing the next screen with the shared Display. The web
	 * archive and time commands show an Alert instead.
	 */
	public final void commandAction (Command command, Displayable d) {
        if(command == backCommand)
   		 MobileDiary.removeLastScreen();
   	 	else if(command == addEntryCommand){
   	 		// The flag is consumed by the refresh that runs when this screen is shown again after
   	 		// the editor, so the list reopens at the first page.
   	 		resetOffsetFlag = 1;
   	 		new EntryEditor(display);
   	 	}
   	 	else if(command == exitCommand)
   		 MobileDiary.exitApp();
   	 	else if(command == modifyDeleteCommand)
   	 		new EditListScreen(display, entries, currentTableIndex);
   	 	else if(command == registerCommand)
            new RegisterScreen(display);
   	 	else if(command == archiveCommand)
            new ArchiveScreen(display);
   	 	else if(command == optionsCommand)
   	 		new OptionsScreen(display);
			else if(command == emoticonsCommand)
				new IconPickerCanvas(display, this);
			else if(command == emotionCommand)
				new MainMenuCanvas(display);
        else if(command == webArchiveCommand){
        	Alert alert;
        	String user = MobileDiary.getSetting("user");
        	String pass = MobileDiary.getSetting("pass");
        	
        	// Both the username and the password must be set and non-empty. Otherwise an error
        	// alert is shown for three seconds and no URL is opened.
        	if(user == null || pass == null || user.length() == 0 || pass.length() == 0){
        		alert = new Alert("No Username or Password!", "Please register as new user or save your username & password in Options menu", null, AlertType.ERROR);
        		alert.setTimeout(3000);
        		display.setCurrent(alert);
        	}
        	else{
        		String url_str, param_str;
        	
        		url_str = "http://www.diaryportal.example/diary/process.php?";
        		// The password is encoded before the parameter string is built. Its encoded length
        		// is then what the log line cuts from the end of the URL.
        		pass = DiaryUtil.encodeUrl(pass);
        		param_str = "mobilelogin=1" + "&user=" + DiaryUtil.encodeUrl(user) + "&pass=" + pass;
        		
        		url_str = url_str + param_str;
        		// Because pass is the last parameter, dropping pass.length() characters from the
        		// end and appending asterisks prints the URL without the password.
        		System.out.println("Access url:" + url_str.substring(0, url_str.length() - pass.length()) + "***");
        		MobileDiary.openUrl(url_str);        		
        	}
        }
        else if(command == textFriendCommand){
        	String user = MobileDiary.getSetting("user");
        	
        	// Without a saved username the prefilled message only advertises the download. With
        	// one, it names the user so friends can read the diary.
        	if(user == null)
        		new SmsComposeScreen(display, "Download MobileDiary at 'www.diaryportal.example/diary/main.php'.");
        	else
        		new SmsComposeScreen(display, "Read my diary at www.diaryportal.example/diary/read_other.php by entering my username '" + user + "'.");
        }
        else if(command == sendTextCommand)
        	new SmsRecipientList(display, entries, currentTableIndex);
        else if(command == searchArchiveCommand){
        	new SearchScreen(display);
        }
        else if(command == timeCommand){
        	//Preview entry time/date
			 String time_str;
			 Alert timeAlert; 
	
	       	time_str = DiaryUtil.currentTimestamp();
	       	
	        timeAlert =  new Alert("Time/Date", time_str, null, AlertType.INFO);
	        timeAlert.setTimeout(3000);
	        display.setCurrent(timeAlert);
        }
	}
	
	/**
	 * Only up, down, left and right reach repaint. Every other key, and a page move past either
	 * end, returns without redrawing.
	 */
	protected final void keyPressed(int keyCode){
		int total_entry;
		int game_action;
	       
		game_action = getGameAction(keyCode);

		System.out.println("keyPressed() is called "+ getKeyName(keyCode));
		if(game_action == Canvas.UP){
			System.out.println("Key UP pressed");
			cursor_row = ScreenUtil.MOVE_UP;
		}
		else if(game_action == Canvas.DOWN){
			System.out.println("Key DOWN pressed");
			cursor_row = ScreenUtil.MOVE_DOWN;
		}
		else if(game_action == Canvas.LEFT){
			total_entry = DiaryTable.countEntries(tableList);
	   	    System.out.println("Key LEFT pressed: total_entry="+total_entry);
			System.out.println("Key LEFT pressed: curr_offset="+curr_offset);
	   	    // Left moves to the next page. Example: 12 entries at offset 5 gives 10 < 12, so the
	   	    // offset becomes 10. At offset 10, 15 < 12 fails and the key is ignored.
	   	    if((curr_offset + 5) < total_entry){
	   	    	curr_offset += 5; 
	   	    	refreshEntries();
	   	    }
	   	    else
	   	    	return;
		}
		else if(game_action == Canvas.RIGHT){
			System.out.println("Key RIGHT pressed");
			// Right moves back one page and does nothing on the first page, where the offset is 0.
			if(curr_offset <= 0)
				return;
			else{
				curr_offset -= 5;
				refreshEntries();
			}
		}
		else
			return;

		repaint();
		return;
	}

	/**
	 * Rebuilds listPage for the entries at curr_offset. It reads the date format, time format and
	 * timestamp settings on each call. A missing format defaults to 0, and a missing timestamp
	 * setting defaults to 1, which shows the date.
	 */
	private void refreshEntries(){
		String df, tf, timestamp_str;
		int date_format, time_format, display_timestamp = 1;
		
		if(resetOffsetFlag == 1){
			curr_offset = 0;
			resetOffsetFlag = 0;
		}
		
		//Get date, time format setting
		df = MobileDiary.getSetting("dateFormat");
		tf = MobileDiary.getSetting("timeFormat");
		timestamp_str = MobileDiary.getSetting("displayTimestamp");
		if(df != null)
			date_format = Integer.parseInt(df);
		else
			date_format = 0;
		
		if(tf != null)
			time_format = Integer.parseInt(tf);
		else
			time_format = 0;

		if(timestamp_str != null)
		    display_timestamp = Integer.parseInt(timestamp_str);
		
		//initialize the entry layout
		cursor_row = 0;
		listPage = null;
		listPage = new PageLayout();
		
		ScreenUtil.bindPage(listPage, this);
		listPage.layoutMode = 1;
		
		//Write the Banner image to the title
		ScreenUtil.addImage(bannerImage, listPage, 0);
		
		entries = null;
		
		System.out.println("Before MiniDbTable.get_entry(): tbl_list_vec:"+tableList.toString());
		// Fetches up to five entries starting at curr_offset. A null result leaves the page with
		// only the banner.
		entries = DiaryTable.getEntries(tableList, "diaryTable", curr_offset, 5);
		
		if(entries != null){
			System.out.println("EntryArry length="+entries.length);
			for(int i = 0; i < entries.length; i++){
				boolean isIconMarker = false;
				
				int mood = entries[i].mood;
				PageLayout entryLine = new PageLayout();
				ScreenUtil.bindPage(entryLine, this);
				//Put the mood icon of the entry in front of the line
				if(mood > 0){
					isIconMarker = true;
					String moodKey = ScreenUtil.iconNames[mood][ScreenUtil.MOOD_COLUMN];
				
					Emoticon moodEmoticon = (Emoticon) ScreenUtil.emoticons.get(moodKey);
					
					ScreenUtil.addImage(moodEmoticon.icon, entryLine, 0);
				}
				
				String onelineStr;
				// With timestamps on, the mood icon and the formatted date of the entry title are
				// rendered together as one image, and the body follows as a separate text line
				// with flag 1.
				if(display_timestamp == 1){
					ScreenUtil.addText(new String(DiaryUtil.formatEntryDate(entries[i].title,
							   date_format, time_format) + " - "),entryLine, 0);
					ScreenUtil.addImage(ScreenUtil.renderPage(entryLine), listPage, 0);
					
					onelineStr = new String(entries[i].body);
					ScreenUtil.addText(onelineStr, listPage, 1);
				}
				else{
					// Without timestamps, the rendered image holds only the mood icon, if any. The
					// body gets a " - " prefix, and flag 1 is used only when no icon was drawn.
					ScreenUtil.addImage(ScreenUtil.renderPage(entryLine), listPage, 0);
					
					onelineStr = new String(" - " + entries[i].body);	
					if(isIconMarker == false)
						ScreenUtil.addText(onelineStr, listPage, 1);
					else
						ScreenUtil.addText(onelineStr, listPage, 0);
				}
			}
		}
	}
}
