package bravabex.nailed.them;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import Interface.SmsListener;

/**
 * Receives SMS_RECEIVED and hands the text of each message to the bound listener (the OTP check
 * of UserRegistration).
 */
public class Smsreceiver extends BroadcastReceiver {

    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || mListener == null) {
            return;
        }
        for (SmsMessage smsMessage : messages) {
            String messageBody = smsMessage.getMessageBody();
            mListener.messageReceived(messageBody);
        }
    }

    public static void bindListener(SmsListener listener) {
        mListener = listener;
    }
}
