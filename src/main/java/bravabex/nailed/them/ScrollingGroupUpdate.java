/*
 * Shows one group's members and header. The caller passes group_id, group_name and profile_image
 * as intent extras, which fill the collapsing title and the header picture. The member list is
 * fetched with the stored user id and the group id, both on creation and again on onRestart. Each
 * fetch rebuilds the adapter and sets self_admin from the reply. When self_admin is "1", the
 * floating button is shown and the collapsed toolbar can show an "Add" item. Both of these open
 * SelectUserForGroup for this group. The app bar's scroll offset sets appBarExpanded, which drives
 * a rebuild of the toolbar menu.
 */
package bravabex.nailed.them;

import AdapterClasses.AdapterGroupMembers;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import network.CallingWebService;

import pojoClasses.GroupMembersPojo;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The adapter gets this activity both as its context and as its member-selection listener.
 */
public class ScrollingGroupUpdate extends AppCompatActivity implements AdapterGroupMembers.GroupMembersAdapterListner {

    private FloatingActionButton fab_add_members;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private ImageView img_account_prfile;
    private Menu collapseMenu;
    /**
     * Starts true because the bar is laid out expanded. The offset listener only rebuilds the menu
     * when the state differs from this value.
     */
    private boolean appBarExpanded = true;
    private RecyclerView rv_group_members;
    RecyclerView.LayoutManager recyclerViewlayoutManager;
    private AdapterGroupMembers adapterGroupMembers;
    /**
     * These are replaced in onCreate by intent extras. getStringExtra returns null for any extra
     * the caller did not put.
     */
    private String group_id ="";
    private String group_name ="";
    private String profile_image="";

