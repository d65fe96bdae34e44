/*
 * Drives the app's timeline, new-post, likers, comments, sharing, media and notification screens
 * under Robolectric against a server. Data is seeded through the same API calls the app makes via
 * api(), and the tests check both the screens and what the server returns afterwards. A test
 * creates members, follows and posts with the static helpers, logs one member in and opens a
 * screen. It waits until a list has its adapter before reading rows through row, which scrolls and
 * lays the list out so the view holder exists. Menus are built by hand with menu and typed into
 * with search, and pick and confirm act on the popup or dialog shown last, so they must follow the
 * tap that opened it. SERVER.failing makes the named requests fail, and the test changes it before
 * any step that needs those requests to succeed.
 */
package bravabex.nailed.them;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import AdapterClasses.AdapterLikedUsers;
import AdapterClasses.AdapterNotifyUsers;
import AdapterClasses.AdapterReplyUsers;
import AdapterClasses.AdapterReplyUsersUpdate;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import pojoClasses.PostCommentUserPojo;
import pojoClasses.PostLikedUserPojo;
import pojoClasses.RegLoginPojo.Record;
import pojoClasses.TimelinePostPojo;
import preference.Preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, the timeline, what members do to posts, their media and notifications. */
public class PostJobsTest extends AppTest {

    @Before
    public void setUp() {
        // Audio rows and pickers prepare a MediaPlayer; Robolectric's wants the media described.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // External storage is created before each test because picture, the upload steps and the
        // downloads all write files beneath it, and those writes need the folder to exist.
        Environment.getExternalStorageDirectory().mkdirs();
        Media.install();
    }

    @Test
    public void mainScreenOpensHomeOrChat() throws Exception {
        logIn(member("Main Viewer"));
        // An empty nav_id opens the home fragment. A nav_id of "2" opens chat and also selects the
        // chat tab of the bottom bar, which the last assertion checks.
        assertTrue(shown(open(MainActivity.class, intent(MainActivity.class, "nav_id", ""))) instanceof HomeFragment);
        MainActivity chat = open(MainActivity.class, intent(MainActivity.class, "nav_id", "2"));
        assertTrue(shown(chat) instanceof ChatFragment);
        assertEquals(R.id.navigation_chat, ((BottomNavigationView) chat.findViewById(R.id.bottom_navigation)).getSelectedItemId());
    }

    @Test
    public void timelineListsOwnAndFollowedPostsPageByPage() throws Exception {
        // The stranger is never followed, and that post must stay out of the timeline. Eleven
        // followed posts plus the viewer's own make 12 rows in all, two more than the first page
        // of 10.
        Record me = member("Tina Reader"), bob = member("Bob Writer"), stranger = member("Sam Stranger");
        follow(me, bob);
        for (int i = 1; i <= 11; i++) {
            textPost(bob, "bob post " + i, "Farming");
        }
        textPost(stranger, "not followed", "Weather");
        textPost(me, "my own post", "Weather");
        logIn(me);
        MainActivity main = home();
        RecyclerView list = loaded(main, R.id.rv_timeline_post);
        // The first page holds the viewer's own post, posted last and so newest, followed by bob
        // post 11 down to bob post 3.
        assertEquals(10, count(list));
        View first = row(list, 0);
        assertEquals(me.getNaileditId(), text(first, R.id.tv_timeline_username));
        assertEquals("my own post", text(first, R.id.tv_timeline_data));
        assertEquals("To :- Weather", text(first, R.id.tv_timeline_tagname));
        // The stored datetime splits on dash, space and colon into year, month, day, hour, minute
        // and second. The row shows day-month-year, then " at ", then hour:minute, and drops the
        // seconds.
        String[] at = postsOf(me).get(0).getPostDatetime().split("[- :]");
        assertEquals(at[2] + "-" + at[1] + "-" + at[0] + " at " + at[3] + ":" + at[4], text(first, R.id.tv_timeline_datetime));
        // At the bottom of the first page the next one is asked from OFFSET 10.
        row(list, 9);
        // The next page arrives asynchronously, so the test waits. Rows 10 and 11 then hold bob
        // post 2 and bob post 1, with the oldest last.
        waitFor(() -> count(list) == 12);
        assertEquals("bob post 2", at(list, 10, R.id.tv_timeline_data));
        assertEquals("bob post 1", at(list, 11, R.id.tv_timeline_data));

        Fragment home = shown(main);
        Menu menu = menu(main, home);
        // Searching the viewer's own name leaves one row. Clearing the query brings back all 12
        // loaded rows, not only the first page.
        search(menu, R.id.search_all_timelinepost, "Tina");
        waitFor(() -> count(list) == 1);
        assertEquals("my own post", at(list, 0, R.id.tv_timeline_data));
        search(menu, R.id.search_all_timelinepost, "");
        waitFor(() -> count(list) == 12);

        home.onOptionsItemSelected(menu.findItem(R.id.notify_bell));
        // startedAs only checks the intent the bell tap started; the notification screen is not
        // launched here.
        startedAs(main, Notification.class);
        // The current adapter is kept so that the wait below can tell when the admin list has
        // replaced it, because that list arrives as a new adapter rather than as new rows.
        RecyclerView.Adapter<?> timeline = list.getAdapter();
        home.onOptionsItemSelected(menu.findItem(R.id.more_timeline_post));
        pick("Admin post");
        waitFor(() -> list.getAdapter() != timeline);
        assertEquals("admin", at(list, 0, R.id.tv_timeline_username));
        assertEquals("Rain is expected this week: keep the harvest covered.", at(list, 0, R.id.tv_timeline_data));
        // An admin post opens no profile.
        tap(row(list, 0), R.id.tv_timeline_username);
        // started returns null here, which shows that the tap on an admin row's name launched
        // nothing.
        assertNull(started(main));
    }

    @Test
    public void timelineAndItsRowsOutliveServerErrors() throws Exception {
        Record me = member("Eve Errors");
        for (int i = 1; i <= 10; i++) {
            textPost(me, "post " + i, "Farming");
        }
        logIn(me);
        // With GetAllPost failing, this first home screen gets no list, so the test only waits for
        // its progress dialog to close.
        SERVER.failing("GetAllPost");
        home();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Calling failing with no names lets requests through again, so the second home screen
        // loads its first 10 rows.
        SERVER.failing();
        MainActivity main = home();
        RecyclerView list = loaded(main, R.id.rv_timeline_post);
        // The names cover what the steps below try: the next page, the admin list, the like, the
        // share and the removal. Each of these must fail without changing the rows.
        SERVER.failing("GetAllPost", "GetAllAdminPost", "group_like_status", "share_timeline_post", "remove_timeline_post");
        // Reaching row 9, the last row of the page, asks for the next page. The bottom spinner
        // shows at once and is hidden again when the request fails.
        row(list, 9);
        View more = main.findViewById(R.id.pb_bottom_refresh);
        assertEquals(View.VISIBLE, more.getVisibility());
        waitFor(() -> more.getVisibility() == View.GONE);
        Fragment home = shown(main);
        home.onOptionsItemSelected(menu(main, home).findItem(R.id.more_timeline_post));
        pick("Admin post");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The admin list failed, so the timeline stays in place and row 0 still holds the newest
        // post, "post 10".
        assertEquals("post 10", at(list, 0, R.id.tv_timeline_data));

        tap(row(list, 0), R.id.ll_post_like_count);
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        // The toasts are reset so that the next wait cannot be met by the "Error" toast left by
        // the failed like.
        ShadowToast.reset();
        tap(row(list, 0), R.id.ll_post_user_follow);
        confirm();
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        remove(row(list, 0), "Remove post");
        waitFor(() -> "Error to remove".equals(ShadowToast.getTextOfLatestToast()));
        // The removal failed, so all 10 rows remain in the list.
        assertEquals(10, count(list));
    }

