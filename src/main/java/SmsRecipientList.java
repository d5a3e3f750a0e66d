/*
 * Chooses which diary entry to send as a text message. With no entries it only shows an alert, and
 * with one it opens the composer directly for that body. With more it shows an implicit list of
 * shortened bodies, and selecting one opens the composer with that entry's full body. This screen
 * is pushed onto MobileDiary.screens only in the list case.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class SmsRecipientList implements CommandListener, ScreenHandler {
    private Command exitCommand = new Command(Localizer.translate("Exit"), Command.EXIT, 1),
              backCommand = new Command(Localizer.translate("Back"), Command.BACK, 1),
              modifyCommand = new Command(Localizer.translate("Modify"), Command.SCREEN, 1),
              deleteCommand = new Command(Localizer.translate("Delete"), Command.SCREEN, 1);
     
    private List recipient_list;
    private EntryRecord entries[];
    private String labels[];
    private Display display;
     
    public SmsRecipientList(Display display, EntryRecord[] entries, 
							int 	   currDiaryIndex){
        this.display = display;
        this.entries = entries;
        
        // This case and the single-entry case below return without registering this object as a
        // screen.
        if((entries == null) || (entries.length == 0)){
        	Alert noEntry;
        	
        	noEntry = new Alert("No Entries!");
            noEntry.setString("No entry to select!");
            noEntry.setTimeout(3000);
            
        	display.setCurrent(noEntry);
        	return;
        }
	   else if(entries.length == 1){
			new SmsComposeScreen(this.display, entries[0].body);
	   }
	   else{
			labels = new String[entries.length];
			// Example: a 25-character body becomes its first 19 characters plus "...", while a
			// body of exactly 20 characters is shown whole.
			for(int i=0; i < entries.length; i++){
				//set the label
				if(entries[i].body.length() > 20)
					labels[i] = new String(entries[i].body.substring(0, 19) + "...");
				else
					labels[i] = new String(entries[i].body);
			}
			recipient_list = 
				new List("Send Text Message", List.IMPLICIT, labels, null);
			recipient_list.addCommand(exitCommand);
			recipient_list.addCommand(backCommand);
			recipient_list.setCommandListener(this);
				 	 
			this.display.setCurrent(recipient_list);
        
			MobileDiary.screens.addElement(this);
	   }
    }
     
    /**
     * Returning here pops this screen, so the caller's screen comes back after the composer
     * closes.
     */
    public final void show(){
   	 MobileDiary.removeLastScreen();
    }
     
    public final void commandAction (Command command, Displayable d) {
   		 if(command == exitCommand)
   			 MobileDiary.exitApp();
   		 else if(command == List.SELECT_COMMAND){
   			 // The labels were built in entries order, so the selected list index is also the
   			 // index into entries.
   			 new SmsComposeScreen(display, entries[recipient_list.getSelectedIndex()].body);
		 }
   		 else if(command == backCommand)
   	        MobileDiary.removeLastScreen();
    }
}
