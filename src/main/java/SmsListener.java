//told by SmsSender how a payment message went (called on the sender's thread)
public interface SmsListener
{
    void onSent();

    void onFailed();
}