    @Test
    public void adsRunOnEveryFifthTimelineRowAndOnTheNewPostScreen() throws Exception {
        Record me = member("Ada Adviewer");
        for (int i = 0; i < 6; i++) {
            textPost(me, "post " + i, "Farming");
        }
        // The ad preference is set to "1" before login, so the timeline and the new post screen
        // both run with ads on.
        new Preferences().setAddmobStatus("1", RuntimeEnvironment.getApplication());
        logIn(me);
        RecyclerView list = timeline();
        // Banners show where position % 5 == 0, so rows 0 and 5 have one, and row 1 stands for the
        // hidden case. Six posts are made so that row 5 exists.
        for (int i : new int[]{0, 1, 5}) {
            ViewGroup ad = row(list, i).findViewById(R.id.adMobView);
            assertEquals(i % 5 == 0 ? View.VISIBLE : View.GONE, ad.getVisibility());
            // On a row that shows a banner, the banner is the last child of the container; rows
            // without one skip this check.
            assertTrue(i % 5 != 0 || ad.getChildAt(ad.getChildCount() - 1) instanceof AdView);
        }
        // Bound again, a row keeps as many banners as before.
        ViewGroup ad = row(list, 0).findViewById(R.id.adMobView);
        int views = ad.getChildCount();
        // Notifying with a payload rebinds the same view holder, so the container found before is
        // the view that gets bound again, as the identity check confirms. The count check then
        // shows that this bind did not add another banner.
        list.getAdapter().notifyItemChanged(0, "again");
        assertTrue(ad == row(list, 0).findViewById(R.id.adMobView));
        assertEquals(views, ad.getChildCount());
        // Opening CreateNewPost with ads on must leave the screen running.
        assertFalse(open(CreateNewPost.class, intent(CreateNewPost.class)).isFinishing());
    }