    private Preferences pref;
    private String userid="";
    /**
     * Stays "" until the first member reply arrives, so no admin controls appear before then.
     */
    private String self_admin ="";
    private CallingWebService cw;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scrolling_group_update);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        cw=new CallingWebService();
        pref=new Preferences();
        HashMap<String, String> address = pref.getUserDetails(getApplicationContext());
        // The "u_id" entry is sent with every member request as the requesting user.
        userid=address.get("u_id");

        rv_group_members=(RecyclerView)findViewById(R.id.rv_group_members);
        rv_group_members.setHasFixedSize(true);
        recyclerViewlayoutManager = new LinearLayoutManager(getApplicationContext());
        rv_group_members.setItemAnimator(new DefaultItemAnimator());
        rv_group_members.setLayoutManager(recyclerViewlayoutManager);

        // Must be found before showProfilePic runs below, because Picasso loads straight into this
        // view.
        img_account_prfile=(ImageView)findViewById(R.id.img_account_prfile);

        Intent intent =getIntent();
        group_id=intent.getStringExtra("group_id");
        group_name=intent.getStringExtra("group_name");
        profile_image=intent.getStringExtra("profile_image");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        collapsingToolbar.setTitle(group_name);

        showProfilePic();

        fab_add_members=(FloatingActionButton)findViewById(R.id.fab_add_members);
        fab_add_members.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectUserMethod();
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                // Example: an offset of -150 counts as expanded, and -250 counts as collapsed.
                boolean expanded = Math.abs(offset) <= 200;
                // Makes onPrepareOptionsMenu run again so the toolbar items follow a new state.
                // Every layout reports the offset, and rebuilding the menu lays out again, so
                // rebuilding it on every report would never stop.
                if (expanded != appBarExpanded) {
                    appBarExpanded = expanded;
                    invalidateOptionsMenu();
                }
            }
        });
        // The first fetch happens at creation, and later fetches come from onRestart.
        checkInternet();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Members added in SelectUserForGroup show when this screen comes back.
        checkInternet();
    }

    private void selectUserMethod() {
        Intent intent =new Intent(getApplicationContext(),SelectUserForGroup.class);
        intent.putExtra("group_id",group_id);
        startActivity(intent);
    }

    private void showProfilePic() {
        // The stored image name is appended to the service's base address to form the full URL.
        String profile_pic_path= cw.CommonWebApi+profile_image;
        Log.e("profile_pic=>",profile_pic_path);
        // Memory and network caching are both turned off, so a picture changed through the group
        // profile screen shows on the next visit. user_prof stands in while loading and after a
        // failed load.
        Picasso.with(getApplicationContext())
                .load(profile_pic_path)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(getResources().getDrawable(R.drawable.user_prof))
                .error(getResources().getDrawable(R.drawable.user_prof))
                .into(img_account_prfile, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }

                });
    }

    private void checkInternet() {
        // The progress dialog is shown only when a request is actually sent. Both callbacks of
        // groupMembers dismiss it.
        if (cw.isNetworkAvailable(getApplicationContext())){
            cw.showPrgressDialoge(this);
            groupMembers();
        }
        else {
            cw.showInternetToast(getApplicationContext());
        }
    }

    private void groupMembers() {
        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        // The call is queued asynchronously, and its callbacks run later on the main thread.
        final Call<GroupMembersPojo> call = service.getGroupMembers(userid,group_id);
        call.enqueue(new Callback<GroupMembersPojo>() {
            @Override
            public void onResponse(Call<GroupMembersPojo> call, Response<GroupMembersPojo> response) {
                cw.progressDialogeDissmiss();
                GroupMembersPojo getGroupMembersPojo = response.body();
                // An empty body, such as from an HTTP error, goes through the same path as a
                // transport failure. That path shows the "Error" toast and logs the status code.
                if (getGroupMembersPojo == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }

                String msg = getGroupMembersPojo.getMsg();

                // This is stored before msg is checked, so onPrepareOptionsMenu sees the admin
                // flag even when the reply holds no members.
                self_admin = getGroupMembersPojo.getSelfAdmin();

                Log.e("msg=>",msg);
                // "1" means members were returned. "0" and "2" both show the same toast. Any other
                // value changes nothing on screen.
                if (msg.equals("1")) {

                    // This local copy shadows the field. That is why the visibility check below
                    // names the field through ScrollingGroupUpdate.this.
                    String self_admin = getGroupMembersPojo.getSelfAdmin();

                    if(ScrollingGroupUpdate.this.self_admin.equals("1")){
                        fab_add_members.setVisibility(View.VISIBLE);
                    }

                    List<GroupMembersPojo.Record> CGlobleRecordList = getGroupMembersPojo.getRecords();
                    // A new adapter replaces the old one on every successful fetch, so rows never
                    // pile up across restarts.
                    adapterGroupMembers = new AdapterGroupMembers(ScrollingGroupUpdate.this, CGlobleRecordList,ScrollingGroupUpdate.this,self_admin,group_id);
                    rv_group_members.setAdapter(adapterGroupMembers);
                }
                else if (msg.equals("0")) {
                    Toast.makeText(getApplicationContext(),"No member found",Toast.LENGTH_SHORT).show();
                }
                else if (msg.equals("2")) {
                    Toast.makeText(getApplicationContext(),"No member found",Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<GroupMembersPojo> call, Throwable t) {
                cw.progressDialogeDissmiss();
                Toast.makeText(getApplicationContext(),"Error",Toast.LENGTH_SHORT).show();
                Log.e("fail=>", t + " err");
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Check if the corresponding menu item exists before updating it
        if (collapseMenu != null && (!appBarExpanded || collapseMenu.size() != 1)) {
            // Only a group admin gets the toolbar shortcut for adding members.
            if(self_admin.equals("1")){
                collapseMenu.add("Add").setIcon(R.drawable.plus).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        }
        return super.onPrepareOptionsMenu(collapseMenu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scrolling_group_menu, menu);

        // The menu is kept so that onPrepareOptionsMenu can add to it later.
        collapseMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;

            case R.id.action_settings:
                showGroupMenu();
                break;
        }

        // Items added by title in onPrepareOptionsMenu carry no resource id, so they are
        // recognised by title instead.
        if(item.getTitle()=="Add"){
            selectUserMethod();
        }

        return super.onOptionsItemSelected(item);
    }

    private void showGroupMenu() {
        // The popup is anchored to the toolbar and aligned right. "Edit group profile" is added
        // before the inflated items, so it comes first.
        PopupMenu popupMenu = new PopupMenu(this, toolbar, Gravity.RIGHT);
        popupMenu.getMenu().add("Edit group profile");
        popupMenu.getMenuInflater().inflate(R.menu.personalchat_more_dialoge, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Clicks are matched by title. Only the edit entry is handled, and any other title
                // returns false.
                switch (item.getTitle().toString()) {

                    case "Edit group profile":
                        callGroupProfile();
                        return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }

    private void callGroupProfile() {
        Intent intentg=new Intent(getApplicationContext(),CreateGroupProfile.class);
        // An empty member list is sent, together with the current group details, for the profile
        // screen to edit.
        intentg.putExtra("members_user_id","");
        intentg.putExtra("group_id",group_id);
        intentg.putExtra("group_name",group_name);
        intentg.putExtra("profile_image",profile_image);
        startActivity(intentg);
    }

    @Override
    public void onPostSelected(GroupMembersPojo.Record item) {

    }
}
