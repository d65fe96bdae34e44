/*
 * Drives the chat list, one-to-one and group chats, group creation and management, and push
 * handling against AppTest's in-process stub server. Each test registers fresh members and seeds
 * follows, messages and groups through the app's API interface. It stores one member as logged in,
 * opens activities with Robolectric, and checks both the views and what the server holds
 * afterwards. SERVER.failing(names) makes chosen endpoints fail, SERVER.failing() resets them, and
 * the base class calls the reset after each test. The helpers at the end run the main looper,
 * scroll RecyclerViews to bind rows, and find menus and popups by walking view trees.
 */
package bravabex.nailed.them;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import pojoClasses.ChatMembersPojo;
import pojoClasses.ChatMessagePojo;
import pojoClasses.GroupMembersPojo;
import pojoClasses.RegLoginPojo;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Chat list, chat, groups and push messages, then the rules they rest on. */
public class ChatJobsTest extends AppTest {

    // ---- chat list ----

    @Test
    public void chatListJob() throws Exception {
        RegLoginPojo.Record me = member("List Owner"), friend = member("List Friend"), writer = member("List Writer");
        // This member is registered but never followed, messaged or grouped, so the expected list
        // below must leave it out.
        member("List Stranger");
        follow(me, friend);
        // Group index "0" marks a one-to-one message to the owner.
        say(writer, me.getUId(), "hello from writer", "0");
        // newGroup returns the group's id, read back from the creator's chat list; posting to the
        // group passes that id both as recipient and as group index.
        String group = newGroup(friend, "Farm Talk", me);
        say(friend, group, "group news", group);
        logIn(me);

        // Opens MainActivity on nav_id "2" and returns once the chat list has an adapter, which
        // means its first answer has been applied.
        MainActivity main = chatTab();
        RecyclerView list = main.findViewById(R.id.rv_chatmember_users);
        // Both membership and order are pinned here; an "admin" row is expected although this test
        // posts nothing as admin.
        assertEquals(Arrays.asList("Farm Talk", writer.getNaileditId(), "admin", friend.getNaileditId()), names(list));
        View row = row(list, R.id.tv_chatroomuser_username, writer.getNaileditId());
        assertEquals("hello from writer", text(row, R.id.tv_chatroom_message));
        // One unread message from the writer; the push below raises this count.
        assertEquals("1", text(row, R.id.tv_chatroom_msg_count));

        // The search box is the action view of a toolbar menu item; setQuery without submit
        // filters the list as typing would.
        SearchView search = (SearchView) actionBarMenu(main).findItem(R.id.all_chatuser_search).getActionView();
        search.setQuery(writer.getNaileditId(), false);
        // Filtering is awaited rather than asserted at once, and clearing the query must bring
        // back all four rows.
        waitFor(() -> count(list) == 1);
        assertEquals(Collections.singletonList(writer.getNaileditId()), names(list));
        search.setQuery("", false);
        waitFor(() -> count(list) == 4);

        // Reports the app as foreground, so the push reaches the shown list; pushMessagesJob
        // checks the background case, where only a notification appears.
        appInForeground(true);
        // A push from the writer is expected to replace that row's last message and raise its
        // unread count from 1 to 2.
        deliver(pushData("2", writer, "are you there"));
        row = row(list, R.id.tv_chatroomuser_username, writer.getNaileditId());
        assertEquals("are you there", text(row, R.id.tv_chatroom_message));
        assertEquals("2", text(row, R.id.tv_chatroom_msg_count));
    }

    @Test
    public void groupPushChangesTheGroupRowNotTheSendersOwn() throws Exception {
        RegLoginPojo.Record me = member("Row Owner"), sender = member("Row Sender");
        String group = newGroup(sender, "Row Group", me);
        say(sender, group, "old news", group);
        // This is also a one-to-one message, so the sender has a personal row beside the group
        // row.
        say(sender, me.getUId(), "just us", "0");
        logIn(me);

        MainActivity main = chatTab();
        RecyclerView list = main.findViewById(R.id.rv_chatmember_users);
        // The sender's one-to-one row and the group row are separate rows of the list.
        assertEquals(Arrays.asList(sender.getNaileditId(), "Row Group", "admin"), names(list));
        appInForeground(true);
        JSONObject push = pushData("2", sender, "new news");
        // Setting group_index to the group id turns the same push into a group message: the group
        // row takes the text, while the sender's own row keeps its message and its count of 1.
        push.getJSONObject("sender").put("group_index", group);
        deliver(push);
        assertEquals("new news", text(row(list, R.id.tv_chatroomuser_username, "Row Group"), R.id.tv_chatroom_message));
        View own = row(list, R.id.tv_chatroomuser_username, sender.getNaileditId());
        assertEquals("just us", text(own, R.id.tv_chatroom_message));
        assertEquals("1", text(own, R.id.tv_chatroom_msg_count));
    }

    @Test
    public void chatListOutlivesServerErrors() throws Exception {
        RegLoginPojo.Record me = member("Error Owner"), friend = member("Error Friend");
        // Fifty writers each leave one note; the first page holds 50 rows, so the 51st row awaited
        // at the end can only come from a second page request.
        for (int i = 0; i < 50; i++) {
            say(member("Error Writer " + i), me.getUId(), "note " + i, "0");
        }
        logIn(me);
        appInForeground(true);
        // With the chat-list endpoint failing, the screen is expected to toast "Error".
        SERVER.failing("get_group_chat_users");
        // Kept as a controller so this failed screen can be paused before a working one is opened.
        ActivityController<MainActivity> failed = Robolectric.buildActivity(MainActivity.class, intent(MainActivity.class, "nav_id", "2")).setup();
        toast("Error");
        // a push with no list shown yet changes nothing
        deliver(pushData("2", friend, "too early"));
        failed.pause();

        // Errors are cleared before the second screen, which loads its first page normally.
        SERVER.failing();
        MainActivity main = chatTab();
        RecyclerView list = main.findViewById(R.id.rv_chatmember_users);
        assertEquals(50, count(list));
        // Only the next-page request fails now; the bottom progress bar must hide again and the
        // count must stay at 50.
        SERVER.failing("get_group_chat_users");
        // layout gives the list child views at its current size; the huge scroll then reaches the
        // end, which asks for the next page.
        layout(list);
        list.scrollBy(0, 1000000);
        View more = main.findViewById(R.id.pb_bottom_chatuser_refresh);
        waitFor(() -> more.getVisibility() == View.GONE);
        assertEquals(50, count(list));
        // the failed page is asked for again
        SERVER.failing();
        // A small scroll back and forth reaches the end again, which makes the list ask again for
        // the page that failed.
        list.scrollBy(0, -5);
        list.scrollBy(0, 5);
        waitFor(() -> count(list) == 51);
    }

