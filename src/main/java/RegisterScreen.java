/*
 * Collects username, email, a password typed twice and a public-read choice, then posts them as
 * form data to a server script. The post is handed to HttpPostScreen with this screen as its
 * ResponseListener. On a reply starting with SUCCESS, onResponse stores the credentials in the
 * settings and marks the user as registered. After that, the next show call pops this screen off
 * the stack instead of redisplaying the form.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

// RegisterScreen displays a multi line user registration form on the LCD screen
// It posts the form to the server side script to register the new user.
public final  class RegisterScreen implements CommandListener, ScreenHandler, ResponseListener 
  {
    private Form form;
    private TextField usernameField;

    private TextField passwordField;
    private TextField repeatPasswordField;
    private TextField emailField;
    private ChoiceGroup publicChoice;

    private Command submitCommand = new Command(Localizer.translate("Submit"), Command.OK, 1);
    private Command exitCommand = new Command(Localizer.translate("Exit"), Command.EXIT, 1);
    private Command backCommand = new Command(Localizer.translate("Back"), Command.CANCEL, 1);
    private Display display;
    /**
     * Becomes true only in onResponse on a SUCCESS reply, and then makes show leave this screen.
     */
    private boolean registered=false;

    /**
     * The order matters: index 0 is No and index 1 is Yes, and the selected index is posted as the
     * public value.
     */
    private String[] choices = {Localizer.translate("No"),Localizer.translate("Yes")};

    public RegisterScreen(Display display) 
    {     
        this.display = display;

        form = new Form(Localizer.translate("Register"));
        emailField = new TextField(Localizer.translate("Email"), "", 40, TextField.EMAILADDR);
        usernameField = new TextField(Localizer.translate("Username"), "", 40, TextField.ANY);
        passwordField = new TextField(Localizer.translate("Password"), "", 40, TextField.ANY);
        repeatPasswordField = new TextField(Localizer.translate("Password(repeat)"), "", 40, TextField.ANY);
        publicChoice = new ChoiceGroup(Localizer.translate("Allow Others To Read?"),ChoiceGroup.EXCLUSIVE,choices,null);
        form.addCommand(submitCommand);
        form.addCommand(exitCommand); 
        form.addCommand(backCommand);
        // Fields are appended in this order, so the username appears above the email even though
        // the email field is built first.
        form.append(usernameField);
        form.append(emailField);
        form.append(passwordField);
        form.append(repeatPasswordField);
        form.append(publicChoice);
        form.setCommandListener(this);
        
        display.setCurrent(form);
        MobileDiary.screens.addElement(this);
    }
   
    // shows the form again, or leaves this screen once registration succeeded
    public void show()
    {
       // A failed or non-SUCCESS reply leaves registered false, so the form comes back with its
       // fields intact for another try.
       if(!registered){
            display.setCurrent(form); 
        }else{
            MobileDiary.removeLastScreen(); // remove this screen
        }
    }

    public void commandAction(Command c, Displayable s) 
    {
        if (c == backCommand) {
          // go back 
          MobileDiary.removeLastScreen();
        }else if(c == exitCommand){
          MobileDiary.exitApp();
        }else if(c == submitCommand){
        // send the registration data to the server
            if(usernameField.getString().length() == 0){
              Alert dialog = new Alert("Please enter username");
              dialog.setTimeout(3000);
              display.setCurrent(dialog);
              return;
            }else if(emailField.getString().length() == 0){
              Alert dialog = new Alert("Please enter user email");
              dialog.setTimeout(3000);
              display.setCurrent(dialog);
              return;
            }

            // The password must be non-empty and match the repeat field exactly, including case.
            if(passwordField.getString().length() == 0 || !passwordField.getString().equals(repeatPasswordField.getString())){
              Alert dialog = new Alert("Please make sure both passwords are entered and are the same!");
              dialog.setTimeout(3000);
              display.setCurrent(dialog);
              return;
            }
            
            // With Yes selected, publicPref is 1, so the body carries public=1.
            int publicPref = publicChoice.getSelectedIndex();
            String url = new String("http://diary-host.example/diary/process_mobile.php");
            // Values are URL-encoded because they go straight into an
            // application/x-www-form-urlencoded style body, where an '&' in a name would otherwise
            // split the field.
            String user = DiaryUtil.encodeUrl(usernameField.getString());
            String email = DiaryUtil.encodeUrl(emailField.getString());
            String password = DiaryUtil.encodeUrl(passwordField.getString());
            
            // The subjoin=1 parameter is sent alongside the user fields, and the body ends with
            // CRLF.
            String content = new String("subjoin=1&email="+email+"&pass="+password+"&user="+user+"&public="+publicPref+"\r\n");
            new HttpPostScreen(display, url, content, this);
            
        }
    }

    // on a reply starting with SUCCESS the user settings are saved locally
    public void onResponse(String reply){
        // The check is a prefix test, so a reply such as SUCCESS followed by more text also
        // counts.
        if(reply.startsWith("SUCCESS")){
            // The stored values come from the form fields as they are at reply time, unencoded.
            MobileDiary.setSetting("user",usernameField.getString());
            MobileDiary.setSetting("pass",passwordField.getString());
            MobileDiary.setSetting("email",emailField.getString());
            MobileDiary.saveSettings();
            System.out.println("User successfully registered!!!");
          registered = true;
        }
    }
  
}
