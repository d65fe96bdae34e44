/*
 * Receives Firebase Cloud Messaging pushes and handles only their data payload, which must parse
 * as JSON holding a nested "data" object. That object's numeric "firebase_flag" picks the handler:
 * 2 for user chat messages, 3 for admin messages, 1 for nothing, and any other value for a generic
 * handler. Each handler returns at once when "is_background" is true; otherwise it re-parses the
 * payload string into a ChatMessagePojo.Record. In the foreground it shows a text notification,
 * broadcasts the record locally under its own action and type tag, and plays a sound. Otherwise it
 * only shows a notification, using a big image when "image" is non-empty, and parse failures in
 * the handlers end in a log line plus a toast on the main thread.
 */
package bravabex.nailed.them;

import Firebase.NotificationUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

import pojoClasses.ChatMessagePojo;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Each shown notification replaces this with a new NotificationUtils, so the field holds only
     * the most recently used instance.
     */
    private NotificationUtils notificationUtils;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d("msg", "From: " + remoteMessage.getFrom());

        // A push carrying only a notification block skips this branch and is merely logged below;
        // nothing is displayed from it here.
        if (remoteMessage.getData().size() > 0) {
            Log.d("msg", "Message data payload: " + remoteMessage.getData());

            Log.e("data_msg=>",""+remoteMessage.getData());

            try {
                // The payload map's string form is parsed as JSON; if that fails, the message is
                // dropped with only a stack trace and no toast.
                JSONObject json = new JSONObject(remoteMessage.getData().toString());
                handleNow(json);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (remoteMessage.getNotification() != null) {
            Log.e("notify_msg=>",String.valueOf(remoteMessage.getNotification().getBody()));
            Log.d("msg", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    private void scheduleJob() {

    }

    /**
     * Reads title, flag and is_background from the nested "data" object, where any missing key
     * throws and drops the message. The whole nested object goes on as a string, so each handler
     * parses it again.
     */
    private void handleNow(JSONObject json)
    {
        try
        {
            JSONObject data = json.getJSONObject("data");
            String title = data.getString("title");
            String firebase_flag = data.getString("firebase_flag");
            // Boolean.valueOf is true only for "true" in any letter case, so values such as "1" or
            // "yes" count as not background and the handlers go ahead.
            Boolean isBackground = Boolean.valueOf(data.getString("is_background"));

            // For example, flag "2" goes to processUserMessage and "3" goes to messageByAdmin. "1"
            // breaks without doing anything, and "7" falls to otherMessage.
            switch (Integer.parseInt(firebase_flag))
            {
                case 1:
                    break;

                case 2:
                    processUserMessage(title,isBackground,""+data);
                    break;

                case 3:
                    messageByAdmin(title,isBackground,""+data);
                    break;

                default:
                    otherMessage(title,isBackground,""+data);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a record from the payload and sender fields without group, admin or nailedit values,
     * and broadcasts it on "OTHER_NOTIFICATION" with type "4". The notification opens MainActivity
     * with an empty nav_id.
     */
    private void otherMessage(String title, boolean isBackground, String data)
    {
        if (!isBackground)
        {
            try
            {
                JSONObject datObj = new JSONObject(data);

                // getString throws when a key is absent, so "image" and each sender key read below
                // must be present. An empty "image" is allowed and selects the plain notification
                // in the background path.
                String imageUrl = datObj.getString("image");

                JSONObject mObj = datObj.getJSONObject("sender");
                mObj.getString("nailedit_it");

                ChatMessagePojo.Record msgrecord = new ChatMessagePojo.Record();

                msgrecord.setChatMessage(datObj.getString("message"));
                msgrecord.setSenderId(mObj.getString("u_id"));
                // Pushed records always get an empty receiver id and read status "0", whatever the
                // payload says.
                msgrecord.setReceiverId("");
                msgrecord.setFileType(mObj.getString("file_type"));
                msgrecord.setMessageDatetime(datObj.getString("timestamp"));
                msgrecord.setReadStatus("0");
                msgrecord.setChatFile(mObj.getString("chat_file"));
                msgrecord.setMessageId(mObj.getString("message_id"));


                // app is in foreground, broadcast the push message
                if (!NotificationUtils.isAppIsInBackground(getApplicationContext()))
                {
                    // In the foreground the notification is shown as well as broadcast. Passing
                    // msgrecord through putExtra requires the record type to be Serializable or
                    // Parcelable.
                    Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                    resultIntent.putExtra("nav_id", "");
                    showNotificationMessage(getApplicationContext(),title, msgrecord.getChatMessage(), msgrecord.getMessageDatetime(), data, resultIntent);
                    Intent pushNotification = new Intent("OTHER_NOTIFICATION");
                    pushNotification.putExtra("type", "4");
                    pushNotification.putExtra("message", msgrecord);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                    new NotificationUtils().playNotificationSound();
                }
                else
                {
                    // The background path only posts a notification, with no local broadcast and
                    // no sound.
                    Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                    resultIntent.putExtra("nav_id", "");

                    if (TextUtils.isEmpty(imageUrl))
                    {
                        showNotificationMessage(getApplicationContext(), title, msgrecord.getChatMessage(),  msgrecord.getMessageDatetime(), data, resultIntent);
                    }
                    else
                    {
                        showNotificationMessageWithBigImage(getApplicationContext(), title, msgrecord.getChatMessage(), msgrecord.getMessageDatetime(), data, resultIntent, imageUrl);
                    }
                }
            }
            catch (JSONException e)
            {
                Log.e(TAG, "json parsing error: " + e.getMessage());
                showParseError(e);
            }
        }
    }

    /**
     * Same flow as otherMessage, but it also copies group_index, is_admin and nailedit_it from the
     * sender, so a payload missing any of them ends in the parse-error toast. Records are
     * broadcast on "ADMIN_NOTIFICATION" with type "3".
     */
    private void messageByAdmin(String title, boolean isBackground, String data)
    {
        if (!isBackground)
        {
            try
            {
                JSONObject datObj = new JSONObject(data);

                String imageUrl = datObj.getString("image");

                JSONObject mObj = datObj.getJSONObject("sender");
                mObj.getString("nailedit_it");

                ChatMessagePojo.Record msgrecord = new ChatMessagePojo.Record();

                msgrecord.setChatMessage(datObj.getString("message"));
                msgrecord.setSenderId(mObj.getString("u_id"));
                msgrecord.setReceiverId("");
                msgrecord.setFileType(mObj.getString("file_type"));
                msgrecord.setMessageDatetime(datObj.getString("timestamp"));
                msgrecord.setReadStatus("0");
                msgrecord.setChatFile(mObj.getString("chat_file"));
                msgrecord.setMessageId(mObj.getString("message_id"));
                msgrecord.setGroupIndex(mObj.getString("group_index"));

                msgrecord.setIsAdmin(mObj.getString("is_admin"));
                msgrecord.setNaileditId(mObj.getString("nailedit_it"));

                // app is in foreground, broadcast the push message
                if (!NotificationUtils.isAppIsInBackground(getApplicationContext()))
                {
                    Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                    resultIntent.putExtra("nav_id", "");
                    showNotificationMessage(getApplicationContext(), title, msgrecord.getChatMessage(),  msgrecord.getMessageDatetime(), data, resultIntent);
                    Intent pushNotification = new Intent("ADMIN_NOTIFICATION");
                    pushNotification.putExtra("type", "3");
                    pushNotification.putExtra("message", msgrecord);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                    new NotificationUtils().playNotificationSound();

                }
                else
                {
                    Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                    resultIntent.putExtra("nav_id", "");
                    if (TextUtils.isEmpty(imageUrl))
                    {
                        showNotificationMessage(getApplicationContext(), title, msgrecord.getChatMessage(),  msgrecord.getMessageDatetime(), data, resultIntent);
                    }
                    else
                    {
                        showNotificationMessageWithBigImage(getApplicationContext(), title, msgrecord.getChatMessage(),  msgrecord.getMessageDatetime(), data, resultIntent, imageUrl);
                    }
                }
            }
            catch (JSONException e)
            {
                Log.e(TAG, "json parsing error: " + e.getMessage());
                showParseError(e);
            }
        }
    }

    /**
     * The user chat variant also copies fullname and sets nav_id to "2" instead of an empty value.
     * It broadcasts on "pushNotification" with type "2", and its text notifications are prefixed
     * with the sender's nailedit_it value.
     */
    private void processUserMessage(String title, boolean isBackground, String data)
    {
        if (!isBackground)
        {
            try
            {
                JSONObject datObj = new JSONObject(data);

                String imageUrl = datObj.getString("image");

                JSONObject mObj = datObj.getJSONObject("sender");
                String u_id = mObj.getString("nailedit_it");

                ChatMessagePojo.Record msgrecord = new ChatMessagePojo.Record();

                msgrecord.setChatMessage(datObj.getString("message"));
                msgrecord.setSenderId(mObj.getString("u_id"));
                msgrecord.setReceiverId("");
                msgrecord.setFileType(mObj.getString("file_type"));
                msgrecord.setMessageDatetime(datObj.getString("timestamp"));
                msgrecord.setReadStatus("0");
                msgrecord.setChatFile(mObj.getString("chat_file"));
                msgrecord.setMessageId(mObj.getString("message_id"));
                msgrecord.setGroupIndex(mObj.getString("group_index"));
                msgrecord.setFullname(mObj.getString("fullname"));

                msgrecord.setIsAdmin(mObj.getString("is_admin"));
                msgrecord.setNaileditId(mObj.getString("nailedit_it"));

                // app is in foreground, broadcast the push message
                if (!NotificationUtils.isAppIsInBackground(getApplicationContext()))
                {
                    Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                    resultIntent.putExtra("nav_id", "2");
                    // For a nailedit_it of "abc" and a message of "hello", the notification text
                    // becomes "abc : hello".
                    showNotificationMessage(getApplicationContext(), title, u_id+" : "+msgrecord.getChatMessage(), msgrecord.getMessageDatetime(), data, resultIntent);
                    Intent pushNotification = new Intent("pushNotification");
                    pushNotification.putExtra("type", "2");
                    pushNotification.putExtra("message", msgrecord);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);
                    new NotificationUtils().playNotificationSound();
                }
                else
                {
                    Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                    resultIntent.putExtra("nav_id", "2");
                    if (TextUtils.isEmpty(imageUrl))
                    {
                        showNotificationMessage(getApplicationContext(), title, u_id+" : "+msgrecord.getChatMessage(), msgrecord.getMessageDatetime(), data, resultIntent);
                    }
                    else
                    {
                        showNotificationMessageWithBigImage(getApplicationContext(), title, msgrecord.getChatMessage(),  msgrecord.getMessageDatetime(), data, resultIntent, imageUrl);
                    }
                }
            }
            catch (JSONException e)
            {
                Log.e(TAG, "json parsing error: " + e.getMessage());
                showParseError(e);
            }
        }
    }

    // Showing notification with text only
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, String data, Intent intent)
    {
        notificationUtils = new NotificationUtils(context);
        // These flags apply when the notification launches the intent: NEW_TASK allows starting an
        // activity from a non-activity context such as this service, and CLEAR_TASK clears the
        // app's existing task so MainActivity starts fresh.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, data, intent);
    }

    // Showing notification with text and image
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, String data, Intent intent, String imageUrl)
    {
        notificationUtils = new NotificationUtils(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationUtils.showNotificationMessage(title, message, timeStamp, data, intent, imageUrl);
    }

    /** Messages are handled on a worker thread with no looper, so the toast is shown from the main one. */
    private void showParseError(final JSONException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Json parse error: " + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }
}
