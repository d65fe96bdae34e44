/*
 * Loads and shows another user's timeline posts in a list. It sends the signed-in user's id and
 * the other user's id to the server. onCreate reads both ids before the first checkInternet call,
 * and every later swipe-to-refresh repeats the same check-and-fetch path. The search box filters
 * the adapter, but the adapter exists only after a successful response, so both query handlers
 * check it for null first. The refresh spinner and progress dialog are shared state: they are
 * cleared in both network callbacks.
 */
package bravabex.nailed.them;

import AdapterClasses.AdapterTimelinePost;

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
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

import network.CallingWebService;

import pojoClasses.TimelinePostPojo;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FfollowerTimelineActivity extends AppCompatActivity implements AdapterTimelinePost.TimelineAdapterListner, View.OnClickListener {

    private CircleImageView img_timeline_prof;
    private LinearLayout ll_create_post;
    private RecyclerView rv_ff_timeline_post;
    private String userid = "";

    private String ffollower_user_id = "";
    private SwipeRefreshLayout ff_simpleSwipeRefreshLayout;
    CallingWebService cw;

    RecyclerView.LayoutManager recyclerViewlayoutManager;

    AdapterTimelinePost adapterTimelinePost;
    private SearchView searchView;
    Preferences pref;
    String root_profile_url;

    /**
     * Runs before onCreate, so the URL is built only from the static base address, with no
     * per-user data.
     */
    public FfollowerTimelineActivity() {
        root_profile_url = CallingWebService.CommonWebApi + "uploaded_files/";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ffollower_timeline);

        cw = new CallingWebService();

        setTitle("TimeLinePost");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //for passing user id to get timeline post
        Intent get_user_id = getIntent();
        // getStringExtra returns null when the caller did not set "other_user_id", and that null
        // then replaces the empty-string default.
        ffollower_user_id = get_user_id.getStringExtra("other_user_id");

        // Session Manager
        pref = new Preferences();
        HashMap<String, String> user = pref.getUserDetails(getApplicationContext());
        // The session map from Preferences supplies the signed-in user's id under the key "u_id".
        // This id is sent with every request alongside the other user's id.
        userid = user.get("u_id");

        ff_simpleSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.ff_simpleSwipeRefreshLayout);

        rv_ff_timeline_post = (RecyclerView) findViewById(R.id.rv_ff_timeline_post);
        rv_ff_timeline_post.setNestedScrollingEnabled(false);
        // Tells RecyclerView that changing the adapter's contents never changes the list's own
        // size, so it can skip a full relayout.
        rv_ff_timeline_post.setHasFixedSize(true);


        // use a linear layout manager
        recyclerViewlayoutManager = new LinearLayoutManager(getApplicationContext());
        rv_ff_timeline_post.setItemAnimator(new DefaultItemAnimator());

        //add ItemDecoration
        rv_ff_timeline_post.addItemDecoration(new DividerItemDecoration(getApplicationContext(), DividerItemDecoration.VERTICAL));

        rv_ff_timeline_post.setLayoutManager(recyclerViewlayoutManager);

        // Starts the first load as soon as the views are ready, so the user does not need to pull
        // to refresh.
        checkInternet();

        // SwipeRefreshLayout
        ff_simpleSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_blue_bright);

        ff_simpleSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh uses the same path as the first load, so it gets the same
                // network check and progress dialog.
                checkInternet();
            }
        });
    }

    private void checkInternet() {
        // When there is no connection, only a toast is shown and no request is made. The progress
        // dialog is opened only when a request follows.
        if (cw.isNetworkAvailable(getApplicationContext())) {
            cw.showPrgressDialoge(FfollowerTimelineActivity.this);
            getPostRecords();
        } else {
            cw.showInternetToast(getApplicationContext());
        }
    }

    @Override
    public void onClick(View v) {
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
                if (adapterTimelinePost != null) {
                    // Before the first successful load there is no adapter, so typed text is
                    // ignored. Returning false lets the SearchView go on with its default submit
                    // handling.
                    adapterTimelinePost.getFilter().filter(query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                if (adapterTimelinePost != null) {
                    adapterTimelinePost.getFilter().filter(query);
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
        // Consuming the search item here stops the superclass from handling it. The SearchView
        // action view handles its own expansion.
        if (id == R.id.ffollower_user_search) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //Action Bar back button click event
    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow acts like the back key, so it returns to whichever screen opened
        // this one.
        onBackPressed();
        return true;
    }

    //get records from server
    private void getPostRecords() {
        ApiInterface apiService =  ApiClient.getClient().create(ApiInterface.class);
        // The request carries both ids: the viewer first, then the owner of the timeline being
        // viewed.
        Call<TimelinePostPojo> call1 = apiService.getFFTimeLinePostList(userid,ffollower_user_id);
        call1.enqueue(new Callback<TimelinePostPojo>() {
            @Override
            public void onResponse(Call<TimelinePostPojo> call, Response<TimelinePostPojo> response) {

                // Both loading indicators are cleared before the body is inspected, so they
                // disappear whatever the outcome.
                ff_simpleSwipeRefreshLayout.setRefreshing(false);
                cw.progressDialogeDissmiss();

                TimelinePostPojo ffollowerPojo = response.body();
                if (ffollowerPojo == null) {
                    // A missing body, such as on a non-2xx reply, is routed into onFailure with a
                    // message like "HTTP 500". That way one path handles cleanup and logging; the
                    // indicators are dismissed a second time there.
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String Msg =ffollowerPojo.getMsg();

                // Only a message code of "1" means records were returned. Any other code shows the
                // "No data found" toast and leaves the current list unchanged.
                if (Msg.equals("1")) {
                    List<TimelinePostPojo.Record> postList = ffollowerPojo.getRecords();
                    // Each successful load builds a new adapter that replaces the previous one.
                    // Any search text already in the SearchView is not re-applied to the new list.
                    adapterTimelinePost = new AdapterTimelinePost(FfollowerTimelineActivity.this, postList,FfollowerTimelineActivity.this);
                    rv_ff_timeline_post.setAdapter(adapterTimelinePost);

                }else {
                    Toast.makeText(getApplicationContext(), "No data found", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<TimelinePostPojo> call, Throwable t) {

                ff_simpleSwipeRefreshLayout.setRefreshing(false);
                cw.progressDialogeDissmiss();
                Log.e("fail=>", t + " err");
            }
        });
    }

    @Override
    public void onPostSelected(TimelinePostPojo.Record post) {

    }
}
