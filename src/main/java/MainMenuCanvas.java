/*
 * Shows each emoticon image followed by its key string in a PageLayout, and scrolls that layout
 * with the UP and DOWN keys. reload builds a new layout from ScreenUtil.emoticons on construction
 * and on every show, so the list reflects the current table. paint hands the stored scroll
 * direction to ScreenUtil.paintPage. Only the exit and back commands are attached to the canvas.
 */
import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

// Canvas that lays out the emoticons with their labels
// and scrolls with the UP and DOWN keys.
public final  class MainMenuCanvas extends Canvas implements CommandListener, ScreenHandler
{
     private Display display;

     private Command exitCommand = new Command(Localizer.translate("Exit"), Command.EXIT, 1);
     private Command backCommand = new Command(Localizer.translate("Back"), Command.BACK, 1);

    private Command call = new Command("Call", Command.ITEM, 1);
    private Command web = new Command("Web", Command.ITEM, 1);
    private Command sendAsSms = new Command("Send As SMS", Command.ITEM, 1);
    private Command edit = new Command(Localizer.translate("Modify"), Command.ITEM, 1);
    private Command add = new Command(Localizer.translate("Add Entry"), Command.ITEM, 1);
    private Command addToFavorite = new Command("Add To Favorite", Command.ITEM, 1);
    private Command modifyEntry = new Command("Modify Entry", Command.ITEM, 1);
    private Command regist = new Command(Localizer.translate("Register"), Command.ITEM, 1);
    private Command arch = new Command(Localizer.translate("Archive"), Command.ITEM, 1);
    private Command options = new Command(Localizer.translate("Options"), Command.ITEM, 1);
    private Command webArchive = new Command(Localizer.translate("Web Archive"),Command.ITEM,1);
    private Command InvtFrn = new Command("Tell A Fren", Command.ITEM, 1);
    private PageLayout scene = null;
    /**
     * Set from key presses and read by paint; 0 means no scroll, and reload resets it.
     */
    private int scrollDirection;

    /**
     * The listener is set and the commands are added before the canvas is pushed onto the screen
     * stack and made current.
     */
    public MainMenuCanvas(Display display) 
    {
        this.display = display;
        setCommandListener(this);
        addCommand(exitCommand);
        addCommand(backCommand);
        reload();
        MobileDiary.screens.addElement(this);
        display.setCurrent(this);
    }
    
    /**
     * Rebuilds the layout before redisplaying, so the emoticon table is re-read each time the
     * screen comes back into view.
     */
    public void show()
    {
        reload();        
        display.setCurrent(this);
    }
    
    protected void paint(Graphics g)
    { 
        ScreenUtil.paintPage( scene, g, scrollDirection, false, false, 0, 0 );
    }

    public void commandAction(Command c, Displayable s)
    {
       if(c == backCommand){
         MobileDiary.removeLastScreen();
       }else if(c == exitCommand){
         MobileDiary.exitApp();
       }
    }

    /**
     * Key codes are mapped to game actions so that UP and DOWN work on any device keypad; all
     * other keys are ignored.
     */
    protected void keyPressed(int keyCode)
    {
        int gameAction = getGameAction(keyCode);
        String keyName = getKeyName(keyCode);
        System.out.println("keyPressed() is called " + keyName);
        switch (gameAction)
        {
            case UP:
                System.out.println("Key UP pressed");
                // Only the direction is stored here; the move itself happens when repaint calls
                // paint.
                scrollDirection = ScreenUtil.MOVE_UP;
                repaint();
                break;

            case DOWN:
                System.out.println("Key DOWN pressed");
                scrollDirection = ScreenUtil.MOVE_DOWN;
                repaint();
                break;

            default:
                break;
        }
    }
   
    /**
     * Rebuilds the scene from scratch and binds it to this canvas before anything is added, so
     * paintPage draws this layout. Hashtable enumeration order is unspecified, so the icon order
     * can differ between reloads.
     */
    private void reload()
    {
        scrollDirection = 0;
         
        scene = null;
        scene = new PageLayout();
        ScreenUtil.bindPage(scene, this);
        Enumeration enumeration = ScreenUtil.emoticons.keys();
        while(enumeration.hasMoreElements()){
          String iconStr  = (String)enumeration.nextElement();
           Emoticon emoticon = (Emoticon)ScreenUtil.emoticons.get(iconStr);          
          // Each icon is added with flag 1 and its key text with flag 0, so rows alternate image
          // then label.
          ScreenUtil.addImage( emoticon.icon, scene, 1 );
          ScreenUtil.addText( iconStr, scene, 0 );
        }

    }
    
}
