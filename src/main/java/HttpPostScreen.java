/*
 * Waiting screen for an HTTP post. It shows a busy gauge while an HttpPoster, created with this
 * screen as its listener, sends the request. onResponse stops the gauge, swaps it for the received
 * text, offers Done and forwards the text to the parent listener. Exit and Back stop the gauge and
 * cancel the poster before exiting or popping the screen, while Done only pops it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class HttpPostScreen implements CommandListener, ScreenHandler, ResponseListener{
	
	private Command quitCommand = new Command("Quit", Command.SCREEN, 1);
	private Command doneCommand = new Command("Done", Command.SCREEN, 1);
	private Command exitCommand = new Command(Localizer.translate("Exit"), Command.SCREEN, 1);
	private Command backCommand = new Command(Localizer.translate("Back"), Command.SCREEN, 1);
	
        private ResponseListener resultListener = null;
	private Form waitForm;
	private BusyGauge waitingItem;
        private int itemIndex;
	private HttpPoster poster;
	private Display display;
	
	public HttpPostScreen(Display display, String url, String param, ResponseListener parentListener){
            resultListener = parentListener;
		
            this.display = display;

            waitForm = new Form("Waiting...");
            waitForm.addCommand(exitCommand);
            waitForm.addCommand(backCommand);
            waitingItem = new BusyGauge("Waiting for Http Post...");
            // The gauge's index is kept so onResponse can delete exactly that item before
            // appending the response.
            itemIndex = waitForm.append(waitingItem);
            this.display.setCurrent(waitForm);

            // The poster is created after the form is current, so the gauge is already visible
            // while the request runs.
            poster = new HttpPoster(this.display, this, url, param, waitingItem);

            waitForm.setCommandListener(this);
            MobileDiary.screens.addElement(this);
	}
	public final void onResponse(String resp){
            waitingItem.stop();
            waitForm.delete(itemIndex);
            waitForm.append("Receive:"+resp);
            waitForm.addCommand(doneCommand);
            resultListener.onResponse(resp);		
	}
	
	/**
	 * Returning to this screen pops it at once, so it is skipped once the post is over.
	 */
	public final void show(){
            MobileDiary.removeLastScreen();
	}
	
	public final void commandAction (Command command, Displayable d) {
		
            if (command == exitCommand) {
                waitingItem.stop();
                poster.cancel();
                MobileDiary.exitApp();
                return;
            }
            if (command == backCommand) {
                waitingItem.stop();
                poster.cancel();
            }
            else if(command != doneCommand) {
                return;
            }  
		MobileDiary.removeLastScreen();
	}
}
