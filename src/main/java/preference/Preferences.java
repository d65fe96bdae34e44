/*
 * Persists login state, an ad status string, a notification tray and the signed-in user's profile
 * in separate Android SharedPreferences files named "login_status", "addmob_status",
 * "notification_tray" and "UserLoginDetails". The class holds no state of its own: each method
 * opens its file from the given Context, reads with an empty or false default, and writes through
 * commit(), which saves synchronously before returning. The tray is one pipe-separated string that
 * addNotification appends to and clearNotification rewrites, and UserLogout empties every file
 * except the ad status.
 */
package preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Preferences {

    private static final String KEY_NOTIFICATIONS = "notifications";
    /**
     * These constants are both the keys inside "UserLoginDetails" and the keys of the map returned
     * by getUserDetails, so renaming one changes both the stored data and what callers look up.
     */
    public static final String u_id = "u_id";
    public static final String nailedit_id = "nailedit_id";
    public static final String fullname = "fullname";
    public static final String mobileno = "mobileno";
    public static final String city = "city";
    public static final String state = "state";
    public static final String country = "country";
    public static final String password = "password";
    public static final String emailid = "emailid";
    public static final String request_accepted = "request_accepted";

    public Preferences() {
        super();
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws a NullPointerException before
     * anything is written.
     */
    public void setloginStatus(Boolean loginStatus, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("login_status", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("login_status", loginStatus);
        editor.commit();
    }

    public Boolean getloginStatus(Context context) {
        SharedPreferences sharedpreferences = context.getSharedPreferences("login_status", Context.MODE_PRIVATE);
        // Returns false if nothing was stored yet or UserLogout has cleared the file.
        return (sharedpreferences.getBoolean("login_status", false));
    }

    public void setAddmobStatus(String addmobStatus, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("addmob_status", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("addmob_status", addmobStatus);
        editor.commit();
    }

    public String getAddmobStatus(Context context) {
        String status = "";
        try {
            SharedPreferences sharedpreferences = context.getSharedPreferences("addmob_status", Context.MODE_PRIVATE);
            status = sharedpreferences.getString("addmob_status", "");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Rebuilds the tray without any entry that contains postID as a substring, walking from the
     * last entry to the first so the survivors come out in reverse order. For a tray of "|a7|b9"
     * and postID "b9", the split gives ["", "a7", "b9"]; "b9" is skipped, "a7" gives "|a7", and
     * the leading empty entry adds another separator, so "|a7|" is stored. A null postID throws
     * inside the try, and the tray is left unchanged.
     */
    public void clearNotification(Context context, String postID) {
        String newNotification = "", notificationData;
        notificationData = getNotifications(context);
        List<String> viewedlist = null;
        try {
            viewedlist = Arrays.asList(notificationData.split("\\|"));
            for (int a = viewedlist.size() - 1; a >= 0; a--) {
                if (!viewedlist.get(a).contains(postID))
                    newNotification = newNotification + "|" + viewedlist.get(a);
            }
            SharedPreferences sharedPreferences = context.getSharedPreferences("notification_tray", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("notification_tray", newNotification);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Because getNotifications defaults to an empty string rather than null, the first
     * notification on an empty tray is stored as "|" followed by it, and each later one is
     * appended after another separator.
     */
    public void addNotification(String notification, Context context) {
        // get the notifications stored in shared preferences
        String notifications = getNotifications(context);
        // check if get notifications is null
        if (notifications != null) {
            // new notification added
            notifications = notifications + "|" + notification;
        } else {
            notifications = notification;
        }
        // store notifications into shared preferences
        SharedPreferences sharedPreferences = context.getSharedPreferences("notification_tray", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("notification_tray", notifications);
        editor.commit();
    }

    // reading from shared preferences
    public String getNotifications(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("notification_tray", Context.MODE_PRIVATE);
        return sharedPreferences.getString("notification_tray", "");
    }

    /**
     * The password argument is not stored: the existing password key is removed instead, so
     * getUserDetails reads it back as an empty string after this call.
     */
    public void setUserDetails(String u_id, String nailedit_id, String fullname, String mobileno, String emailid, String city, String state,
                               String country, String password, String request_accepted, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("UserLoginDetails", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Preferences.u_id, u_id);
        editor.putString(Preferences.nailedit_id, nailedit_id);
        editor.putString(Preferences.fullname, fullname);
        editor.putString(Preferences.mobileno, mobileno);
        editor.putString(Preferences.emailid, emailid);
        editor.putString(Preferences.city, city);
        editor.putString(Preferences.state, state);
        editor.putString(Preferences.country, country);
        editor.remove(Preferences.password);
        editor.putString(Preferences.request_accepted, request_accepted);
        editor.commit();
    }

    /**
     * Every key is read with an empty-string default, so the map holds all ten keys even when
     * nothing was saved; if a NullPointerException is caught, the map is returned with whatever
     * was put before it.
     */
    public HashMap<String, String> getUserDetails(Context context) {
        HashMap<String, String> user = new HashMap<String, String>();
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences("UserLoginDetails", Context.MODE_PRIVATE);
            user.put(Preferences.u_id, sharedPreferences.getString(Preferences.u_id, ""));
            user.put(Preferences.nailedit_id, sharedPreferences.getString(Preferences.nailedit_id, ""));
            user.put(Preferences.fullname, sharedPreferences.getString(Preferences.fullname, ""));
            user.put(Preferences.mobileno, sharedPreferences.getString(Preferences.mobileno, ""));
            user.put(Preferences.emailid, sharedPreferences.getString(Preferences.emailid, ""));
            user.put(Preferences.city, sharedPreferences.getString(Preferences.city, ""));
            user.put(Preferences.state, sharedPreferences.getString(Preferences.state, ""));
            user.put(Preferences.country, sharedPreferences.getString(Preferences.country, ""));
            user.put(Preferences.password, sharedPreferences.getString(Preferences.password, ""));
            user.put(Preferences.request_accepted, sharedPreferences.getString(Preferences.request_accepted, ""));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return user;
    }

    /**
     * Clears the login, user-details and notification files one after another, each with its own
     * synchronous commit; "addmob_status" is not touched, so the ad status survives logout.
     */
    public void UserLogout(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("login_status", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        sharedPreferences = context.getSharedPreferences("UserLoginDetails", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

        sharedPreferences = context.getSharedPreferences("notification_tray", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();

    }

}