    @Test
    public void newPostsGoOutWithTheirTagTextAndFileType() throws Exception {
        Record me = member("Mia Media");
        logIn(me);
        // Type 0 is a plain text post, so no file is picked before the upload.
        CreateNewPost text = newPost("Weather", "kind 0");
        // The spinner lists a "# Tag" header first and then the tags the server sent.
        assertEquals(Arrays.asList("# Tag", "Farming", "Weather", "Market Prices", "Village News"), tags(text));
        tap(text, R.id.btn_upload_post);
        waitFor(text::isFinishing);
        // After a successful upload the screen finishes and starts MainActivity.
        startedAs(text, MainActivity.class);
        assertEquals("0", postsOf(me).get(0).getFileType());
        // This registers a handler for ACTION_VIDEO_CAPTURE with the shadow package manager, so
        // the record-video tap has an activity to start for a result.
        ResolveInfo recorder = new ResolveInfo();
        recorder.activityInfo = new ActivityInfo();
        recorder.activityInfo.packageName = "recorder";
        recorder.activityInfo.name = "Recorder";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), recorder);
        // buttons and names are indexed by type - 1: 1 is a camera picture, 2 a gallery picture, 3
        // a picked video, 4 a recorded video, 5 picked audio and 6 recorded audio.
        int[] buttons = {R.id.ll_camera_image, R.id.ll_gallery_image, R.id.ll_video_video, R.id.ll_video_record,
                R.id.ll_select_audio, R.id.ll_record_audio};
        String[] names = {"temp.jpg", "pick.jpg", "clip.mp4", "rec.mp4", "song.mp3", "voice.m4a"};
        for (int type = 1; type <= 6; type++) {
            CreateNewPost screen = newPost("Market Prices", "kind " + type);
            click(screen.findViewById(buttons[type - 1]));
            ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
            // Each button asks for a result with its post type as the request code; for example,
            // the gallery button asks with 2.
            assertEquals(type, asked.requestCode);
            // The camera writes temp.jpg; the gallery hands back a file; the others a media store item.
            Intent answer = new Intent();
            byte[] sent = ("media of type " + type).getBytes();
            // Types 1 and 2 get a real JPEG from picture. The other types get a plain file holding
            // the bytes in sent, written just below.
            File file = type <= 2 ? picture(names[type - 1]) : new File(Environment.getExternalStorageDirectory(), names[type - 1]);
            if (type == 2) {
                answer.setData(Uri.fromFile(file));
            } else if (type > 2) {
                Files.write(file.toPath(), sent);
                answer.setData(Uri.parse("content://media/external/file/" + type));
                // Media.put pairs the content URI with the written file before the result is
                // delivered to the screen.
                Media.put(answer.getData(), file);
            }
            shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, answer);
            if (type <= 2) {
                // Pictures open the crop dialog. Once it is confirmed, the upload carries the
                // cropped file, so sent is reread from Media.last instead of keeping the source
                // picture's bytes.
                crop();
                sent = Files.readAllBytes(Media.last.toPath());
            }
            tap(screen, R.id.btn_upload_post);
            waitFor(screen::isFinishing);
            TimelinePostPojo.Record post = postsOf(me).get(0);
            assertEquals("kind " + type, post.getPostComment());
            assertEquals(String.valueOf(type), post.getFileType());
            // The uploaded file is fetched from the server under its posted name and compared byte
            // for byte with what was sent.
            try (InputStream in = new URL(SERVER.url() + post.getPostedFileName()).openStream()) {
                assertArrayEquals(sent, in.readAllBytes());
            }
        }

        RecyclerView list = timeline();
        // The timeline holds seven rows, newest first, so row i holds type 6 - i. Row 0 is the
        // recorded audio, and row 6 is the text post, the only one tagged Weather.
        for (int i = 0; i < 7; i++) {
            View post = row(list, i);
            int type = 6 - i;
            // The video views show only for types 3 and 4, and the audio header only for 5 and 6.
            // In every other case they must be GONE.
            int video = type == 3 || type == 4 ? View.VISIBLE : View.GONE, audio = type >= 5 ? View.VISIBLE : View.GONE;
            assertEquals("kind " + type, text(post, R.id.tv_timeline_data));
            assertEquals(type == 0 ? "To :- Weather" : "To :- Market Prices", text(post, R.id.tv_timeline_tagname));
            assertEquals(video, post.findViewById(R.id.video_timeline_post).getVisibility());
            assertEquals(video, post.findViewById(R.id.img_video_zoom).getVisibility());
            assertEquals(audio, post.findViewById(R.id.ll_head_audio_file).getVisibility());
        }
    }

    @Test
    public void newPostSaysWhenTagsFailAndAsksForAFileAfterACancelledCrop() throws Exception {
        logIn(member("Carl Cropper"));
        // With get_tags failing, the screen only says "No data". The failure is cleared before the
        // next screen opens so that its tags arrive.
        SERVER.failing("get_tags");
        open(CreateNewPost.class, intent(CreateNewPost.class));
        waitFor(() -> "No data".equals(ShadowToast.getTextOfLatestToast()));
        SERVER.failing();
        CreateNewPost screen = newPost("Farming", "no picture after all");
        click(screen.findViewById(R.id.ll_camera_image));
        // The picture is written after the tap, at the temp.jpg name the camera result uses, and
        // the result itself carries an empty intent.
        picture("temp.jpg");
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        // Cancelling the crop leaves no file chosen, so the upload tap only toasts pc_choose_file
        // and the screen stays open.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_crop_cancel));
        tap(screen, R.id.btn_upload_post);
        assertEquals(screen.getString(R.string.pc_choose_file), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void likeFromTheRowCountsAndListsTheLikers() throws Exception {
        Record me = member("Lena Liker"), bob = member("Bob Poster"), carl = member("Carl Fan"), dora = member("Dora Fan");
        follow(me, bob);
        String post = textPost(bob, "harvest done", "Farming");
        // Two likes are made through the API before login, so the row starts at "2 Others".
        api().updateLikeStatus(carl.getUId(), post, "1").execute();
        api().updateLikeStatus(dora.getUId(), post, "1").execute();
        logIn(me);
        MainActivity main = home();
        View row = row(loaded(main, R.id.rv_timeline_post), 0);
        assertEquals("2 Others", text(row, R.id.tv_like_count));
        tap(row, R.id.ll_post_like_count);
        // The row changes as soon as it is tapped, before the server answers. The wait below
        // checks that the server then counts three likers.
        assertEquals("You and 2 Others", text(row, R.id.tv_like_count));
        assertEquals("Liked", text(row, R.id.tv_show_like_unlike));
        waitFor(() -> likers(post).size() == 3);

        tap(row, R.id.ll_like_count);
        // startedAs returns the intent the tap started, and open launches the likers screen with
        // it.
        PostLikedUsers likedBy = open(PostLikedUsers.class, startedAs(main, PostLikedUsers.class));
        RecyclerView users = loaded(likedBy, R.id.rv_postliked_users);
        assertEquals(3, count(users));
        // Likers are listed with the oldest like first: the two seeded likes, then the viewer's at
        // index 2.
        assertEquals(carl.getNaileditId(), at(users, 0, R.id.tv_postliked_userid));
        assertEquals(me.getNaileditId(), at(users, 2, R.id.tv_postliked_userid));
        // Passing a null fragment has the activity fill the menu, and the search narrows the list
        // to the one matching id.
        search(menu(likedBy, null), R.id.liked_user_search, dora.getNaileditId());
        waitFor(() -> count(users) == 1);
        assertEquals(dora.getNaileditId(), at(users, 0, R.id.tv_postliked_userid));

        // A second tap on the same row unlikes the post. The text falls back at once, and the
        // server then drops the viewer from the likers.
        tap(row, R.id.ll_post_like_count);
        assertEquals("2 Others", text(row, R.id.tv_like_count));
        assertEquals("Like", text(row, R.id.tv_show_like_unlike));
        waitFor(() -> likers(post).size() == 2);
        assertFalse(likers(post).contains(me.getNaileditId()));
    }

    @Test
    public void likersScreenSaysAServerErrorAndDatesOlderLikes() throws Exception {
        logIn(member("Lou Looker"));
        SERVER.failing("post_liked_users");
        // tmp_id "1" is not a post this test made, and with post_liked_users failing the screen
        // only toasts "Error".
        PostLikedUsers screen = open(PostLikedUsers.class, intent(PostLikedUsers.class, "tmp_id", "1"));
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        // A like from the same day of an earlier year shows its date.
        PostLikedUserPojo.Record old = new PostLikedUserPojo.Record();
        old.setUId("1");
        old.setNaileditId("old_fan");
        // The stored value is today's month and day one year back, at 15:05:00, in yyyy-MM-dd
        // HH:mm:ss form.
        old.setUpdatedDatetime(LocalDate.now().minusYears(1) + " 15:05:00");
        RecyclerView users = screen.findViewById(R.id.rv_postliked_users);
        // An adapter is built directly around this one record, since the failed load produced no
        // rows.
        users.setAdapter(new AdapterLikedUsers(screen, new ArrayList<>(Arrays.asList(old)), null));
        // The expected text is the same stored time reformatted as a two-digit day, a short month
        // name and a 12-hour time, so 15:05 shows as 03:05 PM.
        assertEquals(new SimpleDateFormat("dd LLL, hh:mm a").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .parse(old.getUpdatedDatetime())), at(users, 0, R.id.tv_postliked_datetime));
    }

    @Test
    public void commentsAreListedAddedLikedAndReplied() throws Exception {
        Record me = member("Cora Commenter"), bob = member("Bob Author");
        follow(me, bob);
        String post = textPost(bob, "new tractor", "Farming");
        // The post's author comments through the API, so the row starts at "1 Comments".
        api().createNewComment(post, bob.getUId(), "thanks all").execute();
        logIn(me);
        MainActivity main = home();
        View row = row(loaded(main, R.id.rv_timeline_post), 0);
        assertEquals("1 Comments", text(row, R.id.tv_comment_count));
        tap(row, R.id.ll_post_comment_count);
        Intent opened = startedAs(main, PostCommentByUsers.class);
        // The comments screen learns which post to show from the tmp_id extra.
        assertEquals(post, opened.getStringExtra("tmp_id"));
        PostCommentByUsers screen = open(PostCommentByUsers.class, opened);
        RecyclerView comments = loaded(screen, R.id.rv_postcomment_users);
        assertEquals(bob.getFullname(), at(comments, 0, R.id.tv_postcomment_username));
        assertEquals("thanks all", at(comments, 0, R.id.tv_postcomment_msg));

        ((EditText) screen.findViewById(R.id.et_write_comment)).setText("congratulations");
        // The send tap posts the comment, and the wait covers the round trip that adds it as row
        // 1, after the loaded comment.
        tap(screen, R.id.img_send_write_comment);
        waitFor(() -> count(comments) == 2);
        // A new comment shows its author as the loaded ones do.
        assertEquals(me.getFullname(), at(comments, 1, R.id.tv_postcomment_username));
        assertEquals("congratulations", at(comments, 1, R.id.tv_postcomment_msg));

        View first = row(comments, 0);
        // Liking a comment changes its count text to " you" at once. On the server, the viewer's
        // like status then turns "1" for this comment and stays "0" for the other.
        tap(first, R.id.tv_comment_like);
        assertEquals(" you", text(first, R.id.tv_comment_like_count));
        waitFor(() -> comments(post, me).get(0).getLoginuserLikeStatus().equals("1"));
        assertEquals("0", comments(post, me).get(1).getLoginuserLikeStatus());

        // Reply opens a write box inside the row. Sending swaps the row's reply list to an
        // AdapterReplyUsersUpdate holding the new reply.
        tap(first, R.id.tv_comment_reply);
        assertEquals(View.VISIBLE, first.findViewById(R.id.cd_write_comment_reply).getVisibility());
        ((EditText) first.findViewById(R.id.et_write_comment_reply)).setText("when is the demo?");
        tap(first, R.id.img_send_write_comment_reply);
        RecyclerView replies = first.findViewById(R.id.rv_comment_reply_msg);
        waitFor(() -> replies.getAdapter() instanceof AdapterReplyUsersUpdate);
        assertEquals(me.getFullname(), at(replies, 0, R.id.tv_comment_reply_username));
        assertEquals("when is the demo?", at(replies, 0, R.id.tv_comment_reply_msg));

        // The author replies through the API, and the screen is opened again from the same intent,
        // so this thread comes from a fresh load rather than from the send.
        api().createCommentReply(comments(post, me).get(0).getCommentId(), bob.getUId(), "tomorrow").execute();
        RecyclerView thread = row(loaded(open(PostCommentByUsers.class, opened), R.id.rv_postcomment_users), 0)
                .findViewById(R.id.rv_comment_reply_msg);
        assertTrue(thread.getAdapter() instanceof AdapterReplyUsers);
        // Loaded replies come oldest first in an AdapterReplyUsers: the viewer's reply, then the
        // author's "tomorrow".
        assertEquals(2, count(thread));
        assertEquals(me.getFullname(), at(thread, 0, R.id.tv_comment_reply_username));
        assertEquals(bob.getFullname(), at(thread, 1, R.id.tv_comment_reply_username));
        assertEquals("tomorrow", at(thread, 1, R.id.tv_comment_reply_msg));
    }

    @Test
    public void commentsOnAnEmptyPostStayInOrderAndFailuresSaySo() throws Exception {
        Record me = member("Eve Empty");
        String post = textPost(me, "quiet post", "Farming");
        logIn(me);
        PostCommentByUsers screen = open(PostCommentByUsers.class, intent(PostCommentByUsers.class, "tmp_id", post));
        // A post with no comments gives the "No comments" toast and no adapter. The first send
        // creates the list, so loaded is only called after it.
        waitFor(() -> "No comments".equals(ShadowToast.getTextOfLatestToast()));
        EditText write = screen.findViewById(R.id.et_write_comment);
        write.setText("one");
        tap(screen, R.id.img_send_write_comment);
        RecyclerView comments = loaded(screen, R.id.rv_postcomment_users);
        write.setText("two");
        tap(screen, R.id.img_send_write_comment);
        // Two sends in a row keep their order, with "one" at 0 and "two" at 1.
        waitFor(() -> count(comments) == 2);
        assertEquals("one", at(comments, 0, R.id.tv_postcomment_msg));
        assertEquals("two", at(comments, 1, R.id.tv_postcomment_msg));

        // Each request answered with HTTP 500 gives its error toast and no crash.
        SERVER.failing("create_group_new_comment");
        write.setText("three");
        tap(screen, R.id.img_send_write_comment);
        waitFor(() -> "Error to register".equals(ShadowToast.getTextOfLatestToast()));
        // A failed send keeps the typed text in the box.
        assertEquals("three", write.getText().toString());
        SERVER.failing("likeof_comment_status");
        tap(row(comments, 0), R.id.tv_comment_like);
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        View first = row(comments, 0);
        tap(first, R.id.tv_comment_reply);
        ((EditText) first.findViewById(R.id.et_write_comment_reply)).setText("hello");
        SERVER.failing("create_comment_reply");
        // The toasts are reset because an earlier "Error to register" toast, from the failed send,
        // would otherwise end the next wait at once.
        ShadowToast.reset();
        tap(first, R.id.img_send_write_comment_reply);
        waitFor(() -> "Error to register".equals(ShadowToast.getTextOfLatestToast()));
        // With all_reply_comment failing, the thread cannot be loaded after the send, and the
        // screen says "No data".
        SERVER.failing("all_reply_comment");
        tap(first, R.id.img_send_write_comment_reply);
        waitFor(() -> "No data".equals(ShadowToast.getTextOfLatestToast()));
        SERVER.failing("post_comment_users");
        SwipeRefreshLayout swipe = screen.findViewById(R.id.simpleSwipeRefreshLayout_commentusers);
        // A failed pull stops the spinner and leaves both rows in place.
        refresh(swipe);
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(swipe.isRefreshing());
        assertEquals(2, count(comments));
        // Offline, a pull stops its spinner too.
        ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(null);
        refresh(swipe);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void filteredCommentRowShowsOnlyItsOwnReplies() throws Exception {
        Record me = member("Rita Replied"), bob = member("Bob Asker"), carl = member("Carl Quiet");
        String post = textPost(me, "seed prices", "Market Prices");
        api().createNewComment(post, bob.getUId(), "how much?").execute();
        api().createNewComment(post, carl.getUId(), "too much").execute();
        // The one reply goes on the first comment only.
        api().createCommentReply(comments(post, me).get(0).getCommentId(), me.getUId(), "ten").execute();
        logIn(me);
        PostCommentByUsers screen = open(PostCommentByUsers.class, intent(PostCommentByUsers.class, "tmp_id", post));
        RecyclerView comments = loaded(screen, R.id.rv_postcomment_users);
        // Unfiltered, row 0 is the first comment and shows its one reply.
        assertEquals(1, count(row(comments, 0).findViewById(R.id.rv_comment_reply_msg)));
        search(menu(screen, null), R.id.user_comment_search, "carl");
        waitFor(() -> count(comments) == 1);
        View row = row(comments, 0);
        assertEquals("too much", text(row, R.id.tv_postcomment_msg));
        RecyclerView replies = row.findViewById(R.id.rv_comment_reply_msg);
        // After filtering to the second comment, row 0 must not keep the first comment's reply, so
        // the reply list is either unset or empty.
        assertTrue(replies.getAdapter() == null || count(replies) == 0);
    }

    @Test
    public void sharedPostReachesTheFollowers() throws Exception {
        Record me = member("Sara Sharer"), bob = member("Bob Origin"), fan = member("Fay Follower");
        // The viewer follows the post's author so the post shows, and the follower follows the
        // viewer so that the shared copy reaches the follower.
        follow(me, bob);
        follow(fan, me);
        textPost(bob, "market closes early", "Market Prices");
        logIn(me);
        MainActivity main = home();
        View row = row(loaded(main, R.id.rv_timeline_post), 0);
        assertEquals("Share", text(row, R.id.tv_show_follow_unfollow));
        // Share asks for confirmation. Once confirmed, the row reads "Shared" and a MainActivity
        // is started.
        tap(row, R.id.ll_post_user_follow);
        confirm();
        assertEquals("Shared", text(row, R.id.tv_show_follow_unfollow));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        startedAs(main, MainActivity.class);
        // Asked again, the row goes back to "Share".
        tap(row, R.id.ll_post_user_follow);
        // Tapping again shows a dialog whose message ends with " again". Confirming it returns the
        // icon tag to "share" and the text to "Share".
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message).endsWith(" again"));
        confirm();
        assertEquals("share", row.findViewById(R.id.img_post_user_follow).getTag());
        assertEquals("Share", text(row, R.id.tv_show_follow_unfollow));
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        logIn(fan);
        View copy = row(timeline(), 0);
        // The follower's newest row is the shared copy. Its user line names both the sharer and
        // the author, and it keeps the original text and tag.
        assertEquals(me.getNaileditId() + " shared a post of " + bob.getNaileditId(), text(copy, R.id.tv_timeline_username));
        assertEquals("market closes early", text(copy, R.id.tv_timeline_data));
        assertEquals("To :- Market Prices", text(copy, R.id.tv_timeline_tagname));
    }

    @Test
    public void ownPostIsRemovedFromItsRowAndFromItsDetails() throws Exception {
        Record me = member("Rita Remover"), bob = member("Bob Liker");
        String kept = textPost(me, "old notice", "Village News");
        textPost(me, "wrong notice", "Village News");
        logIn(me);
        RecyclerView list = timeline();
        assertEquals("wrong notice", at(list, 0, R.id.tv_timeline_data));
        // The newer post is row 0 and is the one removed. The post left must be the member's only
        // post on the server.
        remove(row(list, 0), "Remove post");
        waitFor(() -> count(list) == 1);
        assertEquals("old notice", at(list, 0, R.id.tv_timeline_data));
        assertEquals(kept, only(postsOf(me)).getTmpId());

        // A like on the kept post creates a notification, so its removal from the details can be
        // checked against the notification reply.
        api().updateLikeStatus(bob.getUId(), kept, "1").execute();
        NotificationDetails details = open(NotificationDetails.class, intent(NotificationDetails.class, "tmp_id", kept));
        waitFor(() -> text(details.getWindow().getDecorView(), R.id.tv_timeline_data).equals("old notice"));
        remove(details.getWindow().getDecorView(), "Remove post");
        waitFor(details::isFinishing);
        assertTrue(postsOf(me).isEmpty());
        // Removing from the details finishes the screen and leaves the member with no posts, and
        // the notification reply's msg then reads "0".
        assertEquals("0", body(api().getNotification(me.getUId())).getMsg());
    }

    @Test
    public void mediaZoomsPlaysAndDownloadsIntoTheAppFolder() throws Exception {
        Record me = member("Vic Viewer"), bob = member("Bob Filmer");
        follow(me, bob);
        // Posts are made as audio, then video, then image. Newest first, the rows are therefore
        // photo, clip, song, and posts follows the same order.
        filePost(bob, "song.mp3", "audio".getBytes(), "5");
        filePost(bob, "clip.mp4", "video".getBytes(), "3");
        byte[] image = Files.readAllBytes(picture("photo.jpg").toPath());
        filePost(bob, "photo.jpg", image, "2");
        List<TimelinePostPojo.Record> posts = postsOf(bob);
        logIn(me);
        MainActivity main = home();
        RecyclerView list = loaded(main, R.id.rv_timeline_post);

        View photo = row(list, 0);
        tap(photo, R.id.img_timeline_post);
        // Tapping the picture opens a zoom dialog titled with the author's id, and its dismiss
        // button closes it.
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertEquals(bob.getNaileditId(), text(zoom.getWindow().getDecorView(), R.id.txt_pname_id));
        click(zoom.findViewById(R.id.ppimage_id));
        click(zoom.findViewById(R.id.img_dismiss_id));
        assertFalse(zoom.isShowing());
        remove(photo, "Download post");
        waitFor(() -> main.getString(R.string.atp_downloaded).equals(ShadowToast.getTextOfLatestToast()));
        // The download lands at the path saved computes and holds exactly the posted bytes.
        assertArrayEquals(image, Files.readAllBytes(saved(posts.get(0)).toPath()));

        View clip = row(list, 1);
        VideoView video = clip.findViewById(R.id.video_timeline_post);
        String videoUrl = SERVER.url() + posts.get(1).getPostedFileName();
        // The video view points at the server URL followed by the posted file name.
        assertEquals(videoUrl, shadowOf(video).getVideoURIString());
        // Play starts the video and swaps the icon to pause_circle.
        tap(clip, R.id.img_video_play_pause);
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals(R.drawable.pause_circle, resource(clip, R.id.img_video_play_pause));
        tap(clip, R.id.img_video_zoom);
        ZoomVideoActivity player = open(ZoomVideoActivity.class, startedAs(main, ZoomVideoActivity.class));
        assertEquals(bob.getNaileditId(), player.getTitle().toString());
        VideoView big = player.findViewById(R.id.video_view_zoom);
        assertEquals(videoUrl, shadowOf(big).getVideoURIString());
        // A file where the video folder goes: the download fails and says so.
        String app = main.getString(R.string.app_name).replace(" ", "");
        // The folder path is app_name with spaces removed, then the same name plus " Video", the
        // same path saved builds for types 3 and 4.
        Files.write(new File(Environment.getExternalStorageDirectory(), app + "/" + app + " Video").toPath(), new byte[0]);
        remove(clip, "Download post");
        waitFor(() -> "Error to download".equals(ShadowToast.getTextOfLatestToast()));

        View song = row(list, 2);
        tap(song, R.id.img_play_pause_audio);
        assertEquals(R.drawable.pause_circle, resource(song, R.id.img_play_pause_audio));
    }

    @Test
    public void likesAndCommentsOnOnesPostAreNotifiedWithTheirDetails() throws Exception {
        Record me = member("Nora Notified"), bob = member("Bob Liker"), carl = member("Carl Critic");
        byte[] image = Files.readAllBytes(picture("barn.jpg").toPath());
        // This is a file post of type "1" with caption "caption barn.jpg", as filePost sets it.
        filePost(me, "barn.jpg", image, "1");
        TimelinePostPojo.Record post = postsOf(me).get(0);
        api().createNewComment(post.getTmpId(), carl.getUId(), "nice barn").execute();
        api().updateLikeStatus(bob.getUId(), post.getTmpId(), "1").execute();
        logIn(me);
        Notification screen = open(Notification.class, intent(Notification.class));
        RecyclerView list = loaded(screen, R.id.rv_notify_users);
        // There are two notices, newest first: the like, then the comment.
        assertEquals(2, count(list));
        View like = row(list, 0), comment = row(list, 1);
        // The like notice reads the liker's id, " like your post", a tab, and the caption between
        // quote marks.
        assertEquals(bob.getNaileditId() + " like your post\t \" caption barn.jpg \"", text(like, R.id.tv_notify_username));
        assertEquals(R.drawable.thumb_up_white, resource(like, R.id.img_notify_indicate));
        assertTrue(text(comment, R.id.tv_notify_username).startsWith(carl.getNaileditId() + " commented on your post of"));
        assertEquals(R.drawable.comment_white, resource(comment, R.id.img_notify_indicate));

        tap(comment, R.id.ll_notify_body);
        Intent opened = startedAs(screen, NotificationDetails.class);
        assertEquals(post.getTmpId(), opened.getStringExtra("tmp_id"));
        NotificationDetails details = open(NotificationDetails.class, opened);
        View card = details.getWindow().getDecorView();
        // The details load asynchronously, and waiting for the post text shows the card has been
        // filled.
        waitFor(() -> text(card, R.id.tv_timeline_data).equals("caption barn.jpg"));
        assertEquals(me.getNaileditId(), text(card, R.id.tv_timeline_username));
        assertEquals("1 Comments", text(card, R.id.tv_comment_count));
        assertEquals("1 Other", text(card, R.id.tv_like_count));
        // Liking from the details turns "1 Other" into "You and 1 Other" before the server
        // answers.
        tap(details, R.id.ll_post_like_count);
        assertEquals("You and 1 Other", text(card, R.id.tv_like_count));
        waitFor(() -> likers(post.getTmpId()).contains(me.getNaileditId()));
        tap(details, R.id.ll_like_count);
        startedAs(details, PostLikedUsers.class);
        tap(details, R.id.ll_comment_count);
        startedAs(details, PostCommentByUsers.class);
        remove(card, "Download post");
        waitFor(() -> details.getString(R.string.atp_downloaded).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(image, Files.readAllBytes(saved(post).toPath()));
        // Offline, the lists' taps say so.
        ConnectivityManager network = (ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back after the offline checks.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        // Offline, each of the three taps must only toast no_internet, and the reset makes each
        // check see its own toast.
        for (int id : new int[]{R.id.ll_like_count, R.id.ll_comment_count, R.id.ll_post_comment_count}) {
            ShadowToast.reset();
            click(details.findViewById(id));
            assertEquals(details.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        }
        shadowOf(network).setActiveNetworkInfo(online);

        // This removes the like notice from its row. Afterwards the server holds one notice, the
        // comment's, with notify flag "1".
        tap(like, R.id.tv_notify_settings);
        pick("Remove notification");
        confirm();
        waitFor(() -> count(list) == 1);
        assertTrue(at(list, 0, R.id.tv_notify_username).startsWith(carl.getNaileditId()));
        assertEquals("1", only(body(api().getNotification(me.getUId())).getRecords()).getNotifyFlag());
    }

    @Test
    public void notificationsSaySoWhenTheServerFailsOrTheNetworkIsOff() throws Exception {
        Record me = member("Olga Offline"), bob = member("Bob Fan");
        String post = textPost(me, "rain tomorrow", "Weather");
        logIn(me);
        Notification screen = open(Notification.class, intent(Notification.class));
        // No notices yet gives the "No notification" toast.
        waitFor(() -> "No notification".equals(ShadowToast.getTextOfLatestToast()));
        // Typing before any list came filters nothing.
        Menu menu = menu(screen, null);
        search(menu, R.id.liked_user_search, "bob");
        search(menu, R.id.liked_user_search, "");
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipelayout_notify_users);
        // With get_notifications failing, a pull toasts "Error" and its spinner stops.
        SERVER.failing("get_notifications");
        refresh(swipe);
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(swipe.isRefreshing());
        ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network a pull stops its spinner at once. The network is then put back.
        shadowOf(network).setActiveNetworkInfo(null);
        refresh(swipe);
        assertFalse(swipe.isRefreshing());
        shadowOf(network).setActiveNetworkInfo(online);

        // remove_notification is made to fail before the like, so the new notice loads but cannot
        // be removed.
        SERVER.failing("remove_notification");
        api().updateLikeStatus(bob.getUId(), post, "1").execute();
        refresh(swipe);
        RecyclerView list = loaded(screen, R.id.rv_notify_users);
        tap(row(list, 0), R.id.tv_notify_settings);
        pick("Remove notification");
        confirm();
        waitFor(() -> "Error to remove".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, count(list));

        // A notice of the same day a year ago shows its date, not the time alone as today's do.
        String yearAgo = java.time.LocalDate.now().minusYears(1).toString();
        // For a time one year back, getTimeStamp starts with the day, taken as the two digits
        // after yyyy-MM-, followed by a space.
        assertTrue(AdapterNotifyUsers.getTimeStamp(yearAgo + " 14:30:00").startsWith(yearAgo.substring(8) + " "));
        // Today's notice shows only a 12-hour time, eight characters long like "02:30 PM".
        assertEquals("02:30 PM".length(), text(row(list, 0), R.id.tv_notify_user_datetime).length());
    }

    @Test
    public void notificationDetailsSayWhenTheServerOrTheDownloadFails() throws Exception {
        Record me = member("Dina Details");
        filePost(me, "hay.jpg", Files.readAllBytes(picture("hay.jpg").toPath()), "1");
        TimelinePostPojo.Record post = postsOf(me).get(0);
        logIn(me);
        Intent show = intent(NotificationDetails.class, "tmp_id", post.getTmpId());
        SERVER.failing("notify_details");
        open(NotificationDetails.class, show);
        // With notify_details failing, the details toast "Error to Update" and close their
        // progress dialog.
        waitFor(() -> "Error to Update".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        SERVER.failing("group_like_status");
        NotificationDetails details = open(NotificationDetails.class, show);
        View card = details.getWindow().getDecorView();
        waitFor(() -> text(card, R.id.tv_timeline_data).equals("caption hay.jpg"));
        // With group_like_status failing, the like from the details toasts "Error".
        tap(details, R.id.ll_post_like_count);
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        SERVER.failing("remove_timeline_post");
        remove(card, "Remove post");
        waitFor(() -> "Error to remove".equals(ShadowToast.getTextOfLatestToast()));
        // A failed removal keeps the details open.
        assertFalse(details.isFinishing());

        // A file in the way of the download folder: the download fails and says so.
        File folder = saved(post).getParentFile();
        // The parent folders are made first, then a 1-byte file is written where the images folder
        // goes, so the folder cannot be created.
        folder.getParentFile().mkdirs();
        Files.write(folder.toPath(), new byte[1]);
        remove(card, "Download post");
        waitFor(() -> "Error to download".equals(ShadowToast.getTextOfLatestToast()));

        // An audio post's player is released when its screen closes.
        filePost(me, "moo.mp3", "audio".getBytes(), "5");
        // The screen is built through a controller so that the test can destroy it.
        ActivityController<NotificationDetails> audio = Robolectric.buildActivity(NotificationDetails.class,
                intent(NotificationDetails.class, "tmp_id", postsOf(me).get(0).getTmpId())).setup();
        // The audioPlayer field is read by reflection once the audio post has loaded.
        waitFor(() -> ReflectionHelpers.getField(audio.get(), "audioPlayer") != null);
        MediaPlayer player = ReflectionHelpers.getField(audio.get(), "audioPlayer");
        audio.destroy();
        // Destroying the screen leaves the shadow player in END, the state a released MediaPlayer
        // reaches.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void filteredTimelineActsOnTheRowsItShows() throws Exception {
        Record me = member("Alice Filter"), bob = member("Bob Filtered");
        follow(me, bob);
        textPost(me, "alice first", "Farming");
        String bobs = textPost(bob, "bob only", "Weather");
        // Newest first, the full list is "alice second", "bob only", "alice first".
        String newest = textPost(me, "alice second", "Farming");
        logIn(me);
        MainActivity main = home();
        RecyclerView list = loaded(main, R.id.rv_timeline_post);
        Menu menu = menu(main, shown(main));

        search(menu, R.id.search_all_timelinepost, "Bob");
        waitFor(() -> count(list) == 1);
        View row = row(list, 0);
        assertEquals("bob only", text(row, R.id.tv_timeline_data));
        // Another member's text post has no menu.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_remove_post).getVisibility());
        // The like goes to the filtered row's post, the followed member's, and not to row 0 of the
        // full list, which is "alice second".
        tap(row, R.id.ll_post_like_count);
        waitFor(() -> likers(bobs).size() == 1);
        assertTrue(likers(newest).isEmpty());
        tap(row, R.id.ll_post_comment_count);
        // The comments screen also opens for the filtered row's post.
        assertEquals(bobs, startedAs(main, PostCommentByUsers.class).getStringExtra("tmp_id"));

        search(menu, R.id.search_all_timelinepost, "Alice");
        waitFor(() -> count(list) == 2);
        assertEquals("alice first", at(list, 1, R.id.tv_timeline_data));
        // Filtered row 1 is "alice first". Once it is removed, the server keeps only the newest
        // post.
        remove(row(list, 1), "Remove post");
        waitFor(() -> count(list) == 1);
        assertEquals(newest, only(postsOf(me)).getTmpId());
        search(menu, R.id.search_all_timelinepost, "");
        // Clearing the search shows the two posts that remain, in timeline order.
        waitFor(() -> count(list) == 2);
        assertEquals("alice second", at(list, 0, R.id.tv_timeline_data));
        assertEquals("bob only", at(list, 1, R.id.tv_timeline_data));
    }

    @Test
    public void filteredCommentsAndNotificationsActOnTheRowsTheyShow() throws Exception {
        Record me = member("Ned Owner"), bob = member("Bob Early"), carl = member("Carl Late");
        String post = textPost(me, "fence repair", "Village News");
        String other = textPost(me, "well cleaning", "Village News");
        api().createNewComment(post, bob.getUId(), "first!").execute();
        api().createNewComment(post, carl.getUId(), "second").execute();
        api().updateLikeStatus(bob.getUId(), other, "1").execute();
        logIn(me);

        PostCommentByUsers screen = open(PostCommentByUsers.class, intent(PostCommentByUsers.class, "tmp_id", post));
        RecyclerView comments = loaded(screen, R.id.rv_postcomment_users);
        Menu menu = menu(screen, null);
        search(menu, R.id.user_comment_search, "carl");
        waitFor(() -> count(comments) == 1);
        // The filter leaves the later commenter's comment at row 0. On the server that is comment
        // index 1, oldest first, and it must be the one liked while index 0 stays "0".
        tap(row(comments, 0), R.id.tv_comment_like);
        waitFor(() -> comments(post, me).get(1).getLoginuserLikeStatus().equals("1"));
        assertEquals("0", comments(post, me).get(0).getLoginuserLikeStatus());
        search(menu, R.id.user_comment_search, "");
        waitFor(() -> count(comments) == 2);
        // With the filter cleared, the tags c_unlike and c_liked show that each row kept its own
        // like state.
        assertEquals("c_unlike", row(comments, 0).findViewById(R.id.tv_comment_like).getTag());
        assertEquals("c_liked", row(comments, 1).findViewById(R.id.tv_comment_like).getTag());

        // Notices, newest first: Bob's like of the other post, Carl's and Bob's comments.
        Notification notices = open(Notification.class, intent(Notification.class));
        RecyclerView list = loaded(notices, R.id.rv_notify_users);
        assertEquals(3, count(list));
        Menu search = menu(notices, null);
        search(search, R.id.liked_user_search, "carl");
        waitFor(() -> count(list) == 1);
        // The filtered row opens the details of its own notice's post.
        tap(row(list, 0), R.id.ll_notify_body);
        assertEquals(post, startedAs(notices, NotificationDetails.class).getStringExtra("tmp_id"));
        tap(row(list, 0), R.id.tv_notify_settings);
        pick("Remove notification");
        confirm();
        // Removing the filtered row empties the filtered list. Clearing the search shows the two
        // remaining notices, both from the first commenter, and the server holds the same 2.
        waitFor(() -> count(list) == 0);
        search(search, R.id.liked_user_search, "");
        waitFor(() -> count(list) == 2);
        for (int i = 0; i < 2; i++) {
            assertTrue(at(list, i, R.id.tv_notify_username).startsWith(bob.getNaileditId()));
        }
        assertEquals(2, body(api().getNotification(me.getUId())).getRecords().size());
    }

    // ---- helpers ----

    static <T> T body(retrofit2.Call<T> call) {
        // Runs a Retrofit call synchronously and returns its body, which Retrofit leaves null for
        // a non-2xx reply. IOException is rethrown unchecked so callers, lambdas among them, need
        // no throws clause.
        try {
            return call.execute().body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static void follow(Record who, Record whom) {
        // who follows whom with status "1", and the reply body is discarded.
        body(api().followUnfollow(who.getUId(), whom.getUId(), "1"));
    }

    /** The member's posts, newest first. */
    static List<TimelinePostPojo.Record> postsOf(Record m) {
        // Asks for the member's timeline as that member. The tests rely on index 0 being the
        // member's newest post.
        return body(api().getFFTimeLinePostList(m.getUId(), m.getUId())).getRecords();
    }

    static String textPost(Record m, String text, String tag) {
        // Posts text with file type "0", then reads the new tmp id back as the member's newest
        // post.
        body(api().uploadTextPost(m.getUId(), text, tag, "0"));
        return postsOf(m).get(0).getTmpId();
    }

    static void filePost(Record m, String name, byte[] data, String type) {
        MediaType plain = MediaType.parse("text/plain");
        // Builds a multipart upload: the "file" part with the bytes, then plain text parts for the
        // name, user id, caption "caption " + name, file type and tag "Farming", and a last part
        // "0".
        body(api().uploadFile(MultipartBody.Part.createFormData("file", name, RequestBody.create(MediaType.parse("*/*"), data)),
                RequestBody.create(plain, name), RequestBody.create(plain, m.getUId()), RequestBody.create(plain, "caption " + name),
                RequestBody.create(plain, type), RequestBody.create(plain, "Farming"), RequestBody.create(plain, "0")));
    }

    static List<String> likers(String post) {
        List<String> ids = new ArrayList<>();
        // Collects the likers' ids in the order the server returns them.
        for (PostLikedUserPojo.Record r : body(api().getLikdeUsers(post)).getRecords()) {
            ids.add(r.getNaileditId());
        }
        return ids;
    }

    static List<PostCommentUserPojo.Record> comments(String post, Record viewer) {
        return body(api().getCommentsUsers(post, viewer.getUId())).getRecords();
    }

    /** Where "Download post" saves the post's file. */
    static File saved(TimelinePostPojo.Record post) {
        // Example: a type 2 post named "uploads/x.jpg" maps to AppName/AppName Images/x.jpg under
        // external storage, where AppName is app_name without spaces. Type 0 maps to an empty
        // kind, and a posted name without "/" throws.
        String app = RuntimeEnvironment.getApplication().getString(R.string.app_name).replace(" ", "");
        String[] kinds = {"", "Images", "Images", "Video", "Video", "Audio", "Audio"};
        return new File(Environment.getExternalStorageDirectory(), app + "/" + app + " "
                + kinds[Integer.parseInt(post.getFileType())] + "/" + post.getPostedFileName().split("/")[1]);
    }

    /** A JPEG picture in external storage. */
    static File picture(String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Compressing a 40×30 bitmap as a JPEG at quality 90 gives small but real picture bytes.
        // Files.write overwrites any file already at that name.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    static MainActivity home() {
        return open(MainActivity.class, intent(MainActivity.class, "nav_id", ""));
    }

    static RecyclerView timeline() {
        return loaded(home(), R.id.rv_timeline_post);
    }

    static Fragment shown(MainActivity main) {
        // Fragment transactions commit asynchronously, so pending ones are run first to let
        // findFragmentById see the fragment now shown.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** The activity's list once its adapter is set. */
    static RecyclerView loaded(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        // A set adapter marks the list as loaded; before that, count on this list would throw.
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    static int count(RecyclerView list) {
        // Throws if the list has no adapter yet.
        return list.getAdapter().getItemCount();
    }

    static Intent startedAs(Activity activity, Class<?> type) {
        // Fails with a NullPointerException when nothing was started.
        Intent next = started(activity);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** CreateNewPost once its tags have come, with the tag chosen and the text typed. */
    static CreateNewPost newPost(String tag, String text) {
        CreateNewPost screen = open(CreateNewPost.class, intent(CreateNewPost.class));
        Spinner spinner = screen.findViewById(R.id.spinner_tags);
        waitFor(() -> spinner.getAdapter() != null);
        // The index comes from the spinner's own items, so the "# Tag" header at 0 shifts every
        // tag up by one.
        spinner.setSelection(tags(screen).indexOf(tag));
        // A Spinner reports its selection only after layout, so it is laid out and the main looper
        // is idled to run that callback before the text is typed.
        lay(spinner, 1000);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.et_post_msg)).setText(text);
        return screen;
    }

    static List<String> tags(CreateNewPost screen) {
        Spinner spinner = screen.findViewById(R.id.spinner_tags);
        List<String> tags = new ArrayList<>();
        // Each item is read as the text the spinner shows.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            tags.add(String.valueOf(spinner.getAdapter().getItem(i)));
        }
        return tags;
    }

    /** Confirms the picture in the crop dialog. */
    static void crop() {
        Dialog crop = ShadowDialog.getLatestDialog();
        // Taps done, then confirms the dialog that follows, and asserts that the crop dialog has
        // closed.
        click(crop.findViewById(R.id.ibtn_compress_done));
        confirm();
        assertFalse(crop.isShowing());
    }

    static void lay(View view, int height) {
        // The exact 1000-pixel width and the given height make the view lay out its children
        // whatever the window size.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, height);
    }

    /** The row at the position, scrolled into a 1000-pixel high list. */
    static View row(RecyclerView list, int position) {
        // Scrolling and then laying out binds the row; without the layout,
        // findViewHolderForAdapterPosition returns null and the call throws. Binding the last row
        // of a page is also what asks for the next page in the paging tests.
        list.scrollToPosition(position);
        lay(list, 1000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void tap(View parent, int id) {
        click(parent.findViewById(id));
    }

    static void tap(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static String at(RecyclerView list, int position, int id) {
        // Reads a view's text from the row at that position, binding the row first.
        return text(row(list, position), id);
    }

    static String text(View parent, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static int resource(View parent, int id) {
        // getCreatedFromResId gives the resource id the image's drawable was made from, which the
        // tests compare with R.drawable values.
        return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static Menu menu(Activity activity, Fragment fragment) {
        // A fresh MenuBuilder, not the menu on screen. The SearchViews that search types into are
        // the ones onCreateOptionsMenu creates on this call.
        MenuBuilder menu = new MenuBuilder(activity);
        // A fragment fills the menu when one is given, such as the home fragment; otherwise the
        // activity does.
        if (fragment != null) {
            fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        } else {
            activity.onCreateOptionsMenu(menu);
        }
        return menu;
    }

    static void search(Menu menu, int item, String query) {
        ((SearchView) menu.findItem(item).getActionView()).setQuery(query, false);
    }

    /** Picks the item of a post's menu (the row's or the details'), confirming a removal. */
    static void remove(View post, String item) {
        // Opens the post's menu through tv_remove_post and picks the item. The helper confirms
        // afterwards only for "Remove post".
        tap(post, R.id.tv_remove_post);
        pick(item);
        if (item.equals("Remove post")) {
            confirm();
        }
    }

    /** Taps the positive button of the dialog shown last. */
    static void confirm() {
        // button1 is the positive button id of an AlertDialog.
        click(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
    }

    /** Taps the item of the popup menu shown last. */
    static void pick(String title) {
        // Idling first makes sure a popup posted by the tap is on screen.
        shadowOf(Looper.getMainLooper()).idle();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        String[] names = windows.getViewRootNames();
        // Windows are searched newest first. The first window with a ListView is taken as the
        // popup; if none of its items match, the search stops there and fails rather than looking
        // in older windows.
        for (int i = names.length - 1; i >= 0; i--) {
            ListView items = find(windows.getRootView(names[i]));
            if (items != null) {
                for (int p = 0; p < items.getAdapter().getCount(); p++) {
                    if (title.equals(((MenuItem) items.getAdapter().getItem(p)).getTitle().toString())) {
                        // The click is sent with a null view and the position as the id.
                        items.performItemClick(null, p, p);
                        shadowOf(Looper.getMainLooper()).idle();
                        return;
                    }
                }
                break;
            }
        }
        fail("no popup item " + title);
    }

    private static ListView find(View view) {
        // Depth first, children before the view itself, so the first ListView found in child order
        // is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ListView ? (ListView) view : null;
    }
}
