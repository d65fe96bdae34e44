package Interface;

/**
 * Receives the text of each incoming SMS from Smsreceiver.
 */
public interface SmsListener {
    void messageReceived(String messageText);
}
