import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class SmsComposeScreen implements CommandListener, ScreenHandler {

    Form form;
    private TextBox textBox;
    private Command exitCommand = new Command(Localizer.translate("Exit"), Command.EXIT, 1),
            backCommand = new Command(Localizer.translate("Back"), Command.SCREEN, 1),
            sendCommand = new Command(Localizer.translate("Send"), Command.SCREEN, 1),
            previewCommand = new Command(Localizer.translate("Preview"), Command.SCREEN, 1),
            returnCommand = new Command(Localizer.translate("Return"), Command.SCREEN, 1);
    private TextField phoneField;
    private Display display;
    /**
     * 1 while the message preview is showing and 0 otherwise. It decides how Send reacts to an
     * empty number.
     */
    private int previewState;

    public SmsComposeScreen(Display display,
            String initialString) {
        this.display = display;
        form = new Form("Send As Text Message");
        // The message is capped at 150 characters.
        textBox = new TextBox("Edit", initialString, 150, TextField.ANY);
        // Up to 20 characters, restricted by the PHONENUMBER constraint.
        phoneField = new TextField(Localizer.translate("PhoneNum:(Example: 0163809999 or Select from Phonebook)"), "", 20, TextField.PHONENUMBER);

        form.append(phoneField);

        form.addCommand(exitCommand);
        form.addCommand(sendCommand);
        form.addCommand(backCommand);
        form.addCommand(previewCommand);

        textBox.addCommand(exitCommand);
        textBox.addCommand(sendCommand);
        textBox.addCommand(returnCommand);

        textBox.setCommandListener(this);
        form.setCommandListener(this);

        this.display.setCurrent(form);

        MobileDiary.screens.addElement(this);

        previewState = 0;
    }

    public final void show() {
        display.setCurrent(form);
    }

    public final void commandAction(Command command, Displayable d) {
    	
    	String numberStr;
        
    	if (command == exitCommand) {
            MobileDiary.exitApp();
    	} else if (command == backCommand) {
            MobileDiary.removeLastScreen();
    	} else if (command == sendCommand) {
            numberStr = phoneField.getString();

            if (numberStr.length() != 0) {
                String s = textBox.getString();
                // Example: 'é' (233) passes, while '€' (8364) stops the send and shows an alert
                // for three seconds.
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) > 255) {
                        Alert nonEng =
                                new Alert("Non supported character");
                        nonEng.setString("Many apologies..only english characters supported");
                        nonEng.setTimeout(3000);
                        display.setCurrent(nonEng);
                        return;
                    }
                }

                String number = new String(
                        "sms://" + numberStr);

                new SmsSender(number,
                        textBox.getString(), display);
                MobileDiary.removeLastScreen();
            } else {
                if (previewState == 0) {

                    Alert alert =
                            new Alert("No Number!");
                    alert.setString("No number entered! Please try again.");
                    alert.setTimeout(3000);
                    display.setCurrent(alert);
                } else {
                    // An empty number while previewing switches back to the form instead of
                    // alerting.
                    previewState = 1;
                    display.setCurrent(form);
                }
            }

        } else if (command == previewCommand) {
            previewState = 1;
            display.setCurrent(textBox);
        }
        else if (command == returnCommand) {
            previewState = 0;
            display.setCurrent(form);
        }
    }
}
