/*
 * Loads the people the signed-in user may put in a group, shows them as a checkable list that the
 * search box filters, and acts on the checked ones when the next item in the action bar is tapped.
 * onCreate reads u_id from Preferences and group_id from the intent, builds the list view, then
 * checkInternet starts the fetch behind the progress dialog held by the CallingWebService
 * instance. The adapter exists only after a fetch that answers msg "1", and until then search and
 * next do nothing. Both server calls are asynchronous Retrofit calls, and each callback dismisses
 * the dialog before doing anything else.
 */
package bravabex.nailed.them;

import AdapterClasses.AdapterSelectUsersGroup;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import network.CallingWebService;

import pojoClasses.MemberForGroupPojo;
import pojoClasses.RegistrationPojo;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Picks members for a group. An empty group_id starts a new group: the checked members go on to
 * CreateGroupProfile. Otherwise they are added to that group.
 */
public class SelectUserForGroup extends AppCompatActivity implements AdapterSelectUsersGroup.SelectMemberGroupListener {

    private SearchView searchView;
    RecyclerView.LayoutManager recyclerViewlayoutManager;
    /**
     * Null until membersForGroup gets msg "1". The search listener and nextMethod test for null
     * first, because a menu tap can come before the reply.
     */
    private AdapterSelectUsersGroup adapterSelectUsersGroup;
    private RecyclerView rv_select_users_group;
    /**
     * Holds this screen's progress dialog. Each show replaces the stored dialog, so a dismiss
     * reaches only the latest one.
     */
    private CallingWebService cw;
    private Preferences pref;
    /**
     * Comes from the u_id entry of the stored user details and is sent as the first argument of
     * both server calls.
     */
    private String userid = "";
    /**
     * An empty string means a new group. The value is read straight from the intent and tested
     * with isEmpty, so callers must pass a group_id extra, using an empty string for a new group.
     */
    private String group_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_for_group);

        cw = new CallingWebService();
        pref = new Preferences();
        HashMap<String, String> userDetails = pref.getUserDetails(getApplicationContext());
        userid = userDetails.get("u_id");

        Intent intent = getIntent();
        group_id = intent.getStringExtra("group_id");

        // The title follows the mode: new group when group_id is empty, add members otherwise.
        setTitle(group_id.isEmpty() ? R.string.sug_new_group : R.string.sug_add_members);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rv_select_users_group = (RecyclerView) findViewById(R.id.rv_select_users_group);
        // The list's own size does not follow its contents, which lets the RecyclerView skip a
        // full relayout when items change.
        rv_select_users_group.setHasFixedSize(true);
        recyclerViewlayoutManager = new LinearLayoutManager(getApplicationContext());
        rv_select_users_group.setItemAnimator(new DefaultItemAnimator());
        rv_select_users_group.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
        rv_select_users_group.setLayoutManager(recyclerViewlayoutManager);

        // Runs last, after the RecyclerView has its layout manager, because the reply attaches the
        // adapter to that view.
        checkInternet();
    }

    private void checkInternet() {
        // When offline, only a toast shows: there is no request and no retry. The adapter stays
        // null, so the list stays empty until the screen is opened again.
        if (cw.isNetworkAvailable(getApplicationContext())) {
            // Shown before the request so that the callback's dismiss finds it.
            cw.showPrgressDialoge(SelectUserForGroup.this);
            membersForGroup();
        } else {
            cw.showInternetToast(getApplicationContext());
        }
    }

    private void membersForGroup() {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // For a new group, group_id is the empty string, so the server gets an empty group id
        // along with the user id.
        Call<MemberForGroupPojo> call = apiService.getMembersForGroup(userid, group_id);
        // enqueue runs the request off the main thread. Retrofit on Android delivers onResponse
        // and onFailure on the main thread, so they may touch views.
        call.enqueue(new Callback<MemberForGroupPojo>() {
            @Override
            public void onResponse(Call<MemberForGroupPojo> call, Response<MemberForGroupPojo> response) {
                cw.progressDialogeDissmiss();
                MemberForGroupPojo memberForGroupPojo = response.body();
                // body() is null for a non-2xx reply or an empty body. That case goes through
                // onFailure with a message such as "HTTP 500", and the second dismiss there does
                // nothing because the dialog is no longer showing.
                if (memberForGroupPojo == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String msg = memberForGroupPojo.getMsg();
                Log.e("msg=>", msg);
                // Only "1" counts as success. Any other msg leaves the adapter null and shows the
                // no-members toast.
                if (msg.equals("1")) {
                    List<MemberForGroupPojo.Record> records = memberForGroupPojo.getRecords();
                    // The activity serves as both the context and the SelectMemberGroupListener of
                    // the adapter.
                    adapterSelectUsersGroup = new AdapterSelectUsersGroup(SelectUserForGroup.this, records, SelectUserForGroup.this);
                    rv_select_users_group.setAdapter(adapterSelectUsersGroup);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.sug_no_members, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<MemberForGroupPojo> call, Throwable t) {
                cw.progressDialogeDissmiss();
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                Log.e("fail=>", t + " err");
            }
        });
    }

    /*Checked members, comma separated, e.g. "4,9"*/
    private void nextMethod() {
        // Nothing happens, not even a toast, when no list has been loaded.
        if (adapterSelectUsersGroup == null) {
            return;
        }
        StringBuilder members_user_id = new StringBuilder();
        // Each record from getCheckedUsers is still tested with getIsSelected, so only records
        // whose flag is true are joined.
        for (MemberForGroupPojo.Record record : adapterSelectUsersGroup.getCheckedUsers()) {
            if (record.getIsSelected()) {
                // A comma goes in only before the second and later ids. Checked ids 3, 7 and 12
                // build "3", then "3,7", then "3,7,12".
                if (members_user_id.length() > 0) {
                    members_user_id.append(",");
                }
                members_user_id.append(record.getUId());
            }
        }
        // There are three outcomes: nothing checked gives a toast, a new group moves on to
        // CreateGroupProfile, and an existing group posts the ids to the server.
        if (members_user_id.length() == 0) {
            Toast.makeText(getApplicationContext(), R.string.sug_select_members, Toast.LENGTH_SHORT).show();
        } else if (group_id.isEmpty()) {
            Intent intent = new Intent(getApplicationContext(), CreateGroupProfile.class);
            intent.putExtra("members_user_id", members_user_id.toString());
            intent.putExtra("group_id", "");
            intent.putExtra("group_name", "");
            intent.putExtra("profile_image", "");
            startActivity(intent);
        } else if (cw.isNetworkAvailable(getApplicationContext())) {
            addMembers(members_user_id.toString());
        } else {
            cw.showInternetToast(getApplicationContext());
        }
    }

    /**
     * Posts the comma separated ids to the group in group_id. On msg "1" it shows a toast and
     * finishes, returning to the previous screen. On any other reply the screen stays open so the
     * choice can be sent again.
     */
    private void addMembers(String all_user_id) {
        // The dialog is shown here, not by the caller as it is with membersForGroup.
        cw.showPrgressDialoge(SelectUserForGroup.this);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<RegistrationPojo> call = apiService.addMembersInGroup(userid, group_id, all_user_id);
        call.enqueue(new Callback<RegistrationPojo>() {
            @Override
            public void onResponse(Call<RegistrationPojo> call, Response<RegistrationPojo> response) {
                cw.progressDialogeDissmiss();
                // A missing body goes to onFailure, just as in membersForGroup.
                if (response.body() == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String msg = response.body().getMsg();
                Log.e("msg=>", msg);
                if (msg.equals("1")) {
                    Toast.makeText(getApplicationContext(), R.string.sug_members_added, Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.sug_error_add, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RegistrationPojo> call, Throwable t) {
                cw.progressDialogeDissmiss();
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                Log.e("fail=>", t + " err");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_user_group_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.select_user_group_search).getActionView();
        // Ties the search view to this activity's searchable configuration from the SearchManager.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.su_search_by));
        // Lets the expanded search view take the full width of the action bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // Both a submit and each keystroke filter the adapter, so the list narrows as the query is
        // typed. Returning false leaves the SearchView's own handling of the event in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapterSelectUsersGroup != null) {
                    adapterSelectUsersGroup.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (adapterSelectUsersGroup != null) {
                    adapterSelectUsersGroup.getFilter().filter(query);
                }
                return false;
            }
        });
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search item's action view handles its input, so the tap is only consumed here.
        if (id == R.id.select_user_group_search) {
            return true;
        } else if (id == R.id.select_user_group_next) {
            nextMethod();
            return true;
        }
        // Other items go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    //Action Bar back button click event
    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like the back key.
        onBackPressed();
        return true;
    }

    @Override
    public void onPostSelected(MemberForGroupPojo.Record post) {

    }
}
