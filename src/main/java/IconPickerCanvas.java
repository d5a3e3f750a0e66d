/*
 * Emoticon picker. It lists each emoticon from ScreenUtil.emoticonsByKey under the banner, each as
 * a field, icon and text line. Picking one, with the Insert command or the fire key, reads the
 * icon number stored in the selected field and maps it to its TEXT_COLUMN name from
 * ScreenUtil.iconNames. That name is passed to the listener, and the screen is then popped. show
 * rebuilds the page and resets the cursor to the top.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconPickerCanvas extends Canvas implements CommandListener, ScreenHandler{
	private Command exitCommand = new Command(Localizer.translate("Exit"), Command.EXIT, 1);
	private Command backCommand = new Command(Localizer.translate("Back"), Command.BACK, 1);
        private Command insertCommand = new Command("Insert", Command.SCREEN, 1);
	
	private Image bannerImage;
	
	/**
	 * Rebuilt from scratch on every show, so the cursor selection does not survive leaving and
	 * returning to this screen.
	 */
	PageLayout page = null;
	private Display display;
	private int cursor_row;
	/**
	 * May be null, in which case picking an icon only closes the picker.
	 */
	ResponseListener listener = null;
	
	public IconPickerCanvas(Display display, ResponseListener l){
		super();

		this.display = display;

		setCommandListener(this);
		addCommand(exitCommand);
		addCommand(insertCommand);		
		addCommand(backCommand);
		
		listener = l;

		ScreenUtil.init();
		
		try {
			bannerImage = Image.createImage("/banner.png");
		} catch(Exception e){
			System.out.println("Loading banner image error!!!");
		}
		
		rebuildPage();
		MobileDiary.screens.addElement(this);
		this.display.setCurrent(this);
	}
	
	public final void show(){
		rebuildPage();
		display.setCurrent(this);
	}
	
	protected final void paint(Graphics g) {
		if(page != null)
			ScreenUtil.paintPage(page, g, cursor_row, false, false, 0,0);
		
	}
	
	public final void commandAction (Command command, Displayable d) {
        if(command == backCommand)
   		 MobileDiary.removeLastScreen();
   	 	else if(command == exitCommand)
   		 MobileDiary.exitApp();
      else if (command == insertCommand) {
   	 	openSelectedIcon();
      }
	}
	protected final void keyPressed(int keyCode){
		int game_action;

		game_action = getGameAction(keyCode);
		System.out.println("keyPressed() is called "+ getKeyName(keyCode));
		if(game_action == Canvas.UP){
			System.out.println("Key UP pressed");
			cursor_row = ScreenUtil.MOVE_UP;
			repaint();
			return;
		}
		else if(game_action == Canvas.DOWN){
			System.out.println("Key DOWN pressed");
			cursor_row = ScreenUtil.MOVE_DOWN;
			repaint();
			return;
		}
		else if(game_action == Canvas.FIRE) {
         openSelectedIcon();
      }
	}
   /**
    * If ScreenUtil.pickSelected returns null, nothing is sent and the picker stays open.
    */
   private void openSelectedIcon() {
      System.out.println("Key FIRE pressed");
      String selected = ScreenUtil.pickSelected(page);
      if(selected != null){
         // The selected field's value is the icon number written by rebuildPage, so parseInt turns
         // it back into a row of iconNames.
         String key = ScreenUtil.iconNames[Integer.parseInt(selected)][ScreenUtil.TEXT_COLUMN];

         if(listener != null){
            listener.onResponse(new String(key));
         }

         MobileDiary.removeLastScreen();               
      }      
   }

	private void rebuildPage(){
		cursor_row = 0;
		page = null;
		page = new PageLayout();
		ScreenUtil.bindPage(page, this);
		
		ScreenUtil.addImage(bannerImage, page, 0);	
		
		// Hashtable key order is not defined, so the icons may appear in any order.
		Enumeration emos = ScreenUtil.emoticonsByKey.keys();
		while(emos.hasMoreElements()){
			String key = (String) emos.nextElement();
			Emoticon e = (Emoticon) ScreenUtil.emoticonsByKey.get(key);
		
			//Remember the key/emoticon info in the field for future reference
			System.out.println("Insert icon:"+key);
			// Stores the icon number as the field's value, which openSelectedIcon later reads back
			// to find the chosen emoticon.
			ScreenUtil.addField("[INSERT "+key+"]", Integer.toString(e.iconNumber), page);
			ScreenUtil.addImage(e.icon, page, 1);
			ScreenUtil.addText(ScreenUtil.iconNames[e.iconNumber][ScreenUtil.TEXT_COLUMN],page, 0);
			// The empty text line separates one emoticon row from the next.
			ScreenUtil.addText("", page, 1);
		}		
	}
}
