/*
 * Sends one SMS text on a background thread that the constructor starts at once. run opens a
 * MessageConnection on the address, sends the payload to it, shows an alert if any step fails and
 * closes the connection afterwards.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable 
{
    String address;
    String payload;
    Display display;

    public  SmsSender(String _address, String _payload, Display display) 
    {
        address = new String(_address);
        payload = _payload;
        this.display = display;
        (new Thread(this)).start();
    }

    public final void run() 
    {
        String address = this.address;
        MessageConnection mc = null;

        // Send the Text Message
        try 
        {
            // The same address string serves both as the connection URL and as the message
            // destination.
            mc = (MessageConnection)Connector.open(address);

            TextMessage tm = (TextMessage)mc.newMessage(MessageConnection.TEXT_MESSAGE);
            tm.setAddress(address);
            tm.setPayloadText(payload);

            mc.send(tm);

        } 
        catch(Throwable t)
        {
            System.out.println("Send caught: ");
            t.printStackTrace();
            Alert alert = new Alert("Message not sent", t.getMessage(), null, AlertType.ERROR);
            alert.setTimeout(5000);
            display.setCurrent(alert);
        }

        // The connection is closed whether or not the send succeeded; mc stays null only if open
        // failed.
        if (null != mc) 
        {
            try 
            {
                mc.close();

            } catch(IOException ioe) 
            {
                System.out.println("Closing connection caught: ");
                ioe.printStackTrace();
            }
        }
    }
}
