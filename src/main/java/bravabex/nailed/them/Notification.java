/*
 * Lists the logged-in user's notifications. On create and on each swipe-to-refresh, it checks
 * connectivity and then fetches records for the stored u_id through Retrofit, placing a new
 * AdapterNotifyUsers in the RecyclerView. The search view in the options menu filters whichever
 * adapter is current. Both Retrofit callbacks clear the progress dialog and the refresh spinner.
 */
package bravabex.nailed.them;

import AdapterClasses.AdapterNotifyUsers;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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

import pojoClasses.NotificationPojo;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Notification extends AppCompatActivity implements AdapterNotifyUsers.NotifyAdapterListner {

    private SearchView searchView;
    private android.support.v7.widget.RecyclerView rv_notify_users;
    private android.support.v4.widget.SwipeRefreshLayout swipelayout_notify_users;
    private CallingWebService cw;
    private Preferences pref;
    /**
     * Read once in onCreate from the saved user details, and sent as the user id with every fetch,
     * including refreshes.
     */
    private String login_user_id="";
    /**
     * Stays null until the first response with msg "1". Each later successful load replaces it
     * with a new, unfiltered adapter, even if search text is still in the SearchView.
     */
    AdapterNotifyUsers adapterNotifyUsers;
    RecyclerView.LayoutManager recyclerViewlayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        cw = new CallingWebService();
        pref = new Preferences();
        this.setTitle("Notifications");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        HashMap<String, String> user = pref.getUserDetails(getApplicationContext());
        login_user_id = user.get("u_id");

        rv_notify_users=(android.support.v7.widget.RecyclerView)findViewById(R.id.rv_notify_users);
        swipelayout_notify_users=(android.support.v4.widget.SwipeRefreshLayout)findViewById(R.id.swipelayout_notify_users);

        // The list scrolls by itself inside the swipe layout, and fixed size tells the
        // RecyclerView that item changes never alter its own dimensions.
        rv_notify_users.setNestedScrollingEnabled(false);
        rv_notify_users.setHasFixedSize(true);
        recyclerViewlayoutManager = new LinearLayoutManager(getApplicationContext());
        rv_notify_users.setItemAnimator(new DefaultItemAnimator());
        rv_notify_users.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));
        rv_notify_users.setLayoutManager(recyclerViewlayoutManager);

        // The first load happens here; the refresh listener below calls this same check again.
        checkInternet();

        /*================================== swipe refresh layout ===========================================*/

        swipelayout_notify_users.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light,android.R.color.holo_orange_light, android.R.color.holo_blue_bright);

        swipelayout_notify_users.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkInternet();
            }
        });
    }

    private void checkInternet(){
        // Offline: only a toast is shown, the refresh indicator is cleared and no request is made.
        boolean networkApi = cw.isNetworkAvailable(getApplicationContext());
        if(networkApi == true) {
            getNotification();
        } else {
            swipelayout_notify_users.setRefreshing(false);
            cw.showInternetToast(getApplicationContext());
        }
    }

    /*========================================= search method ============================================*/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_liked_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.liked_user_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.plu_search_by));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submit and typing filter the current adapter's list; returning false keeps
                // the SearchView's default handling. The adapter is null until the first load
                // with records, so typing before then filters nothing.
                if (adapterNotifyUsers != null) {
                    adapterNotifyUsers.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (adapterNotifyUsers != null) {
                    adapterNotifyUsers.getFilter().filter(newText);
                }
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returning true consumes taps on the search item so the superclass handling does not run
        // for it.
        if (id == R.id.liked_user_search) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow behaves exactly like the back button and simply closes this
        // screen.
        onBackPressed();
        return true;
    }

    private void getNotification(){
        // The progress dialog is shown on every fetch, including swipe refreshes, and only the two
        // callbacks below dismiss it.
        cw.showPrgressDialoge(this);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<NotificationPojo> getCall = apiInterface.getNotification(login_user_id);
        getCall.enqueue(new Callback<NotificationPojo>() {
            @Override
            public void onResponse(Call<NotificationPojo> call, Response<NotificationPojo> response)
            {
                cw.progressDialogeDissmiss();
                swipelayout_notify_users.setRefreshing(false);
                NotificationPojo obj = response.body();
                // Retrofit gives a null body for non-success statuses, so this hands off to
                // onFailure, which owns the cleanup and error toast. A 500 response, for example,
                // becomes the exception text "HTTP 500".
                if (obj == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String msg = obj.getMsg();
                Log.e("msg=>",msg);
                // "1" means records are present. "0" only shows a toast and leaves any earlier
                // list in place, and any other value changes nothing on screen.
                if(msg.equals("1")){
                    List<NotificationPojo.Record> pushdata=obj.getRecords();

                    adapterNotifyUsers = new AdapterNotifyUsers(Notification.this,pushdata,Notification.this);
                    rv_notify_users.setAdapter(adapterNotifyUsers);
                } else if(msg.equals("0")){
                    Toast.makeText(getApplicationContext(), "No notification", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<NotificationPojo> call, Throwable throwable)
            {
                cw.progressDialogeDissmiss();
                swipelayout_notify_users.setRefreshing(false);
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                Log.e("fail=>", throwable+" err");
            }
        });
    }

    @Override
    public void onPostSelected(NotificationPojo.Record mon) {

    }
}
