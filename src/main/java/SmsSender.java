import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable 
{
    String address;
    String payload;

    public  SmsSender(String _address, String _payload, Display display) 
    {
        address = new String(_address);
        payload = _payload;
        (new Thread(this)).start();
    }

    public final void run() 
    {
        String address = this.address;
        MessageConnection mc = null;

        // Send the Text Message
        try 
        {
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
        }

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
