/*
 * Shows the signed-in user's chat member rows, fetched page by page from getChatMembers using the
 * stored user id and a running offset. The first load and each pull-to-refresh replace the whole
 * list and build a new adapter. Scrolling to the last row appends the next page to that same list.
 * While the fragment is resumed, a local "pushNotification" broadcast updates the matching row's
 * last message, time and unread count. OFFSET, isLoading and the shared record list connect these
 * paths. The search options menu is enabled only after a successful first load, because its filter
 * uses the adapter.
 */
package bravabex.nailed.them;

import AdapterClasses.AdapterChatUsers;

import Firebase.NotificationUtils;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import network.CallingWebService;

import pojoClasses.ChatMembersPojo;
import pojoClasses.ChatMessagePojo;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatFragment extends Fragment implements AdapterChatUsers.ChatRoomMemberAdapterListner {


    private String userid="";
    private SearchView searchView;
    private CallingWebService cw;
    private Preferences pref;
    private TextView tv_chat_menu_support;
    private SwipeRefreshLayout swipelayout_chatmembers;
    AdapterChatUsers adapterChatUsers;
    private RecyclerView rv_chatmember_users;
    private ProgressBar pb_bottom_chatuser_refresh;
    /**
     * Null until searchUsers succeeds; after that it is the same list object passed to the
     * AdapterChatUsers constructor, and loadMore and updateRow change it in place before calling
     * notifyDataSetChanged.
     */
    List<ChatMembersPojo.Record> GloblechatMembersPojoRecords;

    /**
     * Registered in onResume and unregistered in onPause, so notifications are acted on only while
     * the fragment is resumed.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    public ChatFragment() {
        // Required empty public constructor
    }

    RecyclerView.LayoutManager recyclerViewlayoutManager;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView=inflater.inflate(R.layout.fragment_chat, container, false);
        getActivity().setTitle("Chat");
        pref=new Preferences();
        cw=new CallingWebService();
        HashMap<String,String> userDetails=pref.getUserDetails(getActivity());
        userid=userDetails.get("u_id");
        tv_chat_menu_support=rootView.findViewById(R.id.tv_chat_menu_support);
        rv_chatmember_users=rootView.findViewById(R.id.rv_chatmember_users);
        swipelayout_chatmembers=rootView.findViewById(R.id.swipelayout_chatmembers);
        pb_bottom_chatuser_refresh=rootView.findViewById(R.id.pb_bottom_chatuser_refresh);
        rv_chatmember_users.setNestedScrollingEnabled(false);
        rv_chatmember_users.setHasFixedSize(true);
        recyclerViewlayoutManager=new LinearLayoutManager(getActivity());
        rv_chatmember_users.setItemAnimator(new DefaultItemAnimator());
        rv_chatmember_users.addItemDecoration(new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL));
        rv_chatmember_users.setLayoutManager(recyclerViewlayoutManager);

        // Branches on the intent action, but onResume registers the receiver with only the
        // "pushNotification" filter, so that is the only branch this registration reaches.
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // checking for type intent filter
                if (intent.getAction().equals("registrationComplete")) {
                    // nothing to do on registration
                } else if (intent.getAction().equals("sentTokenToServer")) {

                    Log.e("ID_SENT" , "FCM registration id is sent to our server");

                } else if (intent.getAction().equals("pushNotification")) {
                    // new push notification is received

                    handlePushNotification(intent);
                }
            }
        };

        // The first page is requested as the view is created, and the scroll listener that
        // triggers later pages is attached right after.
        checkInternet();
        initScrollListener();

        swipelayout_chatmembers.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_blue_bright);
        swipelayout_chatmembers.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
               // Resetting the offset makes the refresh fetch the first page again; searchUsers
               // then replaces the list and adapter instead of appending.
               OFFSET=0;
                checkInternet();

            }
        });
        return rootView;
    }

    /*Check Internet*/
    private void checkInternet(){
        // The progress dialog is opened only when a request will be sent, and both searchUsers
        // callbacks dismiss it.
        if(cw.isNetworkAvailable(getActivity())){
            cw.showPrgressDialoge(getActivity());
            searchUsers();
        }
        else{
            cw.showInternetToast(getActivity());
        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflate the menu; this adds items to the action bar if it is present.

        getActivity().getMenuInflater().inflate(R.menu.search_chatuser_menu, menu);
        // Associate searchable configuration with the SearchView

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.all_chatuser_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setQueryHint(getString(R.string.su_search_by));
        // Lifting the maximum width lets the expanded search field span the whole action bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Both submit and every text change run the adapter's filter, and returning false leaves
        // SearchView's default handling in place. The menu only exists after
        // setHasOptionsMenu(true) in searchUsers, so adapterChatUsers is already set when these
        // run.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                adapterChatUsers.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                adapterChatUsers.getFilter().filter(newText);
                return false;
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);


    }

    @Override
    public void onResume() {
        super.onResume();

        // register push notification receiver
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("pushNotification"));

        // clearing the notification tray
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity().getApplicationContext());
        NotificationUtils.clearNotifications(getActivity().getApplicationContext(),mBuilder,R.drawable.nailedit_icon,"");
    }

    @Override
    public void onPause() {
        // Unregistering here matches the registration in onResume; broadcasts sent while the
        // fragment is paused do not update any row.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


       // The search item returns true because its action view handles the input itself; the more
       // item opens the popup instead.
       if (id == R.id.all_chatuser_search) {
            return true;
        }
        else if (id == R.id.more_chat_user) {
            showMoreMenu(item);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onPostSelected(ChatMembersPojo.Record chatMembersPojoRecord) {
    }

    /*More options popup*/
    private void showMoreMenu(MenuItem item){
        // The popup is anchored to tv_chat_menu_support rather than to the menu item that was
        // tapped.
        PopupMenu popup = new PopupMenu(getActivity(), tv_chat_menu_support);

        popup.setGravity(Gravity.RIGHT | Gravity.TOP);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.submenu_chat_user, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {

                // Items are matched by their title text, so this case must stay in step with the
                // title defined in submenu_chat_user; any other title returns false.
                switch (item.getTitle().toString()) {
                    case "Create new group":
                        selectMembers();
                        return true;
                    default:
                        return false;
                }
            }
        });

        popup.show();
    }

    /*Select Members*/
    private void selectMembers() {
        Intent intent = new Intent(getActivity(), SelectUserForGroup.class);
        intent.putExtra("group_id","");
        startActivity(intent);
    }
    /*Click animation*/
    private void clickPushAnimation(View view){
        Animation alphaAnimation=new AlphaAnimation(0.3f,1.0f);
        alphaAnimation.setDuration(2000);
        view.startAnimation(alphaAnimation);
    }
    /*Search Users*/
    private void searchUsers(){
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // Sends the current OFFSET, which is 0 on the first load and after a refresh.
        Call<ChatMembersPojo> call = apiService.getChatMembers(userid, OFFSET);
        call.enqueue(new Callback<ChatMembersPojo>() {
            @Override
            public void onResponse(Call<ChatMembersPojo>call, Response<ChatMembersPojo> response) {

                // The refresh spinner and dialog are stopped before the body is checked, so every
                // outcome ends them; a null body then goes to onFailure, which also shows the
                // error toast.
                swipelayout_chatmembers.setRefreshing(false);
                cw.progressDialogeDissmiss();
                ChatMembersPojo chatMembersPojo=response.body();
                if (chatMembersPojo == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String msg= chatMembersPojo.getMsg();
                Log.e("msg=>",msg);
                // On "1" the received records become the shared list and a new adapter, and OFFSET
                // grows by a fixed 50 whatever the count. For example, 30 records still move
                // OFFSET from 0 to 50, so the next loadMore asks for offset 50. "0" and "2" both
                // show "No chat member" and keep the previous list.
                if (msg.equals("1")){
                    List<ChatMembersPojo.Record> records=chatMembersPojo.getRecords();
                    GloblechatMembersPojoRecords=records;
                    OFFSET=OFFSET+50;
                    adapterChatUsers=new AdapterChatUsers(getActivity(),records,ChatFragment.this);
                    rv_chatmember_users.setAdapter(adapterChatUsers);
                    // Enabling the menu only now keeps the search filter from running before
                    // adapterChatUsers exists.
                    setHasOptionsMenu(true);
                }
                else  if (msg.equals("0")){
                    Toast.makeText(getActivity(),"No chat member",Toast.LENGTH_SHORT).show();
                } else  if (msg.equals("2")){
                    Toast.makeText(getActivity(),"No chat member",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ChatMembersPojo>call, Throwable t) {
                swipelayout_chatmembers.setRefreshing(false);
                cw.progressDialogeDissmiss();
                Toast.makeText(getActivity(), "Error",Toast.LENGTH_SHORT).show();
                Log.e("fail=>",t+" err");
            }
        });
    }

    /**
     * OFFSET is the offset sent with the next request; isLoading is true while a loadMore request
     * is in flight.
     */
    private int OFFSET=0;
    boolean isLoading = false;
    private void initScrollListener() {
        rv_chatmember_users.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading && linearLayoutManager != null)
                {
                    // Fires when the last fully visible position is the list's last index, for
                    // example position 49 of 50 rows. Setting isLoading first stops further scroll
                    // events from starting a second request until a loadMore callback clears it.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == GloblechatMembersPojoRecords.size() - 1) {

                        isLoading = true;
                        loadMore();
                    }
                }

            }

        });

    }

    private void loadMore() {

        // making progress bar visible
        pb_bottom_chatuser_refresh.setVisibility(View.VISIBLE);
        ApiInterface apiService =ApiClient.getClient().create(ApiInterface.class);
        Call<ChatMembersPojo> call = apiService.getChatMembers(userid, OFFSET);
        call.enqueue(new Callback<ChatMembersPojo>() {
            @Override
            public void onResponse(Call<ChatMembersPojo> call, Response<ChatMembersPojo> response) {
                pb_bottom_chatuser_refresh.setVisibility(View.GONE);
                // Clearing isLoading in both callbacks lets the next scroll to the bottom try
                // again after an empty, failed or non-"1" page.
                isLoading = false;
                ChatMembersPojo chatMembersPojo=response.body();
                if (chatMembersPojo == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                if(chatMembersPojo.getMsg().equals("1")){
                    List<ChatMembersPojo.Record> records=chatMembersPojo.getRecords();
                    // oldPos is the offset this page was requested with, and OFFSET then grows by
                    // the number of records actually received. For example, with 50 rows and
                    // OFFSET 50, a page of 20 is appended as rows 50 to 69, OFFSET becomes 70, and
                    // the list scrolls to position 50.
                    int oldPos=OFFSET;
                    OFFSET=OFFSET+records.size();
                    for (int i=0;i<records.size();i++) {
                        int listSize = GloblechatMembersPojoRecords.size();
                        // Each received record is copied field by field into a new Record and
                        // added at index listSize, which is the current end of the list.
                        ChatMembersPojo.Record record =new ChatMembersPojo.Record();
                        record.setUId(records.get(i).getUId());
                        record.setNaileditId(records.get(i).getNaileditId());
                        record.setFullname(records.get(i).getFullname());
                        record.setMobileno(records.get(i).getMobileno());
                        record.setEmailid(records.get(i).getEmailid());
                        record.setCity(records.get(i).getCity());
                        record.setState(records.get(i).getState());
                        record.setCountry(records.get(i).getCountry());
                        record.setChatMessage(records.get(i).getChatMessage());
                        record.setUnreadCount(records.get(i).getUnreadCount());
                        record.setMessageDatetime(records.get(i).getMessageDatetime());
                        record.setGroupIndex(records.get(i).getGroupIndex());
                        record.setIsAdmin(records.get(i).getIsAdmin());
                        record.setProfileImage(records.get(i).getProfileImage());

                        GloblechatMembersPojoRecords.add(listSize, record);
                    }


                    adapterChatUsers.notifyDataSetChanged();

                  // The scroll to oldPos runs only when the adapter reports more than one item.
                  if(adapterChatUsers.getItemCount()>1){
                        rv_chatmember_users.getLayoutManager().smoothScrollToPosition(rv_chatmember_users,
                                null,oldPos);
                    }
                }
            }

            @Override
            public void onFailure(Call<ChatMembersPojo>call, Throwable t) {
                pb_bottom_chatuser_refresh.setVisibility(View.GONE);
                isLoading = false;
                Log.e("fail=>",t+" err");
            }
        });

    }

    private void handlePushNotification(Intent intent) {
        // The message arrives as a Serializable extra; a missing message, a missing type, or a
        // list not yet loaded makes the notification a no-op.
        ChatMessagePojo.Record message = (ChatMessagePojo.Record) intent.getSerializableExtra("message");
        // The "type" extra is only checked for null. The row is matched by sender id and group index instead.
        String type = intent.getStringExtra("type");

        // Before a first load has listed the members there is no row to update.
        if (message != null && type != null && GloblechatMembersPojoRecords != null) {
            updateRow(message.getSenderId(), message);
        }
    }

    /**
     * A message with a group index other than "0" matches the row with that group index; one
     * with "0" matches the sender's row whose group index is "0".
     */
    private void updateRow(String senderId, ChatMessagePojo.Record message) {
        String groupIndex=message.getGroupIndex();
        for (ChatMembersPojo.Record mChatFeedSelectUserModel : GloblechatMembersPojoRecords){
            if (groupIndex.equals("0") ? mChatFeedSelectUserModel.getUId().equals(senderId) && mChatFeedSelectUserModel.getGroupIndex().equals("0") : mChatFeedSelectUserModel.getGroupIndex().equals(groupIndex)) {
            // The matched row gets the new text and time and its unread count goes up by one.
            // Removing it and adding it back at the same index keeps the order unchanged, and
            // break stops at the first match.
            int position = GloblechatMembersPojoRecords.indexOf(mChatFeedSelectUserModel);
            mChatFeedSelectUserModel.setChatMessage(message.getChatMessage());
            mChatFeedSelectUserModel.setUnreadCount(mChatFeedSelectUserModel.getUnreadCount()+1);
            mChatFeedSelectUserModel.setMessageDatetime(message.getMessageDatetime());
            GloblechatMembersPojoRecords.remove(position);
            GloblechatMembersPojoRecords.add(position, mChatFeedSelectUserModel);
                break;
            }
        }
        // The redraw runs even when no row matched, so a message for an unlisted sender or group
        // changes nothing visible.
        adapterChatUsers.notifyDataSetChanged();
    }
}
