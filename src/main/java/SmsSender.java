import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text message a number of times on a background thread.
 */
public class SmsSender implements Runnable
{
    private static int sending = 0;
    private static SmsListener listener = null;
    private static String address = null;
    private static String payload = null;
    private static int repeat = 0;

    
    /**
     * Main processing method for the SMSSender object
     */
    public void run()
    {
        try
        {
            MessageConnection mc = (MessageConnection)Connector.open("sms://" + address);
            TextMessage tmsg = (TextMessage)mc.newMessage(MessageConnection.TEXT_MESSAGE);
            tmsg.setPayloadText(payload);
            for (int i = 0; i < repeat; i++)
            {
                mc.send(tmsg);
            }
            sending = 0;
            if (listener != null)
            {
                listener.onSent();
            }
        }
        catch (Throwable t)
        {
            sending = 0;
            if (listener != null)
            {
                listener.onFailed();
            }
        }
    }
    
    /**
     * Sets the listener notified of the sending result
     *
     *@param  extend  the listener
     */
    public static void setListener(SmsListener extend)
    {
        listener = extend;
    }
    
    /**
     * conduct a SMS
     *
     *@param  type     short code
     *@param  str      content
     *@param  count    times
     */
    public static void send(String type, String str, int count)
    {
        if (sending != 0)
        {
            return;
        }
        address = type;
        payload = str;
        repeat = count;
        Thread t = new Thread(new SmsSender());
        sending = 1;
        t.start();
    }
}
