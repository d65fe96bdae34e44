/*
 * Robolectric tests drive the people screens of the app against a test server: search, another
 * member's profile, one's own profile and picture, the follower and following lists, and one
 * member's posts. Each test first creates members, posts and follows through api(), then logs one
 * member in and opens activities with intents. waitFor polls until asynchronous answers arrive,
 * and the tests check both the views and the server's own record, read back through api().
 * SERVER.failing(names) makes the named requests answer HTTP 500. The helpers at the end lay
 * RecyclerViews out at a fixed size so rows exist, find rows by their text, and build or compare
 * solid-colour JPEGs.
 */
package bravabex.nailed.them;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import pojoClasses.OtherUserProfPojo;
import pojoClasses.RegLoginPojo;
import pojoClasses.SearchUsersPojo;
import pojoClasses.TimelinePostPojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Find people, another member's profile, one's own profile, followers/following, a member's posts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeopleJobsTest extends AppTest {

    // ---- find people ----

    @Test
    public void findPeopleFilterFollowUnfollowAndOpenProfile() throws Exception {
        // The target is found later by its NailedIt id, so the display name only has to match on
        // the profile screen.
        RegLoginPojo.Record me = member("Seeker");
        RegLoginPojo.Record target = member("Findable Person");
        logIn(me);
        MainActivity main = open(MainActivity.class, intent(MainActivity.class, "nav_id", ""));
        SearchFragment search = (SearchFragment) tab(main, R.id.navigation_search);
        RecyclerView list = search.getView().findViewById(R.id.rv_search_users);
        waitFor(() -> list.getAdapter() != null);
        // Pages through the search until a row carries the target's id. Each pass asserts that the
        // list grew, so a target that never appears fails the test instead of looping forever.
        while (position(list, R.id.tv_search_userid, target.getNaileditId()) < 0) {
            int shown = list.getAdapter().getItemCount();
            toEnd(search, list);
            assertTrue("next page", list.getAdapter().getItemCount() > shown);
        }
        View row = row(list, position(list, R.id.tv_search_userid, target.getNaileditId()));
        // The row's tv_search_username view is expected to hold the place string, not the member's
        // name.
        assertEquals("Lucknow Uttar Pradesh India", text(row, R.id.tv_search_username));

        SearchView box = searchBox(search);
        // Querying by the exact id must narrow the list to a single row, which then sits at
        // position 0.
        box.setQuery(target.getNaileditId(), false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row = row(list, 0);
        TextView follow = row.findViewById(R.id.tv_searchuser_follo);
        assertEquals("Follow", follow.getText().toString());

        // The label changes at once on the tap; the waitFor below polls the server until the
        // follow is stored as "1".
        click(follow);
        assertEquals("Following", follow.getText().toString());
        waitFor(() -> profile(me, target).getSelfFollowingStatus().equals("1"));

        // Tapping a followed row asks for confirmation, and the message has to end with the
        // target's @id.
        click(follow);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString()
                .endsWith(" @" + target.getNaileditId()));
        // The negative button must leave the follow in place, so the label still reads Following.
        click(((android.support.v7.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("Following", follow.getText().toString());
        click(follow);
        click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Follow", follow.getText().toString());
        waitFor(() -> profile(me, target).getSelfFollowingStatus().equals("0"));

        // Clearing the query must restore more than one row before the id is entered again and the
        // single row is rebuilt.
        box.setQuery("", false);
        waitFor(() -> list.getAdapter().getItemCount() > 1);
        box.setQuery(target.getNaileditId(), false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        // Tapping the name area starts OtherUserProfile with the target's uid under other_user_id;
        // that intent is then opened for real.
        click(row(list, 0).findViewById(R.id.ll_other_user_name));
        Intent opened = started(main);
        assertEquals(OtherUserProfile.class.getName(), opened.getComponent().getClassName());
        assertEquals(target.getUId(), opened.getStringExtra("other_user_id"));
        OtherUserProfile profile = open(OtherUserProfile.class, opened);
        waitFor(() -> text(profile, R.id.tv_other_nailedit_name).equals("Findable Person"));
        assertEquals(target.getNaileditId(), text(profile, R.id.tv_other_nailedit_id));
    }

    /** The search's requests answered with HTTP 500: the loaders go, nothing crashes; a row rebound keeps its button readable. */
    @Test
    public void searchServerErrors() throws Exception {
        RegLoginPojo.Record me = member("Erring Seeker");
        // Creates members until the server lists at least 21 for this viewer, so the first 20-row
        // page is not the last one and scrolling to the end must ask for a second page.
        while (allSearchIds(me).size() < 21) {
            member("Paged Member");
        }
        logIn(me);
        // With get_search_users failing from the start, the progress dialog has to close and the
        // list never gets an adapter.
        SERVER.failing("get_search_users");
        MainActivity main = open(MainActivity.class, intent(MainActivity.class, "nav_id", ""));
        RecyclerView none = tab(main, R.id.navigation_search).getView().findViewById(R.id.rv_search_users);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(none.getAdapter());

        // Called with no names before the reopen, and the test then expects the first page to
        // load.
        SERVER.failing();
        SearchFragment search = (SearchFragment) tab(open(MainActivity.class, intent(MainActivity.class, "nav_id", "")), R.id.navigation_search);
        RecyclerView list = search.getView().findViewById(R.id.rv_search_users);
        waitFor(() -> list.getAdapter() != null);
        // Only after the first page is shown do paging and follow start failing.
        SERVER.failing("get_search_users", "group_follow_unfollow");
        toEnd(search, list);
        // The failed second page leaves the 20 rows already shown.
        assertEquals(20, list.getAdapter().getItemCount());

        // A follow tap whose request fails must show the "Error" toast.
        click(row(list, 0).findViewById(R.id.tv_searchuser_follo));
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        // One holder is bound first to row 1 and then to row 0, so row 0's binding has to
        // overwrite whatever row 1 set on the same views. The button must then read Following in
        // grey #565758.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, 1);
        list.getAdapter().bindViewHolder(holder, 0);
        TextView button = holder.itemView.findViewById(R.id.tv_searchuser_follo);
        assertEquals("Following", button.getText().toString());
        assertEquals(Color.parseColor("#565758"), button.getCurrentTextColor());
    }

    /** Profiles, follow and the followers list with their requests answered by HTTP 500: the error toast, no crash. */
    @Test
    public void profilesAndFollowersServerErrors() throws Exception {
        RegLoginPojo.Record me = member("Erring Viewer");
        RegLoginPojo.Record other = member("Erring Other");
        logIn(me);
        // All four profile and follower requests fail together, so each screen below meets a 500
        // on its first request.
        SERVER.failing("other_user_profile", "group_follow_unfollow", "get_ffollower_users", "self_user_profile");
        OtherUserProfile profile = open(OtherUserProfile.class,
                intent(OtherUserProfile.class, "other_user_id", other.getUId(), "nailedit_id", other.getNaileditId()));
        // A failed profile load shows the li_login_fail string as a toast.
        waitFor(() -> profile.getString(R.string.li_login_fail).equals(ShadowToast.getTextOfLatestToast()));
        click(profile.findViewById(R.id.btn_other_user_follow));
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));

        // The reset keeps the next waitFor from matching the "Error" toast left by the follow tap.
        ShadowToast.reset();
        open(FollowingFollowers.class, intent(FollowingFollowers.class, "other_user_id", other.getUId(), "ffollower", "1"));
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));

        MainActivity main = open(MainActivity.class, intent(MainActivity.class, "nav_id", ""));
        // The own-profile tab with self_user_profile failing only has to let its progress dialog
        // close.
        tab(main, R.id.navigation_profile);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- another member's profile ----

    @Test
    public void otherProfileShowsCountsFollowsAndLinks() throws Exception {
        RegLoginPojo.Record me = member("Visitor");
        RegLoginPojo.Record other = member("Visited One");
        RegLoginPojo.Record fan = member("Visited Fan");
        // Sets up two posts and one follow each way with the fan, so the profile should show 2
        // posts, 1 follower and 1 following.
        api().uploadTextPost(other.getUId(), "hello", "News", "0").execute();
        api().uploadTextPost(other.getUId(), "again", "News", "0").execute();
        follow(fan, other, "1");
        follow(other, fan, "1");
        // The upload uses the IMG_<uid>_PROFILE.jpg name that picture() builds its URL from.
        String name = "IMG_" + other.getUId() + "_PROFILE.jpg";
        api().uploadFile(MultipartBody.Part.createFormData("file", name, RequestBody.create(MediaType.parse("image/jpeg"),
                jpeg(20, 20, Color.RED))), RequestBody.create(MediaType.parse("text/plain"), name)).execute();
        logIn(me);

        OtherUserProfile profile = openProfile(other);
        ImageView picture = profile.findViewById(R.id.img_login_user_profile);
        // The picture loads asynchronously; waitShown runs the clock until the view holds a square
        // red bitmap.
        waitShown(Color.RED, picture);
        assertEquals("Rahimabad Malihabad", text(profile, R.id.tv_other_nailedit_village));
        assertEquals("Lucknow Uttar Pradesh India", text(profile, R.id.tv_other_nailedit_city));
        assertEquals("2", text(profile, R.id.tv_other_user_post));
        assertEquals("1", text(profile, R.id.tv_other_user_follower));
        assertEquals("1", text(profile, R.id.tv_other_user_following));
        TextView button = profile.findViewById(R.id.btn_other_user_follow);
        assertEquals("Follow", button.getText().toString());

        click(button);
        assertEquals("Following", button.getText().toString());
        waitFor(() -> profile(me, other).getSelfFollowingStatus().equals("1"));
        // Opening the profile again reads a fresh count from the server: the fan plus this viewer
        // make 2.
        assertEquals("2", text(openProfile(other), R.id.tv_other_user_follower));

        click(button);
        click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("Follow", button.getText().toString());
        waitFor(() -> profile(me, other).getSelfFollowingStatus().equals("0"));

        // The links pair with the expected ffollower extras: followers "1", following "0", and
        // posts null, because the posts link starts FfollowerTimelineActivity without that extra.
        int[] links = {R.id.ll_other_user_follower, R.id.ll_other_user_following, R.id.ll_other_user_posts};
        String[] lists = {"1", "0", null};
        for (int i = 0; i < links.length; i++) {
            click(profile.findViewById(links[i]));
            // Each tap is read as the next activity the profile started, in the order of the
            // links.
            Intent next = started(profile);
            assertEquals(other.getUId(), next.getStringExtra("other_user_id"));
            assertEquals(lists[i] == null ? FfollowerTimelineActivity.class.getName() : FollowingFollowers.class.getName(),
                    next.getComponent().getClassName());
            assertEquals(lists[i], next.getStringExtra("ffollower"));
        }
    }

    // ---- own profile and picture ----

    @Test
    @Config(shadows = MediaBitmap.class)
    public void ownProfileShowsDetailsAndTakesNewPicture() throws Exception {
        // Media is set up before any picture flow, so that Media.add can later hand out the Uri
        // given to the gallery result.
        Media.install();
        RegLoginPojo.Record me = member("Picture Owner");
        RegLoginPojo.Record fan = member("Picture Fan");
        api().uploadTextPost(me.getUId(), "mine", "News", "0").execute();
        follow(fan, me, "1");
        logIn(me);
        MainActivity main = open(MainActivity.class, intent(MainActivity.class, "nav_id", ""));
        View profile = tab(main, R.id.navigation_profile).getView();
        waitFor(() -> text(profile, R.id.tv_selfuser_fullname).equals("Picture Owner"));
        assertEquals("1", text(profile, R.id.tv_self_user_post));
        assertEquals("1", text(profile, R.id.tv_self_user_follower));
        assertEquals("0", text(profile, R.id.tv_self_user_following));
        assertEquals(me.getNaileditId(), text(profile, R.id.tv_selfuser_nailedit_id));
        assertEquals(me.getMobileno(), text(profile, R.id.tv_selfuser_mobile));
        // Unlike the city line on another member's profile, the own address is joined with commas.
        assertEquals("Lucknow, Uttar Pradesh, India", text(profile, R.id.tv_selfuser_address));

        // camera: the picture comes back in the file named by EXTRA_OUTPUT
        click(profile.findViewById(R.id.img_profile_change));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_camera));
        // The camera intent is captured, not run. The test writes a 40x30 blue JPEG to the
        // EXTRA_OUTPUT Uri itself and returns RESULT_OK with null data, because the picture is in
        // that file.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            out.write(jpeg(40, 30, Color.BLUE));
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        cropAndConfirm();
        waitFor(() -> "Profile picture updated".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_smooth_check).getVisibility());
        // The stored upload must be square and blue, so the 40x30 capture went through the crop
        // before upload.
        assertPicture(Color.BLUE, BitmapFactory.decodeStream(new URL(picture(me)).openStream()));
        assertPicture(Color.BLUE, ((BitmapDrawable) ((ImageView) profile.findViewById(R.id.img_login_user_profile)).getDrawable()).getBitmap());

        // zoom dialog: shows the picture and changes it from the gallery
        click(profile.findViewById(R.id.img_login_user_profile));
        // Tapping the picture opens a zoom dialog titled "Profile" that shows the current blue
        // picture.
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertEquals("Profile", ((TextView) zoom.findViewById(R.id.txt_pname_id)).getText().toString());
        assertPicture(Color.BLUE, ((BitmapDrawable) ((ImageView) zoom.findViewById(R.id.ppimage_id)).getDrawable()).getBitmap());
        click(zoom.findViewById(R.id.img_change_id));
        // Change in the zoom dialog reaches the same chooser, where the gallery button must use
        // ACTION_PICK.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery));
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The picked 50x80 red JPEG is written to the app's cache directory and handed back as the
        // result's data Uri from Media.add. The MediaBitmap shadow decodes it from there.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write(jpeg(50, 80, Color.RED));
        }
        // Both picture flows end with the same toast, so the earlier one is cleared before waiting
        // again.
        ShadowToast.reset();
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Media.add(picked)));
        cropAndConfirm();
        waitFor(() -> "Profile picture updated".equals(ShadowToast.getTextOfLatestToast()));
        // A successful update from the zoom dialog also closes that dialog.
        assertFalse(zoom.isShowing());
        assertPicture(Color.RED, BitmapFactory.decodeStream(new URL(picture(me)).openStream()));
        // Switching to home and back rebuilds the profile tab, which must load the new red picture
        // from the server.
        tab(main, R.id.navigation_home);
        ImageView shown = tab(main, R.id.navigation_profile).getView().findViewById(R.id.img_login_user_profile);
        waitShown(Color.RED, shown);

    }

    // ---- followers / following ----

    @Test
    public void followersAndFollowingListsWithFilter() throws Exception {
        RegLoginPojo.Record me = member("List Viewer");
        RegLoginPojo.Record star = member("List Star");
        RegLoginPojo.Record fan1 = member("List Fan");
        RegLoginPojo.Record fan2 = member("List Admirer");
        RegLoginPojo.Record idol = member("List Idol");
        // The star has two followers and follows one member. The viewer follows nobody and has no
        // followers, which the last part of the test relies on.
        follow(fan1, star, "1");
        follow(fan2, star, "1");
        follow(star, idol, "1");
        logIn(me);

        FollowingFollowers followers = open(FollowingFollowers.class,
                intent(FollowingFollowers.class, "other_user_id", star.getUId(), "ffollower", "1"));
        // The title follows the ffollower extra: "1" gives Followers and "0" gives Following.
        assertEquals("Followers", followers.getTitle().toString());
        RecyclerView list = followers.findViewById(R.id.rv_ffollowers);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(position(list, R.id.tv_ffollower_nailedit_it, fan1.getNaileditId()) >= 0);
        assertTrue(position(list, R.id.tv_ffollower_nailedit_it, fan2.getNaileditId()) >= 0);
        assertEquals("Lucknow, Uttar Pradesh, India", text(row(list, 0), R.id.tv_ffollower_address));

        // The options menu is built by hand on a MenuBuilder and passed to onCreateOptionsMenu to
        // reach the filter's SearchView.
        MenuBuilder menu = new MenuBuilder(followers);
        followers.onCreateOptionsMenu(menu);
        SearchView box = (SearchView) menu.findItem(R.id.ffollower_user_search).getActionView();
        box.setQuery(fan2.getNaileditId(), false);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(fan2.getNaileditId(), text(row(list, 0), R.id.tv_ffollower_nailedit_it));
        // An empty query must bring back both followers.
        box.setQuery("", false);
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        FollowingFollowers following = open(FollowingFollowers.class,
                intent(FollowingFollowers.class, "other_user_id", star.getUId(), "ffollower", "0"));
        assertEquals("Following", following.getTitle().toString());
        RecyclerView list0 = following.findViewById(R.id.rv_ffollowers);
        waitFor(() -> list0.getAdapter() != null);
        assertEquals(1, list0.getAdapter().getItemCount());
        assertEquals(idol.getNaileditId(), text(row(list0, 0), R.id.tv_ffollower_nailedit_it));

        // nobody follows me: the server's "2" shows a toast and no list
        FollowingFollowers none = open(FollowingFollowers.class,
                intent(FollowingFollowers.class, "other_user_id", me.getUId(), "ffollower", "1"));
        // For a member with no followers the server's answer ends in this toast, and the list is
        // left without an adapter.
        waitFor(() -> "Unable to found users".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(((RecyclerView) none.findViewById(R.id.rv_ffollowers)).getAdapter());
    }

    // ---- a member's posts ----

    @Test
    public void memberPostsWithRowActions() throws Exception {
        RegLoginPojo.Record me = member("Post Reader");
        RegLoginPojo.Record author = member("Post Author");
        RegLoginPojo.Record stranger = member("Post Stranger");
        // The author's two posts are uploaded around a stranger's post. The list must hold only
        // the author's two, newest first.
        api().uploadTextPost(author.getUId(), "first words", "News", "0").execute();
        api().uploadTextPost(stranger.getUId(), "not theirs", "News", "0").execute();
        api().uploadTextPost(author.getUId(), "second words", "Sports", "0").execute();
        logIn(me);

        FfollowerTimelineActivity posts = open(FfollowerTimelineActivity.class,
                intent(FfollowerTimelineActivity.class, "other_user_id", author.getUId()));
        RecyclerView list = posts.findViewById(R.id.rv_ff_timeline_post);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        View newest = row(list, 0);
        assertEquals("second words", text(newest, R.id.tv_timeline_data));
        // The tag is shown with the "To :- " prefix.
        assertEquals("To :- Sports", text(newest, R.id.tv_timeline_tagname));
        assertEquals(author.getNaileditId(), text(newest, R.id.tv_timeline_username));
        assertEquals("first words", text(row(list, 1), R.id.tv_timeline_data));

        // The like label changes at once. The server's copy of the newest post, index 0 from
        // authorPosts, must then report this viewer's like as "1".
        click(newest.findViewById(R.id.ll_post_like_count));
        assertEquals("Liked", text(newest, R.id.tv_show_like_unlike));
        waitFor(() -> authorPosts(me, author).get(0).getLoginuserLikeStatus().equals("1"));

        click(newest.findViewById(R.id.ll_post_comment_count));
        Intent comments = started(posts);
        assertEquals(PostCommentByUsers.class.getName(), comments.getComponent().getClassName());
        // The comments screen receives the server's tmp_id of the newest post.
        assertEquals(authorPosts(me, author).get(0).getTmpId(), comments.getStringExtra("tmp_id"));
        click(newest.findViewById(R.id.tv_timeline_username));
        Intent next = started(posts);
        assertEquals(OtherUserProfile.class.getName(), next.getComponent().getClassName());
        assertEquals(author.getUId(), next.getStringExtra("other_user_id"));

        // a member without posts: "No data found"
        open(FfollowerTimelineActivity.class, intent(FfollowerTimelineActivity.class, "other_user_id", me.getUId()));
        // A member with no posts gets the "No data found" toast.
        waitFor(() -> "No data found".equals(ShadowToast.getTextOfLatestToast()));
        // the server failing: the progress dialog closes and the screen stays without a list
        SERVER.failing("ffollower_timelinepost");
        FfollowerTimelineActivity failed = open(FfollowerTimelineActivity.class,
                intent(FfollowerTimelineActivity.class, "other_user_id", author.getUId()));
        // With ffollower_timelinepost failing, the progress dialog must close and the list stays
        // without an adapter.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(((RecyclerView) failed.findViewById(R.id.rv_ff_timeline_post)).getAdapter());
    }

    // ---- rules ----

    /** Follows in both directions move both members' counts; Message only for a mutual follow. */
    @Test
    public void followStateCountsAndMessageButtonBothWays() throws Exception {
        RegLoginPojo.Record a = member("Mutual Ann");
        RegLoginPojo.Record b = member("Mutual Ben");

        logIn(a);
        OtherUserProfile ofB = openProfile(b);
        // With no follow either way, Message is hidden.
        assertEquals(View.GONE, ofB.findViewById(R.id.btn_other_user_message).getVisibility());
        click(ofB.findViewById(R.id.btn_other_user_follow));
        waitFor(() -> profile(a, b).getSelfFollowingStatus().equals("1"));
        // a follows b only: b has a follower, a follows one, no Message either way
        ofB = openProfile(b);
        assertEquals("1", text(ofB, R.id.tv_other_user_follower));
        assertEquals("0", text(ofB, R.id.tv_other_user_following));
        assertEquals("Following", text(ofB, R.id.btn_other_user_follow));
        assertEquals(View.GONE, ofB.findViewById(R.id.btn_other_user_message).getVisibility());

        // logIn switches the acting member, so what follows is b's view of a.
        logIn(b);
        OtherUserProfile ofA = openProfile(a);
        // From b's side a has no followers, follows one member, and b is not yet following a.
        assertEquals("0", text(ofA, R.id.tv_other_user_follower));
        assertEquals("1", text(ofA, R.id.tv_other_user_following));
        assertEquals("Follow", text(ofA, R.id.btn_other_user_follow));
        assertEquals(View.GONE, ofA.findViewById(R.id.btn_other_user_message).getVisibility());
        click(ofA.findViewById(R.id.btn_other_user_follow));
        waitFor(() -> profile(b, a).getSelfFollowingStatus().equals("1"));
        ofA = openProfile(a);
        assertEquals("1", text(ofA, R.id.tv_other_user_follower));
        // Once b follows back, the follow is mutual and Message appears.
        assertEquals(View.VISIBLE, ofA.findViewById(R.id.btn_other_user_message).getVisibility());

        // both follow: Message opens the chat with the extras PersonalChat reads
        logIn(a);
        ofB = openProfile(b);
        assertEquals("1", text(ofB, R.id.tv_other_user_following));
        View message = ofB.findViewById(R.id.btn_other_user_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        click(message);
        // The chat intent carries b's uid, NailedIt id and full name under the extra keys
        // PersonalChat reads. PersonalChat must show them as title and "@id" subtitle.
        Intent chat = started(ofB);
        assertEquals(PersonalChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(b.getUId(), chat.getStringExtra("chat_user_id"));
        assertEquals(b.getNaileditId(), chat.getStringExtra("user_nailedit_id"));
        assertEquals("Mutual Ben", chat.getStringExtra("fullname"));
        PersonalChat personal = open(PersonalChat.class, chat);
        assertEquals("Mutual Ben", personal.getSupportActionBar().getTitle().toString());
        assertEquals("@" + b.getNaileditId(), personal.getSupportActionBar().getSubtitle().toString());

        // own profile counts for a: one follower, one followed
        MainActivity main = open(MainActivity.class, intent(MainActivity.class, "nav_id", ""));
        // The own tab now counts one follower and one followed for a, matching the mutual follow.
        View own = tab(main, R.id.navigation_profile).getView();
        waitFor(() -> text(own, R.id.tv_selfuser_fullname).equals("Mutual Ann"));
        assertEquals("1", text(own, R.id.tv_self_user_follower));
        assertEquals("1", text(own, R.id.tv_self_user_following));

        // b unfollows a again: one-way, Message hidden for a
        follow(b, a, "0");
        assertEquals(View.GONE, openProfile(b).findViewById(R.id.btn_other_user_message).getVisibility());
    }

    /** The search list pages by OFFSET: 20 first, the next page on reaching the end, pull to refresh restarts. */
    @Test
    public void searchPagesByOffset() throws Exception {
        // Creates members until at least 45 are listed, which makes three pages (20, 20 and at
        // least 5). all is refetched on each pass so it stays in the server's order.
        RegLoginPojo.Record me = member("Pager");
        List<String> all = new ArrayList<>();
        while (all.size() < 45) {
            member("Paged Member");
            all = allSearchIds(me);
        }
        logIn(me);
        MainActivity main = open(MainActivity.class, intent(MainActivity.class, "nav_id", ""));
        SearchFragment search = (SearchFragment) tab(main, R.id.navigation_search);
        RecyclerView list = search.getView().findViewById(R.id.rv_search_users);
        waitFor(() -> list.getAdapter() != null);
        // The first page is exactly the server's first 20 ids, in order.
        assertEquals(all.subList(0, 20), shownIds(list));

        toEnd(search, list);
        // One scroll to the end appends offset 20, making 40 rows.
        assertEquals(all.subList(0, 40), shownIds(list));
        // Keeps scrolling until every listed member is shown.
        while (list.getAdapter().getItemCount() < all.size()) {
            toEnd(search, list);
        }
        assertEquals(all, shownIds(list));
        // past the last page the server answers "2": the list stays
        toEnd(search, list);
        assertEquals(all, shownIds(list));

        // pull to refresh: first page again, and the next page follows it
        SwipeRefreshLayout swipe = search.getView().findViewById(R.id.simpleSwipeRefreshLayout_search);
        // The refresh must reset paging: exactly 20 rows, and the next scroll loads offset 20
        // again, giving 40 rather than continuing from 45.
        refresh(swipe);
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(all.subList(0, 20), shownIds(list));
        toEnd(search, list);
        assertEquals(all.subList(0, 40), shownIds(list));
    }

    // ---- helpers ----

    private static void follow(RegLoginPojo.Record who, RegLoginPojo.Record whom, String status) throws Exception {
        // A follow set up through the API must answer msg "1", so a failed setup stops the test
        // here.
        assertEquals("1", api().followUnfollow(who.getUId(), whom.getUId(), status).execute().body().getMsg());
    }

    /**
     * Returns the first record of the viewer's view of another's profile. The IOException is
     * rethrown unchecked so the waitFor lambdas that call this need no throws clause.
     */
    private static OtherUserProfPojo.Record profile(RegLoginPojo.Record viewer, RegLoginPojo.Record of) {
        try {
            return api().getOtherUserProf(viewer.getUId(), of.getUId()).execute().body().getRecords().get(0);
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the member's posts as the viewer sees them, in the server's order; the tests treat
     * index 0 as the newest.
     */
    private static List<TimelinePostPojo.Record> authorPosts(RegLoginPojo.Record viewer, RegLoginPojo.Record of) {
        try {
            return api().getFFTimeLinePostList(viewer.getUId(), of.getUId()).execute().body().getRecords();
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Ids of every member the search lists for the viewer, in the server's order. */
    private static List<String> allSearchIds(RegLoginPojo.Record viewer) throws Exception {
        // Asks for pages at offsets 0, 20, 40 and so on until a page's msg is not "1". With 45
        // members the pages add 20, 20 and 5 ids, and the request at offset 60 ends the loop.
        List<String> ids = new ArrayList<>();
        for (int offset = 0; ; offset += 20) {
            SearchUsersPojo page = api().getSearchUsers(viewer.getUId(), offset).execute().body();
            if (!page.getMsg().equals("1")) {
                return ids;
            }
            for (SearchUsersPojo.Record r : page.getRecords()) {
                ids.add(r.getUId());
            }
        }
    }

    /** The logged-in member's view of another's profile, once the server has answered. */
    private static OtherUserProfile openProfile(RegLoginPojo.Record of) {
        // The profile counts as loaded once its name view shows the member's full name.
        OtherUserProfile profile = open(OtherUserProfile.class,
                intent(OtherUserProfile.class, "other_user_id", of.getUId(), "nailedit_id", of.getNaileditId()));
        waitFor(() -> text(profile, R.id.tv_other_nailedit_name).equals(of.getFullname()));
        return profile;
    }

    /** Taps a tab, once no progress dialog covers the screen. */
    private static Fragment tab(MainActivity main, int item) {
        // Waits only while the latest dialog is a ProgressDialog that is still showing; other
        // dialogs do not block.
        waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        // Runs the pending fragment transaction, so findFragmentById returns the tab just
        // selected.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Builds the fragment's options menu by hand to reach the search action's SearchView.
     */
    private static SearchView searchBox(SearchFragment search) {
        MenuBuilder menu = new MenuBuilder(search.getActivity());
        search.onCreateOptionsMenu(menu, search.getActivity().getMenuInflater());
        return (SearchView) menu.findItem(R.id.all_user_search).getActionView();
    }

    /** Scrolls the search list to its last row, as the user does, and waits for the page that follows. */
    private static void toEnd(SearchFragment search, RecyclerView list) {
        // Scrolls to the last row and runs layout so the scroll takes effect. It then waits until
        // the bottom progress bar is GONE.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
        View more = search.getView().findViewById(R.id.pb_bottom_user_refresh);
        waitFor(() -> more.getVisibility() == View.GONE);
    }

    /**
     * Gives the list a fixed 480x800 size and runs layout, which creates view holders for the rows
     * in view.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * The scroll and layout bring the position into view, so its view holder exists before its
     * itemView is read.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Scans every row, binding each in turn, and returns the first position whose view shows the
     * text, or -1 when none does.
     */
    private static int position(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (text(row(list, i), id).equals(text)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps only each row id text's trailing digits, so "abc123" becomes "123" and compares with
     * getUId. Text without trailing digits is left whole. The HashSet check asserts that no member
     * is shown twice.
     */
    private static List<String> shownIds(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            String shown = text(row(list, i), R.id.tv_search_userid);
            ids.add(shown.replaceAll("^.*?(\\d+)$", "$1"));
        }
        assertEquals(ids.size(), new HashSet<>(ids).size());
        return ids;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Builds the profile picture's URL on the test server from the same file name the uploads use.
     */
    private static String picture(RegLoginPojo.Record m) {
        return SERVER.url() + "uploaded_files/IMG_" + m.getUId() + "_PROFILE.jpg";
    }

    /** The crop dialog is open on the picture: Done, then OK in the confirm. */
    private static void cropAndConfirm() {
        // Expects the crop dialog already showing with a picture. It taps Done, then the positive
        // button of the confirm alert, and asserts the crop dialog closed.
        Dialog crop = ShadowDialog.getLatestDialog();
        assertTrue(crop.isShowing());
        assertTrue(((ImageView) crop.findViewById(R.id.CropImageView_dialog)).getDrawable() != null);
        click(crop.findViewById(R.id.ibtn_compress_done));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(crop.isShowing());
    }

    private static byte[] jpeg(int width, int height, int color) {
        // Encodes a solid ARGB bitmap as a JPEG at quality 90. The assertion fails the test if
        // compression fails.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out));
        return out.toByteArray();
    }

    /** A square crop of a picture of the given plain colour. */
    /** Waits, letting the clock run (Picasso hands on its results in timed batches), until the view shows the picture. */
    private static void waitShown(int color, ImageView view) {
        // Each poll advances the main looper by 100 ms, so results delivered after a delay can
        // arrive.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return view.getDrawable() instanceof BitmapDrawable && isPicture(color, ((BitmapDrawable) view.getDrawable()).getBitmap());
        });
    }

    private static boolean isPicture(int color, Bitmap bitmap) {
        // Checks only the centre pixel, the square shape and the red and blue channels, within 40
        // each, to allow for JPEG error. For Color.RED, a 30x30 bitmap whose centre is (250, 3, 5)
        // passes, and a 40x30 one fails on shape.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return bitmap.getWidth() == bitmap.getHeight() && Math.abs(Color.red(pixel) - Color.red(color)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    private static void assertPicture(int color, Bitmap bitmap) {
        // The failure message gives the bitmap's size and its centre pixel in hex.
        assertTrue(bitmap.getWidth() + "x" + bitmap.getHeight() + " " + Integer.toHexString(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)), isPicture(color, bitmap));
    }

    /** MediaStore's getBitmap as the phone has it (Robolectric's own answers a blank bitmap). */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaBitmap {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            // The stream is closed by try-with-resources; decodeStream returns null if the bytes
            // are not an image.
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }
}
