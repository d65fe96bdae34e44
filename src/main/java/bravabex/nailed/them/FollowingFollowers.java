/*
 * Shows the accounts another user follows, or the accounts that follow them, fetched from the
 * server. Two intent extras decide what is fetched: "other_user_id" and "ffollower". The
 * "ffollower" value also sets the title: "0" shows Following, anything else shows Followers. The
 * first load runs from onCreate, and the swipe-to-refresh listener repeats it with the same two
 * values. Once a list has loaded, the search box filters that adapter.
 */
package bravabex.nailed.them;

import AdapterClasses.AdapterFFollowerUsers;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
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

import java.util.List;

import network.CallingWebService;

import pojoClasses.FfollowerPojo;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FollowingFollowers extends AppCompatActivity implements AdapterFFollowerUsers.FfollowerAdapterListner{

    private SearchView searchView;
    RecyclerView.LayoutManager recyclerViewlayoutManager;

    AdapterFFollowerUsers adapterFFollowerUsers;
    private RecyclerView rv_ffollowers;
    private SwipeRefreshLayout SwipeRefreshLayout_ffollowers;
    private String chk_ffollower = "";

    private CallingWebService cw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following_followers);

        cw = new CallingWebService();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        rv_ffollowers = (RecyclerView) findViewById(R.id.rv_ffollowers);
        SwipeRefreshLayout_ffollowers = (SwipeRefreshLayout) findViewById(R.id.SwipeRefreshLayout_ffollowers);

        rv_ffollowers.setNestedScrollingEnabled(false);
        // The list's size does not depend on its contents, so RecyclerView can skip relayout when
        // the adapter changes.
        rv_ffollowers.setHasFixedSize(true);

        // use a linear layout manager
        recyclerViewlayoutManager = new LinearLayoutManager(getApplicationContext());
        rv_ffollowers.setItemAnimator(new DefaultItemAnimator());
        rv_ffollowers.addItemDecoration(new DividerItemDecoration(getApplicationContext(),DividerItemDecoration.VERTICAL));
        rv_ffollowers.setLayoutManager(recyclerViewlayoutManager);

        //call api by passing other_user userid and follower
        Intent intent = getIntent();
        // These locals are final because the refresh listener captures them. Every refresh
        // therefore sends exactly the values the screen was opened with.
        final String other_user_id = intent.getStringExtra("other_user_id");
        final String ffollower = intent.getStringExtra("ffollower");
        // Reads the same extra as the local ffollower but keeps it in a field, where it is used
        // only to pick the title.
        chk_ffollower = intent.getStringExtra("ffollower");

        // Only the exact string "0" gives the Following title. For example, "1" or any other value
        // shows Followers.
        if (chk_ffollower.equals("0")) {
            setTitle("Following");
        } else{
            setTitle("Followers");
        }


        checkInternet(other_user_id,ffollower);

        SwipeRefreshLayout_ffollowers.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_bright);

        SwipeRefreshLayout_ffollowers.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                checkInternet(other_user_id,ffollower);
            }
        });
    }


    private void checkInternet(String other_user_id,String ffollower) {
        // When offline, only a toast appears and no request is made. The progress dialog opens
        // only when a request is about to be sent.
        if (cw.isNetworkAvailable(getApplicationContext())) {
            cw.showPrgressDialoge(FollowingFollowers.this);
            SearchUsersApi(other_user_id,ffollower);
        } else {
            cw.showInternetToast(getApplicationContext());
        }
    }

    private void SearchUsersApi(final String other_user_id, final String ffollower) {
        ApiInterface apiService =  ApiClient.getClient().create(ApiInterface.class);
        // Sends the other user's id and the following/followers selector straight through to the
        // server, unchanged.
        Call<FfollowerPojo> call1 = apiService.getFfollower(other_user_id,ffollower);
        call1.enqueue(new Callback<FfollowerPojo>() {
            @Override
            public void onResponse(Call<FfollowerPojo> call, Response<FfollowerPojo> response) {

                // Both indicators are cleared before the body is examined, so they are dismissed
                // on every outcome.
                SwipeRefreshLayout_ffollowers.setRefreshing(false);
                cw.progressDialogeDissmiss();
                FfollowerPojo ffollowerPojo = response.body();
                if (ffollowerPojo == null) {
                    // A null body, such as from an error status, is passed to onFailure with the
                    // HTTP code. That shows the "Error" toast and logs something like "HTTP 404".
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String Msg =ffollowerPojo.getMsg();
                // The server's message code is logged at error level on every response with a
                // body.
                Log.e("msg=>", Msg);

                // A code of "1" replaces the list with a new adapter. Codes "2" and "3" show the
                // same toast, and any other code shows nothing. In all cases except "1", the
                // previous list stays on screen.
                if (Msg.equals("1")) {

                    List<FfollowerPojo.Record> ffollower = ffollowerPojo.getRecords();
                    // This adapter gets the application context, while the activity itself is
                    // passed in as the selection listener.
                    adapterFFollowerUsers = new AdapterFFollowerUsers(getApplicationContext(), ffollower,FollowingFollowers.this);
                    rv_ffollowers.setAdapter(adapterFFollowerUsers);

                }else if (Msg.equals("2")) {
                    Toast.makeText(getApplicationContext(), "Unable to found users", Toast.LENGTH_SHORT).show();
                }else if (Msg.equals("3")) {
                    Toast.makeText(getApplicationContext(), "Unable to found users", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<FfollowerPojo> call, Throwable t) {

                SwipeRefreshLayout_ffollowers.setRefreshing(false);
                cw.progressDialogeDissmiss();
                // Unlike the timeline screen, a failure here also tells the user with a toast, as
                // well as logging.
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                Log.e("fail=>", t + " err");
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_ffollower_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.ffollower_user_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.su_search_by));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                if (adapterFFollowerUsers != null) {
                    // The adapter is null until the first "1" response, so filtering before then
                    // is a no-op. Returning false keeps the SearchView's default handling.
                    adapterFFollowerUsers.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                if (adapterFFollowerUsers != null) {
                    adapterFFollowerUsers.getFilter().filter(query);
                }
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.ffollower_user_search) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //Action Bar back button click event
    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like back and returns to the calling screen.
        onBackPressed();
        return true;
    }

    @Override
    public void onPostSelected(FfollowerPojo.Record post) {

    }
}
