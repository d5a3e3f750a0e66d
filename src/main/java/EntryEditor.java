/*
 * Lets the user write a diary entry in a TextBox, pick a mood and insert emoticons, then saves it
 * with the date key from creation time. Mood and emoticon picking both reply through onResponse,
 * so the mode field is set before each picker opens and tells onResponse how to read the reply.
 * The editor pushes itself onto MobileDiary.screens only when setup succeeds, and cancel or save
 * pop it back to the earlier screen.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

// EntryEditor class allows the user to enter a new diary entry.
// A mood can be picked and emoticons can be inserted into the entry.
// The entry is saved to the local diary table.
public final  class EntryEditor implements CommandListener, ScreenHandler,ResponseListener
  {
    /**
     * 0 means the next onResponse carries a mood key, 1 means it carries emoticon text to insert.
     */
    private int mode = 0;
    private Command exitCommand = new Command(Localizer.translate("Exit"), Command.EXIT, 1);
    private Command cancelCommand = new Command(Localizer.translate("Cancel"), Command.CANCEL, 1);
    private Command saveCommand = new Command(Localizer.translate("Save"), Command.OK, 1);
    private Command moodsCommand = new Command(Localizer.translate("Moods"), Command.ITEM, 1);
    private Command emoticonCommand  = new Command(Localizer.translate("Insert Emoticon"), Command.ITEM, 1);
    private Display display;
    private TextBox textBox;
    private String entryId;
    /**
     * Key into ScreenUtil.emoticons for the chosen mood; stays null until a mood is picked.
     */
    private String selectedEmoticon;

    public EntryEditor(Display display) 
    {     
        this.display = display;
        selectedEmoticon = null;


         // When the table is full, the constructor shows an alert and returns before building the
         // TextBox, so textBox stays null and this editor is never added to the screen stack.
         if(DiaryTable.isFull(DiaryListCanvas.tableList)){
             System.out.println("diaryTable is full!!!");
             Alert dialog = new Alert("No more space!!!");
             dialog.setString("Archive to web to free up space.");
             dialog.setTimeout(3000);
             display.setCurrent(dialog);
             return;
         }else{
             System.out.println("diaryTable is not full.");
         }

        // entry id is the current date key
        entryId = DiaryUtil.currentDateKey();
        // reads max entry size from the setting
        String maxSize = MobileDiary.getSetting("maximumEntry"); 
        // A stored setting replaces the 150 default; a non-numeric value makes parseInt throw
        // NumberFormatException out of the constructor.
        int maxEntrySize = 150;  // default size
        if(maxSize != null){
             maxEntrySize = Integer.parseInt(maxSize);
        }
        textBox = new TextBox(DiaryUtil.formatEntryDate(entryId,0,1), "", maxEntrySize, TextField.ANY);
        // The TextBox may grant a smaller capacity than requested, and then the editor gives up
        // rather than silently truncating entries.
        if(textBox.getMaxSize() < maxEntrySize){
             System.out.println("Maximum Text Entry Size Not Supported!!!");
             Alert dialog = new Alert("Max Entry Size Not Supported!!!");
             dialog.setString("Please choose a smaller entry size!!!");
             dialog.setTimeout(3000);
             display.setCurrent(dialog);
             return;
        }
        textBox.addCommand(cancelCommand);
        textBox.addCommand(exitCommand); 
        textBox.addCommand(saveCommand);
        textBox.addCommand(moodsCommand);
        textBox.addCommand(emoticonCommand);
        textBox.setCommandListener(this);
        
        // The screen is registered only after every check has passed, so removeLastScreen never
        // returns to a half-built editor.
        display.setCurrent(textBox);
        MobileDiary.screens.addElement(this);
    }

    public void show()
    {
        display.setCurrent(textBox);
    }

    //Receives the selected mood key (mode 0) or the emoticon string
    //to insert into the text (mode 1).
    public void onResponse(String emoticon){
       if(mode == 0){
          selectedEmoticon = emoticon;
          System.out.println("Recv:"+selectedEmoticon);
          return;
       }else if(mode == 1){
          //inserts the emoticon string at the caret, separated by spaces, when it fits
          String emoticonStr = emoticon;
          if(emoticonStr != null){
              System.out.println("Received emoticon str:"+emoticonStr);
              System.out.println("Received caretPosition str:"+textBox.getCaretPosition());
              char[] chars = null;
              // Pads with spaces only where the neighbouring character is not already a space.
              // With text "ab cd" and the caret at 2, chars[2] is a space so nothing is appended,
              // while chars[1] is 'b' so a space is prepended and " X" is inserted. An empty box
              // or a caret at either end skips the matching check.
              if(textBox.size() != 0){
                  chars = new char[textBox.size()];
                  textBox.getChars(chars);
                  if(textBox.size()>textBox.getCaretPosition()){
                     if(chars[textBox.getCaretPosition()]!=' '){
                         emoticonStr = emoticonStr + ' ';
                     }
                  }
                  if(textBox.getCaretPosition()-1>=0){
                       if(chars[textBox.getCaretPosition()-1]!=' '){
                            emoticonStr = ' ' + emoticonStr;
                       }
                 }
               }
              // When the padded string would exceed the capacity, nothing is inserted and the user
              // gets no message.
              if(textBox.size() + emoticonStr.length() <= textBox.getMaxSize())
                  textBox.insert(emoticonStr,textBox.getCaretPosition());
          }
      }
   }

    public void commandAction(Command c, Displayable s) 
    {
        if (c == cancelCommand) {
          // go back 
          MobileDiary.removeLastScreen();
        }else if(c == exitCommand){
          MobileDiary.exitApp();
        }else if(c == saveCommand){
            //save the entry locally
            
            String diaryText = textBox.getString();
            // Empty text is refused with an alert and the editor stays open.
            if(diaryText.length() == 0){
              Alert dialog = new Alert("Empty Entry");
              dialog.setString("Cannot save empty entry!");
              dialog.setTimeout(3000);
              display.setCurrent(dialog);
              return;
            }

            // Mood 0 is saved when no mood was picked or the picked key is not in the emoticon
            // table.
            int moodIndex = 0;
            Emoticon emotion=null;
            if(selectedEmoticon!=null){
               emotion = (Emoticon)ScreenUtil.emoticons.get(selectedEmoticon);
            }
            if(emotion != null){
               moodIndex = emotion.iconNumber;
            }

            System.out.println("Insert icon num="+moodIndex);
            // The entry goes into DiaryListCanvas.tableList under the id taken at construction
            // time, not at save time.
            DiaryTable.saveEntry(DiaryListCanvas.tableList,"diaryTable",entryId,diaryText, moodIndex);
            // back to previous canvas
            MobileDiary.removeLastScreen();
        }else if(c == moodsCommand){
          // mode is set before the picker opens so its reply is read as a mood key.
          mode = 0;
            new MoodListScreen(display, this,0);
        }else if(c == this.emoticonCommand){
          // Same as above, but the reply is emoticon text to insert at the caret.
          mode = 1;
          new IconPickerCanvas(display,this);
      }
  }
    
  }