    @Test
    public void earlierDatesShowTheirDay() throws Exception {
        RegLoginPojo.Record me = member("Date Owner"), friend = member("Date Friend");
        say(friend, me.getUId(), "today", "0");
        logIn(me);
        appInForeground(true);
        // A timestamp a year back in the server's "yyyy-MM-dd HH:mm:ss" form. shown is the same
        // moment as the screen should print it: day, short month name, then 12-hour time with its
        // marker in the default locale. For example, 14:07 prints as 02:07 PM after the day and
        // month in an English locale.
        String then = java.time.LocalDateTime.now().minusYears(1).format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        String shown = new java.text.SimpleDateFormat("dd LLL, hh:mm a").format(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(then));
        JSONObject old = pushData("2", friend, "last year");
        old.put("timestamp", then);

        MainActivity main = chatTab();
        RecyclerView list = main.findViewById(R.id.rv_chatmember_users);
        // A message from today shows only the time: two digits, a colon, two digits, then a marker
        // such as AM or PM.
        assertTrue(text(row(list, R.id.tv_chatroomuser_username, friend.getNaileditId()), R.id.tv_chatroom_timestamp).matches("\\d\\d:\\d\\d \\S+"));
        // The old-dated push becomes the row's last message, so its timestamp switches to the day
        // form.
        deliver(old);
        assertEquals(shown, text(row(list, R.id.tv_chatroomuser_username, friend.getNaileditId()), R.id.tv_chatroom_timestamp));

        // Opened directly with the extras other screens pass; "group_index" "0" marks a one-to-one
        // chat.
        PersonalChat chat = open(PersonalChat.class, intent(PersonalChat.class, "chat_user_id", friend.getUId(),
                "user_nailedit_id", friend.getNaileditId(), "fullname", friend.getFullname(), "from", "2", "group_index", "0"));
        RecyclerView messages = messages(chat, 1);
        assertTrue(text(row(messages, 0), R.id.tv_msg_chat_datetime).matches("\\d\\d:\\d\\d \\S+"));
        // The same push, delivered while this chat is open, is appended as a second message that
        // must also show the day form.
        deliver(old);
        assertEquals(shown, text(row(messages, 1), R.id.tv_msg_chat_datetime));
    }

    // ---- chat ----

    @Test
    public void chatFromListJob() throws Exception {
        RegLoginPojo.Record me = member("Chat Owner"), friend = member("Chat Friend");
        follow(me, friend);
        // One message each way: the friend's is unread for the owner, and the owner's "second" is
        // the newest.
        say(friend, me.getUId(), "first", "0");
        say(me, friend.getUId(), "second", "0");
        logIn(me);
        MainActivity main = chatTab();
        RecyclerView list = main.findViewById(R.id.rv_chatmember_users);
        View listRow = row(list, R.id.tv_chatroomuser_username, friend.getNaileditId());
        // Only the friend's message counts as unread; the owner's own message does not.
        assertEquals("1", text(listRow, R.id.tv_chatroom_msg_count));
        click(listRow.findViewById(R.id.rl_chatroomuser_body));
        // Opening from the list passes from "1"; chatFromProfileJob expects "2" when the chat
        // starts from a profile.
        Intent open = started(main);
        assertEquals(PersonalChat.class.getName(), open.getComponent().getClassName());
        assertEquals("1", open.getStringExtra("from"));
        assertEquals(friend.getUId(), open.getStringExtra("chat_user_id"));

        // The started intent is opened as is, so the chat gets exactly the extras the list passed.
        PersonalChat chat = open(PersonalChat.class, open);
        RecyclerView messages = messages(chat, 2);
        assertEquals(Arrays.asList("first", "second"), messageTexts(messages));
        // View type 0 is a message received in a one-to-one chat and 1 is one's own;
        // groupAndAdminChatsDifferFromOneToOne adds 2 for received group messages.
        assertEquals(Arrays.asList(0, 1), types(messages));
        assertEquals("@" + friend.getNaileditId(), chat.getSupportActionBar().getSubtitle());
        // the tapped row of the list now shows the last message, read
        assertEquals("second", text(listRow, R.id.tv_chatroom_message));
        assertEquals(View.GONE, listRow.findViewById(R.id.tv_chatroom_msg_count).getVisibility());

        ((EditText) chat.findViewById(R.id.emoji_et_personal_chat)).setText("third");
        // Sending is checked on both sides: the list grows to three, and the server's record, read
        // as the friend, holds the text and the owner as sender.
        click(chat.findViewById(R.id.img_send_personal_chat));
        waitFor(() -> count(messages) == 3);
        assertEquals("third", messageTexts(messages).get(2));
        // Read as the friend, the newest record is the owner's message.
        ChatMessagePojo.Record sent = last(conversation(friend, me.getUId(), "0"));
        assertEquals("third", sent.getChatMessage());
        assertEquals(me.getUId(), sent.getSenderId());

        // A small file whose exact bytes must come back unchanged when the server serves the
        // uploaded chat file.
        File picture = File.createTempFile("photo", ".png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        click(chat.findViewById(R.id.img_attach_personal_chat));
        pick(chat, picture);
        waitFor(() -> count(messages) == 4);
        ChatMessagePojo.Record file = last(conversation(friend, me.getUId(), "0"));
        assertEquals("0", file.getFileType());
        // The upload is compared byte for byte with what the stub server serves at the record's
        // chat file path.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), served(file.getChatFile()));

        // The same Menu object is read again after each tap, so item visibility reflects the
        // selection at that moment.
        Menu menu = actionBarMenu(chat);
        assertTrue(menu.findItem(R.id.block_chat_user).isVisible());
        assertFalse(menu.findItem(R.id.group_info_chat).isVisible());
        assertFalse(menu.findItem(R.id.delete_chat_message).isVisible());
        // Tapping a message selects it and brings up the delete item; settle lets the menu refresh
        // before it is read.
        click(row(messages, 1));
        settle();
        assertTrue(menu.findItem(R.id.delete_chat_message).isVisible());
        click(row(messages, 1)); // a second tap unselects
        settle();
        assertFalse(menu.findItem(R.id.delete_chat_message).isVisible());
        // Selects the friend's "first" and the owner's "third"; after the delete, "second" and the
        // picture, whose text is empty, remain.
        click(row(messages, 0));
        click(row(messages, 2));
        settle();
        select(chat, R.id.delete_chat_message);
        confirm();
        waitFor(() -> count(messages) == 2);
        assertEquals(Arrays.asList("second", ""), messageTexts(messages));
        // The delete clears the selection, which hides the delete item again.
        assertFalse(menu.findItem(R.id.delete_chat_message).isVisible());
        // one's own message is gone for both; the other's only for oneself
        assertEquals(2, conversation(me, friend.getUId(), "0").size());
        assertEquals(Arrays.asList("first", "second", ""), texts(conversation(friend, me.getUId(), "0")));
    }

    @Test
    public void chatFromProfileJob() throws Exception {
        RegLoginPojo.Record me = member("Profile Owner"), friend = member("Profile Friend");
        follow(me, friend);
        say(friend, me.getUId(), "hi there", "0");
        logIn(me);
        // The message button is awaited because it is expected to become visible only after the
        // profile's data arrives.
        OtherUserProfile profile = open(OtherUserProfile.class, intent(OtherUserProfile.class,
                "other_user_id", friend.getUId(), "nailedit_id", friend.getNaileditId()));
        View message = profile.findViewById(R.id.btn_other_user_message);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        click(message);
        Intent open = started(profile);
        assertEquals("2", open.getStringExtra("from"));

        PersonalChat chat = open(PersonalChat.class, open);
        RecyclerView messages = messages(chat, 1);
        // The chat opened from the profile shows the friend's full name as its title and loads the
        // one earlier message.
        assertEquals("Profile Friend", chat.getSupportActionBar().getTitle());
        assertEquals(Collections.singletonList("hi there"), messageTexts(messages));

        select(chat, R.id.block_chat_user);
        toast("User blocked");
        // say returns the server's msg field: "2" while the owner has the friend blocked, and "1"
        // once the friend is unblocked.
        assertEquals("2", say(friend, me.getUId(), "still there?", "0"));
        select(chat, R.id.unblock_chat_user);
        toast("User unblocked");
        assertEquals("1", say(friend, me.getUId(), "still there?", "0"));
    }

    @Test
    public void chatSaysWhenTheServerFails() throws Exception {
        RegLoginPojo.Record me = member("Erring Owner"), friend = member("Erring Friend");
        follow(me, friend);
        say(friend, me.getUId(), "kept", "0");
        logIn(me);
        Intent open = intent(PersonalChat.class, "chat_user_id", friend.getUId(), "user_nailedit_id", friend.getNaileditId(),
                "fullname", friend.getFullname(), "from", "2", "group_index", "0");
        // With the message list failing, opening the chat is expected to toast "Error".
        SERVER.failing("personal_group_chat_messages");
        open(PersonalChat.class, open);
        toast("Error");

        // On the second screen loading works, but sending, deleting and blocking fail, and each
        // failure is expected to toast "Error".
        SERVER.failing("create_group_chat_text_msg", "remove_chat_msg", "block_unblock");
        PersonalChat chat = open(PersonalChat.class, open);
        RecyclerView messages = messages(chat, 1);
        // Each reset clears the last toast, so the toast() wait that follows matches a new toast
        // rather than the one already shown.
        ShadowToast.reset();
        ((EditText) chat.findViewById(R.id.emoji_et_personal_chat)).setText("lost");
        click(chat.findViewById(R.id.img_send_personal_chat));
        toast("Error");
        ShadowToast.reset();
        click(row(messages, 0));
        select(chat, R.id.delete_chat_message);
        confirm();
        toast("Error");
        ShadowToast.reset();
        select(chat, R.id.block_chat_user);
        toast("Error");
        // Nothing changed on screen: the unsent text was not added and the selected message was
        // not removed.
        assertEquals(Collections.singletonList("kept"), messageTexts(messages));
        SERVER.failing();
        // Because blocking failed, the friend can still send a message, and the server answers
        // "1".
        assertEquals("1", say(friend, me.getUId(), "not blocked", "0"));
    }

    @Test
    public void chatRowsReleaseTheirPlayersAndReportFailedDownloads() throws Exception {
        RegLoginPojo.Record me = member("Rows Owner"), friend = member("Rows Friend");
        // Thirty messages make more rows than the screen holds, so binding all of them recycles
        // holders.
        for (int i = 0; i < 30; i++) {
            say(friend, me.getUId(), "line " + i, "0");
        }
        logIn(me);
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is recorded, so the test can count players per bound row and
        // see which ones reached END.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        PersonalChat chat = open(PersonalChat.class, intent(PersonalChat.class, "chat_user_id", friend.getUId(),
                "user_nailedit_id", friend.getNaileditId(), "fullname", friend.getFullname(), "from", "2", "group_index", "0"));
        RecyclerView messages = messages(chat, 30);
        messageTexts(messages); // binds every row, scrolling through
        // At least one player per message was created while the rows were bound.
        assertTrue(players.size() >= 30);
        // a player lives on only with a holder
        assertTrue(players.stream().filter(p -> shadowOf(p).getState() != ShadowMediaPlayer.State.END).count() < 30);

