/*
 * Logs in as one of two members created for the test, then opens each listed activity with the
 * intent extras it needs, and finally switches MainActivity through its five bottom-navigation
 * tabs. Screens that show another member's data get the second member's id and names. Each
 * activity passes if it comes up with a content frame. Each tab passes if it shows its fragment
 * with a view and sets the matching title.
 */
package bravabex.nailed.them;

import android.app.Activity;
import android.support.v4.app.Fragment;

import org.junit.Test;

import pojoClasses.RegLoginPojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Every activity and fragment of the app can be created and its layout inflated. */
public class ScreensTest extends AppTest {

    @Test
    public void everyScreenOpens() throws Exception {
        RegLoginPojo.Record me = member("Screen Owner");
        RegLoginPojo.Record other = member("Screen Other");
        logIn(me);
        String id = other.getUId();
        // Each row pairs an activity class with the extras for its intent, written as name then
        // value; an empty array means no extras.
        Object[][] screens = {
                {Login.class, new String[]{}},
                {UserRegistration.class, new String[]{}},
                {ForgetPasswordOTP.class, new String[]{}},
                {ForgetEnterPassword.class, new String[]{"mobile", me.getMobileno()}},
                {ChangePassword.class, new String[]{}},
                {MainActivity.class, new String[]{"nav_id", ""}},
                {CreateNewPost.class, new String[]{}},
                {Notification.class, new String[]{}},
                {NotificationDetails.class, new String[]{"tmp_id", "1"}},
                {PostLikedUsers.class, new String[]{"tmp_id", "1"}},
                {PostCommentByUsers.class, new String[]{"tmp_id", "1"}},
                {OtherUserProfile.class, new String[]{"other_user_id", id, "nailedit_id", other.getNaileditId()}},
                {FollowingFollowers.class, new String[]{"other_user_id", id, "ffollower", "1"}},
                {FfollowerTimelineActivity.class, new String[]{"other_user_id", id}},
                {ZoomVideoActivity.class, new String[]{"VideoUrl", SERVER.url() + "post_files/none.mp4", "nailedit_id", "x"}},
                {PersonalChat.class, new String[]{"chat_user_id", id, "user_nailedit_id", other.getNaileditId(),
                        "fullname", other.getFullname(), "from", "2", "group_index", "0"}},
                {SelectUserForGroup.class, new String[]{"group_id", ""}},
                {CreateGroupProfile.class, new String[]{"members_user_id", id, "group_id", "", "group_name", "", "profile_image", ""}},
                {ScrollingGroupUpdate.class, new String[]{"group_id", "1", "group_name", "Group", "profile_image", ""}},
        };
        for (Object[] screen : screens) {
            // The cast is unchecked because the rows are typed Object; a first cell that is not a
            // Class fails here with ClassCastException.
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
            Activity activity = open(type, intent(type, (String[]) screen[1]));
            // The class name is the failure message, so a failed assertion names the screen that
            // did not come up.
            assertNotNull(type.getSimpleName(), activity.getWindow().getDecorView().findViewById(android.R.id.content));
        }

        MainActivity main = open(MainActivity.class, intent(MainActivity.class, "nav_id", ""));
        // These three arrays are parallel: index i gives the tab id, the fragment that tab must
        // show and the title it must set, so they must keep the same order and length.
        int[] tabs = {R.id.navigation_home, R.id.navigation_search, R.id.navigation_chat,
                R.id.navigation_notifications, R.id.navigation_profile};
        Class<?>[] fragments = {HomeFragment.class, SearchFragment.class, ChatFragment.class,
                NotificationsFragment.class, ProfileFragment.class};
        String[] titles = {"Home", "Search", "Chat", "Notifications", "Profile"};
        android.support.design.widget.BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);
        for (int i = 0; i < tabs.length; i++) {
            navigation.setSelectedItemId(tabs[i]);
            // Fragment commits are asynchronous, so without this the lookup below could still find
            // the previous tab's fragment.
            main.getSupportFragmentManager().executePendingTransactions();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_container);
            // isInstance is false for null, so the && stops before getView when no fragment is
            // shown.
            assertTrue(fragments[i].getSimpleName(), fragments[i].isInstance(shown) && shown.getView() != null);
            assertEquals(titles[i], main.getTitle().toString());
        }
    }
}