        appInForeground(true);
        // An empty-text push with file_type "0" and a chat_file the test never uploaded;
        // downloading it is expected to fail with a toast.
        JSONObject picture = pushData("2", friend, "");
        picture.getJSONObject("sender").put("file_type", "0").put("chat_file", "chat_files/gone.png");
        deliver(picture);
        waitFor(() -> count(messages) == 31);
        // Row 30 is the pushed 31st message; its download button asks for confirmation first.
        click(row(messages, 30).findViewById(R.id.img_share_file_download));
        confirm();
        toast("Error to download");
    }

    // ---- create a group ----

    @Test
    public void createGroupJob() throws Exception {
        RegLoginPojo.Record me = member("Group Maker"), b = member("Group Bee"), c = member("Group Cee");
        // Ten more members make the candidate list longer than the screen, so chooseMembers checks
        // recycled rows too.
        for (int i = 0; i < 10; i++) {
            member("Group Candidate " + i); // more candidates than the screen holds
        }
        logIn(me);
        MainActivity main = chatTab();
        // The overflow item opens a popup menu, and popupClick picks "Create new group" from it by
        // title.
        select(main, R.id.more_chat_user);
        popupClick("Create new group");
        Intent select = started(main);
        assertEquals(SelectUserForGroup.class.getName(), select.getComponent().getClassName());
        // An empty group_id starts a new group; manageGroupJob passes the group's id to add
        // members instead.
        assertEquals("", select.getStringExtra("group_id"));

        Intent create = chooseMembers(select, b, c);
        // Member ids are joined with commas in the order they were chosen.
        assertEquals(b.getUId() + "," + c.getUId(), create.getStringExtra("members_user_id"));
        for (String extra : new String[]{"group_id", "group_name", "profile_image"}) {
            assertEquals("", create.getStringExtra(extra));
        }
        CreateGroupProfile profile = open(CreateGroupProfile.class, create);
        ((EditText) profile.findViewById(R.id.emojicon_et_group_name)).setText("Harvest Crew");
        click(profile.findViewById(R.id.img_checkmark_button));
        // waitForStart keeps running the looper until the profile screen, after saving, starts its
        // next activity.
        Intent back = waitForStart(profile);
        assertEquals("2", back.getStringExtra("nav_id"));
        ChatMembersPojo.Record crew = chatRow(me, "Harvest Crew");
        // The server lists the creator first, then the chosen members; no picture was set, so
        // profile_image is empty.
        assertEquals(Arrays.asList(me.getUId(), b.getUId(), c.getUId()), memberIds(me, crew.getUId()));
        assertEquals("", crew.getProfileImage());

        // Resets the fake media store so Media.last is the file that the crop below saves.
        Media.install();
        profile = open(CreateGroupProfile.class, chooseMembers(select, b));
        ((EditText) profile.findViewById(R.id.emojicon_et_group_name)).setText("Photo Club");
        click(profile.findViewById(R.id.img_group_profile));
        pickAndCrop(profile);
        // These cropped bytes are later compared with what the server serves as the group picture.
        byte[] cropped = Files.readAllBytes(Media.last.toPath());
        click(profile.findViewById(R.id.img_checkmark_button));
        // The profile screen's next start opens MainActivity, awaited through chatTab(intent);
        // both groups must then be listed.
        MainActivity again = chatTab(waitForStart(profile));
        assertTrue(names(again.findViewById(R.id.rv_chatmember_users)).containsAll(Arrays.asList("Harvest Crew", "Photo Club")));
        assertArrayEquals(cropped, served(chatRow(me, "Photo Club").getProfileImage()));
    }

    // ---- manage a group ----

    @Test
    public void manageGroupJob() throws Exception {
        RegLoginPojo.Record me = member("Board Head"), b = member("Board Bee"), c = member("Board Cee"), d = member("Board Dee");
        String group = newGroup(me, "Village Board", b, c);
        logIn(me);
        // Kept as a controller so the screen can later go through pause, stop, restart and resume,
        // which makes it load its members again.
        ActivityController<ScrollingGroupUpdate> shown = Robolectric.buildActivity(ScrollingGroupUpdate.class,
                intent(ScrollingGroupUpdate.class, "group_id", group, "group_name", "Village Board", "profile_image", ""));
        ScrollingGroupUpdate screen = shown.setup().get();
        RecyclerView members = screen.findViewById(R.id.rv_group_members);
        // An adapter on the member list shows that the members have arrived.
        waitFor(() -> members.getAdapter() != null);
        // The viewer's own row reads "You", and only the creator carries the admin label.
        assertEquals(Arrays.asList("You", b.getNaileditId(), c.getNaileditId()), texts(members, R.id.tv_group_member_id));
        assertEquals(Arrays.asList("Group Admin", "", ""), texts(members, R.id.tv_group_member_admin));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fab_add_members).getVisibility());

        // Tapping a member's name opens a popup of admin actions; each action is checked on screen
        // and in the server's isAdmin flag, "1" and then "0".
        click(row(members, 1).findViewById(R.id.ll_name_body));
        popupClick("Make group admin");
        waitFor(() -> "Group Admin".equals(texts(members, R.id.tv_group_member_admin).get(1)));
        // Server index 1 is the same member as list row 1, as the order that memberIds returns
        // below shows.
        assertEquals("1", groupMembers(me, group).get(1).getIsAdmin());
        click(row(members, 1).findViewById(R.id.ll_name_body));
        popupClick("Dismiss as admin");
        waitFor(() -> "".equals(texts(members, R.id.tv_group_member_admin).get(1)));
        assertEquals("0", groupMembers(me, group).get(1).getIsAdmin());
        // Row 2 is the third member, removed after the confirmation dialog.
        click(row(members, 2).findViewById(R.id.ll_name_body));
        popupClick("Remove from group");
        confirm();
        waitFor(() -> count(members) == 2);
        assertEquals(Arrays.asList(me.getUId(), b.getUId()), memberIds(me, group));

        click(screen.findViewById(R.id.fab_add_members));
        Intent add = started(screen);
        assertEquals(group, add.getStringExtra("group_id"));
        // The add screen is opened with the group id, so it can mark existing members.
        SelectUserForGroup select = open(SelectUserForGroup.class, add);
        RecyclerView candidates = select.findViewById(R.id.rv_select_users_group);
        waitFor(() -> candidates.getAdapter() != null);
        // A member already in the group has this note in the row's city field in place of a city.
        assertEquals("Already added to the group", text(row(candidates, R.id.tv_id_select_users_g, b.getNaileditId()), R.id.tv_city_users_group));
        click(row(candidates, R.id.tv_id_select_users_g, d.getNaileditId()).findViewById(R.id.ll_select_users_group));
        select(select, R.id.select_user_group_next);
        // Adding members is expected to finish the select screen and toast "Members added".
        waitFor(select::isFinishing);
        assertEquals("Members added", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(me.getUId(), b.getUId(), d.getUId()), memberIds(me, group));
        // The lifecycle round trip makes the screen fetch its members again, now with the added
        // member in place of the removed one.
        shown.pause().stop().restart().resume();
        waitFor(() -> count(members) == 3);
        assertEquals(Arrays.asList("You", b.getNaileditId(), d.getNaileditId()), texts(members, R.id.tv_group_member_id));

        select(screen, R.id.action_settings);
        popupClick("Edit group profile");
        Intent edit = started(screen);
        // An empty members_user_id marks an edit of an existing group rather than a creation.
        assertEquals("", edit.getStringExtra("members_user_id"));
        CreateGroupProfile profile = open(CreateGroupProfile.class, edit);
        EditText name = profile.findViewById(R.id.emojicon_et_group_name);
        assertEquals("Village Board", name.getText().toString());
        name.setText("Village Council");
        click(profile.findViewById(R.id.img_checkmark_button));
        assertEquals("2", waitForStart(profile).getStringExtra("nav_id"));
        // Renaming leaves the group without a picture.
        assertEquals("", chatRow(me, "Village Council").getProfileImage());

        // a group without a picture is given one straight from the avatar
        Media.install();
        profile = open(CreateGroupProfile.class, edit);
        click(profile.findViewById(R.id.img_group_profile));
        pickAndCrop(profile);
        toast("Group picture updated");
        // The group's stored picture path is read back so the later steps can compare what the
        // server serves there.
        String picture = chatRow(me, "Village Council").getProfileImage();
        assertArrayEquals(Files.readAllBytes(Media.last.toPath()), served(picture));

        // a group with a picture, changed from the avatar before the picture has shown: it keeps its name
        ShadowToast.reset();
        edit.putExtra("profile_image", picture);
        // Waits for the wall clock to move into a new second before the next upload.
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) {
            Thread.sleep(50); // a new name would differ from the old one only in another second
        }
        profile = open(CreateGroupProfile.class, edit);
        click(profile.findViewById(R.id.img_group_profile));
        pickAndCrop(profile);
        toast("Group picture updated");
        // The stored path is kept, while the bytes served there become the new crop.
        assertEquals(picture, chatRow(me, "Village Council").getProfileImage());
        assertArrayEquals(Files.readAllBytes(Media.last.toPath()), served(picture));

        // once the picture shows, the avatar zooms it, and a new one set from there closes the zoom
        ShadowToast.reset();
        profile = open(CreateGroupProfile.class, edit);
        View avatar = profile.findViewById(R.id.img_group_profile);
        // Picasso batches its results on a delay of the looper clock, so the clock is moved on while waiting
        waitFor(() -> {
            settle();
            // The avatar counts as shown once its drawable's class is PicassoDrawable, compared by
            // simple name.
            return ((android.widget.ImageView) avatar).getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
        });
        click(avatar);
        // Tapping the shown picture opens a zoom dialog; its change button starts the same
        // camera/gallery sheet.
        Dialog zoom = ShadowDialog.getLatestDialog();
        click(zoom.findViewById(R.id.img_change_id));
        pickAndCrop(profile);
        toast("Group picture updated");
        // Setting the new picture from the zoom is expected to close that dialog.
        assertFalse(zoom.isShowing());
        assertEquals(picture, chatRow(me, "Village Council").getProfileImage());
    }

    @Test
    public void groupJobsShowServerErrors() throws Exception {
        RegLoginPojo.Record me = member("Failing Head"), b = member("Failing Bee"), c = member("Failing Cee");
        String group = newGroup(me, "Failing Board", b);
        logIn(me);
        Intent info = intent(ScrollingGroupUpdate.class, "group_id", group, "group_name", "Failing Board", "profile_image", "");
        // Each phase switches on just the endpoints it means to fail before opening its screen.
        SERVER.failing("get_group_members");
        open(ScrollingGroupUpdate.class, info);
        toast("Error");

        ShadowToast.reset();
        SERVER.failing("get_users_for_group");
        open(SelectUserForGroup.class, intent(SelectUserForGroup.class, "group_id", group));
        toast("Error");
        // Candidate loading works now and only adding members fails; the screen must stay open
        // afterwards.
        SERVER.failing("add_members_in_group");
        SelectUserForGroup select = open(SelectUserForGroup.class, intent(SelectUserForGroup.class, "group_id", group));
        RecyclerView candidates = select.findViewById(R.id.rv_select_users_group);
        waitFor(() -> candidates.getAdapter() != null);
        click(row(candidates, R.id.tv_id_select_users_g, c.getNaileditId()).findViewById(R.id.ll_select_users_group));
        ShadowToast.reset();
        select(select, R.id.select_user_group_next);
        toast("Error");
        assertFalse(select.isFinishing());

        // Admin changes, member removal, renaming and both kinds of group creation fail together,
        // so each action below hits its own failure.
        SERVER.failing("groupadmin_addremove_status", "remove_group_member", "group_change_name",
                "create_new_group_no_image", "create_new_group");
        RecyclerView members = open(ScrollingGroupUpdate.class, info).findViewById(R.id.rv_group_members);
        waitFor(() -> members.getAdapter() != null);
        ShadowToast.reset();
        click(row(members, 1).findViewById(R.id.ll_name_body));
        popupClick("Make group admin");
        toast("Error");
        // The admin label stays empty after the failed change.
        assertEquals("", text(row(members, 1), R.id.tv_group_member_admin));
        click(row(members, 1).findViewById(R.id.ll_name_body));
        popupClick("Remove from group");
        confirm();
        // A failed removal has a toast text of its own, and the list keeps both members.
        toast("Error to remove");
        assertEquals(2, count(members));

        ShadowToast.reset();
        // A group_id with no members_user_id makes this an edit of the existing group; its save
        // fails and the screen stays open.
        CreateGroupProfile profile = open(CreateGroupProfile.class, intent(CreateGroupProfile.class,
                "members_user_id", "", "group_id", group, "group_name", "Failing Board", "profile_image", ""));
        click(profile.findViewById(R.id.img_checkmark_button));
        toast("Error");
        assertFalse(profile.isFinishing());

        // A new group is saved first without a picture and then with one; each attempt is expected
        // to toast its own error while the screen stays open.
        profile = open(CreateGroupProfile.class, intent(CreateGroupProfile.class,
                "members_user_id", b.getUId(), "group_id", "", "group_name", "", "profile_image", ""));
        ((EditText) profile.findViewById(R.id.emojicon_et_group_name)).setText("Failing Crew");
        click(profile.findViewById(R.id.img_checkmark_button));
        toast("Creating group error");
        Media.install();
        click(profile.findViewById(R.id.img_group_profile));
        pickAndCrop(profile);
        click(profile.findViewById(R.id.img_checkmark_button));
        toast("Error to create group");
        assertFalse(profile.isFinishing());
    }

    @Test
    public void recycledGroupRowsShowTheirOwnMember() throws Exception {
        RegLoginPojo.Record head = member("Reuse Head"), b = member("Reuse Bee"), c = member("Reuse Cee");
        String group = newGroup(head, "Reuse Group", b);
        logIn(head);
        RecyclerView members = open(ScrollingGroupUpdate.class, intent(ScrollingGroupUpdate.class,
                "group_id", group, "group_name", "Reuse Group", "profile_image", "")).findViewById(R.id.rv_group_members);
        waitFor(() -> members.getAdapter() != null);
        // One holder is bound for the admin at position 0 and then for a member at 1, and it must
        // lose the admin label.
        assertEquals("", text(rebind(members, 0, 1), R.id.tv_group_member_admin)); // admin, then a member

        RecyclerView candidates = open(SelectUserForGroup.class, intent(SelectUserForGroup.class, "group_id", group))
                .findViewById(R.id.rv_select_users_group);
        waitFor(() -> candidates.getAdapter() != null);
        // Binds one holder first for b, who is already in the group, then for c, who is not; the
        // text color and enabled checkbox expected for a free candidate must come back.
        View row = rebind(candidates, candidates.getChildAdapterPosition(row(candidates, R.id.tv_id_select_users_g, b.getNaileditId())),
                candidates.getChildAdapterPosition(row(candidates, R.id.tv_id_select_users_g, c.getNaileditId())));
        assertEquals(0xFF212121, ((TextView) row.findViewById(R.id.tv_id_select_users_g)).getCurrentTextColor());
        assertTrue(row.findViewById(R.id.chk_select_users_g).isEnabled());
    }

    /** One holder of the list's adapter bound at the first position, then at the second: its view. */
    @SuppressWarnings("unchecked")
    static View rebind(RecyclerView rv, int first, int second) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        // View type 0 is passed, so this fits adapters whose rows share one type; the holder is
        // never attached to the list.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(rv, 0);
        adapter.onBindViewHolder(holder, first);
        adapter.onBindViewHolder(holder, second);
        return holder.itemView;
    }

    // ---- rules ----

    @Test
    public void groupAndAdminChatsDifferFromOneToOne() throws Exception {
        RegLoginPojo.Record me = member("Kind Owner"), b = member("Kind Bee");
        String group = newGroup(b, "Kind Group", me);
        say(b, group, "b in group", group);
        say(me, group, "me in group", group);
        // admin() is a record with only u_id "1"; its message is expected in the chat behind the
        // "admin" row.
        say(admin(), me.getUId(), "Welcome from admin", "0");
        logIn(me);
        MainActivity main = chatTab();
        RecyclerView list = main.findViewById(R.id.rv_chatmember_users);

        click(row(list, R.id.tv_chatroomuser_username, "Kind Group").findViewById(R.id.rl_chatroomuser_body));
        PersonalChat chat = open(PersonalChat.class, started(main));
        RecyclerView messages = messages(chat, 2);
        // Type 2 is a group message from another member, shown with the sender's name; 1 is the
        // owner's own message.
        assertEquals(Arrays.asList(2, 1), types(messages));
        assertEquals(b.getNaileditId(), text(row(messages, 0), R.id.tv_sender_name));
        // A group chat shows no "@id" subtitle, and its menu offers group info in place of
        // blocking.
        assertNull(chat.getSupportActionBar().getSubtitle());
        Menu menu = actionBarMenu(chat);
        assertFalse(menu.findItem(R.id.block_chat_user).isVisible());
        assertTrue(menu.findItem(R.id.group_info_chat).isVisible());
        select(chat, R.id.group_info_chat);
        Intent info = started(chat);
        assertEquals(ScrollingGroupUpdate.class.getName(), info.getComponent().getClassName());
        assertEquals(group, info.getStringExtra("group_id"));
        assertEquals("Kind Group", info.getStringExtra("group_name"));
        assertEquals("", info.getStringExtra("profile_image"));

        click(row(list, R.id.tv_chatroomuser_username, "admin").findViewById(R.id.rl_chatroomuser_body));
        Intent adminChat = started(main);
        // The admin row passes is_admin "1"; its chat shows the message as received (type 0) and
        // hides block, unblock and group info.
        assertEquals("1", adminChat.getStringExtra("is_admin"));
        chat = open(PersonalChat.class, adminChat);
        RecyclerView adminMessages = messages(chat, 1);
        assertEquals(Collections.singletonList("Welcome from admin"), messageTexts(adminMessages));
        assertEquals(Collections.singletonList(0), types(adminMessages));
        menu = actionBarMenu(chat);
        assertFalse(menu.findItem(R.id.block_chat_user).isVisible());
        assertFalse(menu.findItem(R.id.unblock_chat_user).isVisible());
        assertFalse(menu.findItem(R.id.group_info_chat).isVisible());
    }

    @Test
    public void onlyGroupAdminsManageMembers() throws Exception {
        RegLoginPojo.Record head = member("Rule Head"), me = member("Rule Member"), other = member("Rule Other");
        String group = newGroup(head, "Rule Group", me, other);
        logIn(me);
        ScrollingGroupUpdate screen = open(ScrollingGroupUpdate.class, intent(ScrollingGroupUpdate.class,
                "group_id", group, "group_name", "Rule Group", "profile_image", ""));
        RecyclerView members = screen.findViewById(R.id.rv_group_members);
        waitFor(() -> members.getAdapter() != null);
        // Seen by a plain member, only the creator is admin and the add button is gone.
        assertEquals(Arrays.asList("Group Admin", "", ""), texts(members, R.id.tv_group_member_admin));
        assertEquals(View.GONE, screen.findViewById(R.id.fab_add_members).getVisibility());
        // A popup adds a window view, so an unchanged count shows that a non-admin's tap opened
        // none.
        int windows = windowViews().size();
        click(row(members, 2).findViewById(R.id.ll_name_body));
        assertEquals(windows, windowViews().size());

        logIn(head);
        // Logged in as the creator now, to check the add screen.
        SelectUserForGroup select = open(SelectUserForGroup.class, intent(SelectUserForGroup.class, "group_id", group));
        RecyclerView candidates = select.findViewById(R.id.rv_select_users_group);
        waitFor(() -> candidates.getAdapter() != null);
        View inGroup = row(candidates, R.id.tv_id_select_users_g, me.getNaileditId());
        // Tapping a member already in the group leaves its box unchecked, so going next has
        // nothing selected and is refused with a toast.
        click(inGroup.findViewById(R.id.ll_select_users_group));
        assertFalse(((CheckBox) inGroup.findViewById(R.id.chk_select_users_g)).isChecked());
        select(select, R.id.select_user_group_next);
        assertEquals("Select at least one member", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
    }

    @Test
    public void pushMessagesJob() throws Exception {
        RegLoginPojo.Record me = member("Push Owner"), friend = member("Push Friend"), other = member("Push Other");
        say(friend, me.getUId(), "earlier", "0");
        logIn(me);
        appInForeground(true);
        Context app = RuntimeEnvironment.getApplication();
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // ShadowMediaPlayer plays a data source only once media info is registered for it; here
        // that is the default notification sound, 500 ms long with no preparation delay.
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Ring and notification volumes are set above zero before any push plays its sound.
        for (int stream : new int[]{AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION}) {
            audio.setStreamVolume(stream, 5, 0);
        }
        List<Intent> heard = new ArrayList<>();
        IntentFilter actions = new IntentFilter("pushNotification");
        for (String action : new String[]{"ADMIN_NOTIFICATION", "OTHER_NOTIFICATION"}) actions.addAction(action);
        // A local receiver collects every broadcast on the three push actions, so each case can
        // check that exactly one arrived.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, actions);
        PersonalChat chat = open(PersonalChat.class, intent(PersonalChat.class, "chat_user_id", friend.getUId(),
                "user_nailedit_id", friend.getNaileditId(), "fullname", friend.getFullname(), "from", "2", "group_index", "0"));
        RecyclerView messages = messages(chat, 1);

        // flag, action, type, nav_id, text shown
        String[][] flags = {{"2", "pushNotification", "2", "2", friend.getNaileditId() + " : news"},
                {"3", "ADMIN_NOTIFICATION", "3", "", "news"}, {"7", "OTHER_NOTIFICATION", "4", "", "news"}};
        // Each round starts with cleared records and ends by emptying the tray, so only() sees
        // this push's notification and broadcast, and one started player means one sound.
        for (String[] f : flags) {
            heard.clear();
            players.clear();
            deliver(pushData(f[0], friend, "news"));
            android.app.Notification n = only(notifications());
            assertEquals(f[4], n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
            Intent opens = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
            assertEquals(f[3], opens.getStringExtra("nav_id"));
            Intent broadcast = only(heard);
            assertEquals(f[1], broadcast.getAction());
            assertEquals(f[2], broadcast.getStringExtra("type"));
            // The broadcast carries the parsed message record as a serializable extra.
            assertEquals("news", ((ChatMessagePojo.Record) broadcast.getSerializableExtra("message")).getChatMessage());
            assertEquals(1, started(players));
            tray().cancelAll();
        }
        // the open chat took the user message and the one in the admin channel from its member
        assertEquals(Arrays.asList("earlier", "news", "news"), messageTexts(messages));
        // A push from someone else leaves the open chat unchanged.
        deliver(pushData("2", other, "not for this chat"));
        assertEquals(3, count(messages));
        tray().cancelAll();

        heard.clear();
        JSONObject noImage = pushData("2", friend, "lost");
        // Without the "image" key parsing fails, and a toast starting "Json parse error" is
        // expected.
        noImage.remove("image");
        deliver(noImage);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Json parse error"));
        JSONObject background = pushData("2", friend, "later");
        // A push marked as background and a flag "1" push must add neither a notification nor a
        // broadcast, as the two checks after them show.
        background.put("is_background", "true");
        deliver(background);
        deliver(pushData("1", friend, "flag one"));
        assertTrue(notifications().isEmpty());
        assertTrue(heard.isEmpty());

        // With the app reported as cached, a push only notifies: its entry opens the chat tab with
        // nav_id "2", and there is no broadcast and no sound.
        appInForeground(false);
        players.clear();
        deliver(pushData("2", friend, "while away"));
        assertEquals("2", shadowOf(only(notifications()).contentIntent).getSavedIntent().getStringExtra("nav_id"));
        assertTrue(heard.isEmpty());
        assertEquals(0, started(players));
    }

    @Test
    public void pushWithAKeyMissingToastsFromTheWorkerThread() throws Exception {
        RegLoginPojo.Record friend = member("Worker Friend");
        appInForeground(true);
        for (String flag : new String[]{"2", "3", "7"}) {
            ShadowToast.reset();
            JSONObject data = pushData(flag, friend, "lost");
            data.remove("image");
            // Each flag gets a new service and a push without the "image" key.
            MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
            Throwable[] thrown = new Throwable[1];
            // onMessageReceived runs on a plain thread, as the messaging service calls it off the
            // main thread; anything thrown is kept so the test can assert that none escaped.
            Thread worker = new Thread(() -> {
                try {
                    service.onMessageReceived(new RemoteMessage("server", Collections.singletonMap("data", data.toString()), null));
                } catch (Throwable t) {
                    thrown[0] = t;
                }
            });
            worker.start();
            worker.join();
            assertNull(flag, thrown[0]);
            // The toast is expected only after settle runs the work queued on the main looper.
            settle();
            // The flag is the assertion message, so a failure names its case.
            assertTrue(flag, ShadowToast.getTextOfLatestToast().startsWith("Json parse error"));
        }
    }

    @Test
    public void chatListAsksForEachPageOnce() throws Exception {
        RegLoginPojo.Record me = member("Page Owner");
        // Fifty-five writers: the first page holds 50 rows, and the second page brings the count
        // to 56.
        for (int i = 0; i < 55; i++) {
            say(member("Page Writer " + i), me.getUId(), "note " + i, "0");
        }
        logIn(me);
        MainActivity main = chatTab();
        RecyclerView list = main.findViewById(R.id.rv_chatmember_users);
        assertEquals(50, count(list));
        layout(list);
        list.scrollBy(0, 1000000);
        // a second scroll reaches the end again before the page has come
        list.scrollBy(0, -5);
        list.scrollBy(0, 5);
        // Waiting for at least 56 rather than exactly 56 leaves room for a duplicate request to
        // land before the checks below.
        waitFor(() -> count(list) >= 56);
        // Moves the clock on, gives the server time to answer any second request, and runs the
        // looper again; a page added twice would raise the count or repeat names.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(500);
        shadowOf(getMainLooper()).idle();
        assertEquals(56, count(list));
        // A set of the names catches a row shown twice.
        assertEquals(56, new java.util.HashSet<>(names(list)).size());
    }

    // ---- helpers ----

    static MainActivity chatTab() {
        // nav_id "2" opens MainActivity on the chat list.
        return chatTab(intent(MainActivity.class, "nav_id", "2"));
    }

    static MainActivity chatTab(Intent intent) {
        MainActivity main = open(MainActivity.class, intent);
        // An adapter on the chat list shows that its first answer has arrived; a screen that never
        // gets one fails after waitFor's 15 seconds.
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.rv_chatmember_users)).getAdapter() != null);
        return main;
    }

    static RecyclerView messages(PersonalChat chat, int count) {
        RecyclerView messages = chat.findViewById(R.id.rv_personal_chat);
        // Waits for exactly count messages, so a wrong expectation fails by timing out rather than
        // on an assert.
        waitFor(() -> count(messages) == count);
        return messages;
    }

    static long started(List<MediaPlayer> players) {
        // Counts players still in STARTED, whose sound is playing.
        return players.stream().filter(p -> shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED).count();
    }

    static RegLoginPojo.Record admin() {
        // Only the id is set, which is all say() reads from a sender.
        RegLoginPojo.Record admin = new RegLoginPojo.Record();
        admin.setUId("1");
        return admin;
    }

    static void follow(RegLoginPojo.Record a, RegLoginPojo.Record b) throws Exception {
        // Follows both ways, and each answer must be "1".
        assertEquals("1", api().followUnfollow(a.getUId(), b.getUId(), "1").execute().body().getMsg());
        assertEquals("1", api().followUnfollow(b.getUId(), a.getUId(), "1").execute().body().getMsg());
    }

    static String say(RegLoginPojo.Record from, String to, String text, String group) throws Exception {
        // Returns the server's msg without asserting it, so callers can check refused messages.
        return api().createChatMessage(from.getUId(), to, text, group).execute().body().getMsg();
    }

    static String newGroup(RegLoginPojo.Record by, String name, RegLoginPojo.Record... with) throws Exception {
        // Ids are joined with commas; the group id is then read from the creator's chat row whose
        // name matches, so the first such row wins.
        String ids = Arrays.stream(with).map(RegLoginPojo.Record::getUId).collect(Collectors.joining(","));
        assertEquals("1", api().createNewGroupNoImage(by.getUId(), name, ids).execute().body().getMsg());
        return chatRow(by, name).getUId();
    }

    static ChatMembersPojo.Record chatRow(RegLoginPojo.Record of, String name) throws Exception {
        // Only the list asked for with 0 is searched, and a missing row fails the test.
        for (ChatMembersPojo.Record r : api().getChatMembers(of.getUId(), 0).execute().body().getRecords()) {
            if (r.getNaileditId().equals(name)) return r;
        }
        throw new AssertionError("no chat row " + name);
    }

    static List<ChatMessagePojo.Record> conversation(RegLoginPojo.Record viewer, String other, String group) throws Exception {
        ChatMessagePojo reply = api().getGroupChatMessages(viewer.getUId(), other, group).execute().body();
        // A reply without records becomes an empty list, so an emptied conversation has size 0.
        return reply.getRecords() == null ? new ArrayList<>() : reply.getRecords();
    }

    static List<String> texts(List<ChatMessagePojo.Record> records) {
        return records.stream().map(ChatMessagePojo.Record::getChatMessage).collect(Collectors.toList());
    }

    static <T> T last(List<T> list) {
        // Throws on an empty list.
        return list.get(list.size() - 1);
    }

    static List<GroupMembersPojo.Record> groupMembers(RegLoginPojo.Record viewer, String group) throws Exception {
        return api().getGroupMembers(viewer.getUId(), group).execute().body().getRecords();
    }

    static List<String> memberIds(RegLoginPojo.Record viewer, String group) throws Exception {
        return groupMembers(viewer, group).stream().map(GroupMembersPojo.Record::getUId).collect(Collectors.toList());
    }

    static byte[] served(String path) throws Exception {
        // The path is taken relative to the stub server's base URL.
        try (InputStream in = new URL(SERVER.url() + path).openStream()) {
            return in.readAllBytes();
        }
    }

    /** SelectUserForGroup from its intent: checks the members and goes next; the intent it starts. */
    static Intent chooseMembers(Intent select, RegLoginPojo.Record... chosen) {
        SelectUserForGroup screen = open(SelectUserForGroup.class, select);
        RecyclerView candidates = screen.findViewById(R.id.rv_select_users_group);
        waitFor(() -> candidates.getAdapter() != null);
        List<String> names = new ArrayList<>();
        for (RegLoginPojo.Record m : chosen) {
            // Each chosen member's row is tapped by its id; names keeps the order of the taps.
            click(row(candidates, R.id.tv_id_select_users_g, m.getNaileditId()).findViewById(R.id.ll_select_users_group));
            names.add(m.getNaileditId());
        }
        // every row, scrolled through, shows checked just the chosen members
        List<String> checked = new ArrayList<>();
        // row scrolls each position into view, so rows bound after recycling are checked too.
        for (int i = 0; i < count(candidates); i++) {
            View row = row(candidates, i);
            if (((CheckBox) row.findViewById(R.id.chk_select_users_g)).isChecked()) checked.add(text(row, R.id.tv_id_select_users_g));
        }
        assertEquals(names, checked);
        select(screen, R.id.select_user_group_next);
        // Returns the intent that the select screen started on going next.
        return started(screen);
    }

    static Intent waitForStart(Activity activity) {
        Intent[] next = new Intent[1];
        // The array carries the intent out of the lambda, which cannot assign a local; started()
        // consumes the entry it returns.
        waitFor(() -> (next[0] = started(activity)) != null);
        return next[0];
    }

    /** Answers the file picker the activity started last with the file. */
    static void pick(Activity activity, File file) {
        // A for-result start is also recorded as a plain start; that entry is drained too, so a
        // later started() returns the next start.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(started(activity));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Running the looper lets the activity handle the result.
        shadowOf(getMainLooper()).idle();
    }

    /** From the camera/gallery sheet: the gallery, a picture, and the crop confirmed. */
    static void pickAndCrop(Activity activity) throws Exception {
        // Chooses gallery on the sheet, answers the picker with an empty temp file, presses done
        // on the crop dialog, then OK on the platform AlertDialog that follows.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery));
        pick(activity, File.createTempFile("gallery", ".jpg"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_compress_done));
        // This dialog is the platform AlertDialog, while confirm() casts to the support one; each
        // cast must match the dialog the screen shows.
        click(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE));
    }

    /** OK on the confirmation dialog shown last. */
    static void confirm() {
        click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
    }

    static JSONObject pushData(String flag, RegLoginPojo.Record from, String text) throws Exception {
        // The sender key "nailedit_it" is used as spelled; file_type "6", group_index "0" and
        // is_admin "0" are defaults that tests override per case.
        JSONObject sender = new JSONObject().put("u_id", from.getUId()).put("nailedit_it", from.getNaileditId()).put("fullname", from.getFullname())
                .put("file_type", "6").put("chat_file", "").put("message_id", "0").put("group_index", "0").put("is_admin", "0");
        // Holds a title, the flag, a background mark, an image, the text and a fixed timestamp;
        // tests remove or replace keys to reach other paths.
        return new JSONObject().put("title", "New message").put("firebase_flag", flag).put("is_background", "false")
                .put("image", "").put("message", text).put("timestamp", "2026-08-01 10:00:00").put("sender", sender);
    }

    /** A data push as the messaging service receives it: the payload under the key "data". */
    static void deliver(JSONObject data) {
        // A new service is made for each push, created through Robolectric so its lifecycle has
        // run.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage("server", Collections.singletonMap("data", data.toString()), null));
        // settle runs what the service posted to the main looper.
        settle();
    }

    static void appInForeground(boolean foreground) {
        Context app = RuntimeEnvironment.getApplication();
        // A single running process for the app's package, foreground or cached; code that inspects
        // running processes sees only this one.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app.getPackageName();
        process.pkgList = new String[]{app.getPackageName()};
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    static NotificationManager tray() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static List<android.app.Notification> notifications() {
        return shadowOf(tray()).getAllNotifications();
    }

    static void settle() {
        // Moves the looper clock on by 100 ms and runs whatever falls due, so delayed work runs
        // too and not only what is already queued.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void toast(String text) {
        // Waits until the latest toast has this text; a stale toast with the same text passes at
        // once, hence the resets before it.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Selects the item of the activity's action bar menu, as a tap on it does. */
    static void select(Activity activity, int item) {
        // performIdentifierAction runs the item's handler as a tap would.
        actionBarMenu(activity).performIdentifierAction(item, 0);
    }

    static Menu actionBarMenu(Activity activity) {
        // settle runs first so the toolbar's menu is built and up to date; the first Toolbar found
        // in the window is used.
        settle();
        return find(activity.getWindow().getDecorView(), Toolbar.class).getMenu();
    }

    static List<?> windowViews() throws Exception {
        // Reads WindowManagerGlobal's mViews by reflection: the root view of each added window,
        // popups included.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return (List<?>) views.get(global.getMethod("getInstance").invoke(null));
    }

    /** Taps the item with the title in the popup menu shown last. */
    static void popupClick(String title) throws Exception {
        settle();
        // Every window is searched for a list holding an item whose text equals the title, and the
        // first match is clicked.
        for (Object view : windowViews()) {
            AbsListView list = find((View) view, AbsListView.class);
            for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
                if (String.valueOf(list.getAdapter().getItem(i)).equals(title)) {
                    list.performItemClick(null, i, 0);
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }

    static <T> T find(View v, Class<T> type) {
        // Searches depth-first starting from v itself and returns the first match in child order,
        // or null.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    static void layout(RecyclerView rv) {
        // Measures and lays out the list again at its current size, so children exist for the
        // current scroll position.
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
    }

    static int count(RecyclerView rv) {
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The row at the position as the screen shows it, scrolled into view. */
    static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        // After scrollToPosition the holder exists only once the list has been laid out again.
        layout(rv);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static View row(RecyclerView rv, int id, String text) {
        for (int i = 0; i < count(rv); i++) {
            View row = row(rv, i);
            // The first row whose text equals wins.
            if (text(row, id).equals(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static List<String> texts(RecyclerView rv, int id) {
        return IntStream.range(0, count(rv)).mapToObj(i -> text(row(rv, i), id)).collect(Collectors.toList());
    }

    static List<String> names(RecyclerView chatList) {
        return texts(chatList, R.id.tv_chatroomuser_username);
    }

    static List<String> messageTexts(RecyclerView messages) {
        return texts(messages, R.id.tv_message_chat);
    }

    static List<Integer> types(RecyclerView rv) {
        // Types come straight from the adapter, with no row bound.
        return IntStream.range(0, count(rv)).map(rv.getAdapter()::getItemViewType).boxed().collect(Collectors.toList());
    }
}
