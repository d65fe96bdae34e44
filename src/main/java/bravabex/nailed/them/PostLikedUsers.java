/*
 * Shows the users who liked one item, whose id arrives as the "tmp_id" intent extra, with
 * pull-to-refresh and a search box that filters the list. onCreate sets up the RecyclerView and
 * calls checkInternet, and the refresh gesture repeats that call. PostlikedUsersApi fetches the
 * list asynchronously and, on msg "1", puts a new AdapterLikedUsers on the RecyclerView in place
 * of any earlier one. The search box filters whichever adapter is current and is ignored until the
 * first successful load.
 */
package bravabex.nailed.them;

import AdapterClasses.AdapterLikedUsers;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

import network.CallingWebService;

import pojoClasses.PostLikedUserPojo;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostLikedUsers extends AppCompatActivity implements AdapterLikedUsers.PostLikeAdapterListner{
    private CallingWebService cw;
    AdapterLikedUsers adapterLikedUsers;
    private SearchView searchView;
    RecyclerView.LayoutManager recyclerViewlayoutManager;
    private RecyclerView rv_postliked_users;
    private SwipeRefreshLayout simpleSwipeRefreshLayout_likedusers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_liked_users);

        cw=new CallingWebService();
        setTitle("People who liked");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        rv_postliked_users =(RecyclerView)findViewById(R.id.rv_postliked_users );
        simpleSwipeRefreshLayout_likedusers=(SwipeRefreshLayout)findViewById(R.id.simpleSwipeRefreshLayout_likedusers);

        rv_postliked_users.setNestedScrollingEnabled(false);
        rv_postliked_users.setHasFixedSize(true);
        recyclerViewlayoutManager = new LinearLayoutManager(getApplicationContext());
        rv_postliked_users.setItemAnimator(new DefaultItemAnimator());
        rv_postliked_users.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayout.VERTICAL));
        rv_postliked_users.setLayoutManager(recyclerViewlayoutManager);

        // Kept final so that the refresh listener reloads the same item as the first load.
        final String tmp_id = getIntent().getStringExtra("tmp_id");
            checkInternet(tmp_id);
        Log.e("tmp_id=>",tmp_id);

        simpleSwipeRefreshLayout_likedusers.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_bright);


        simpleSwipeRefreshLayout_likedusers.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            checkInternet(tmp_id);

            }
        });

    }

    /**
     * With no network, only a toast is shown; the refresh spinner is left as it is.
     */
    private void checkInternet(String tmp_id) {
        if (cw.isNetworkAvailable(getApplicationContext())) {
            PostlikedUsersApi(tmp_id);
        } else {
            cw.showInternetToast(getApplicationContext());
        }
    }

    // filtering menu launch

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_liked_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.liked_user_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.plu_search_by));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // listening search view text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapterLikedUsers != null) {
                    adapterLikedUsers.getFilter().filter(query);
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (adapterLikedUsers != null) {
                    adapterLikedUsers.getFilter().filter(query);
                }
                return false;
            }
        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Taps on the search item are consumed here; every other item goes to the superclass.
        if (id == R.id.liked_user_search) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like Back and closes this screen.
        onBackPressed();
        return true;
    }


    /**
     * Requests the likers of tmp_id; unlike the comment list, no user id is sent. A progress
     * dialog is shown first, and every callback path dismisses it and stops the refresh spinner.
     */
    private void PostlikedUsersApi(String tmp_id) {
        cw.showPrgressDialoge(PostLikedUsers.this);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<PostLikedUserPojo> call = apiService.getLikdeUsers(tmp_id);

        call.enqueue(new Callback<PostLikedUserPojo>() {

            @Override
            public void onResponse(@NonNull Call<PostLikedUserPojo> call, @NonNull Response<PostLikedUserPojo> response) {
                cw.progressDialogeDissmiss();
                simpleSwipeRefreshLayout_likedusers.setRefreshing(false);
                PostLikedUserPojo postLikedUserPojo = response.body();
                // A missing body, for example on a non-2xx status, is handed to onFailure, so it
                // shows the same error toast and log.
                if (postLikedUserPojo == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String msg = postLikedUserPojo.getMsg();
                Log.e("msg=>",msg);
                // Only msg "1" carries records, and the adapter is given the application context
                // rather than the activity. Codes "2" and "3" only show a toast and keep the
                // current list; any other value shows nothing and leaves the list unchanged.
                if(msg.equals("1"))
                {
                    List<PostLikedUserPojo.Record> records = postLikedUserPojo.getRecords();
                    adapterLikedUsers = new AdapterLikedUsers(getApplicationContext(),records,PostLikedUsers.this);
                    rv_postliked_users.setAdapter(adapterLikedUsers);

                    Toast.makeText(getApplicationContext(),"Liked Users",Toast.LENGTH_SHORT).show();

                }else if(msg.equals("2"))
                {
                    Toast.makeText(getApplicationContext(),"Unable to update like",Toast.LENGTH_SHORT).show();
                }else if(msg.equals("3"))
                {
                    Toast.makeText(getApplicationContext(),"Unable to update like.",Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(@NonNull Call<PostLikedUserPojo> call, @NonNull Throwable t) {
                cw.progressDialogeDissmiss();
                simpleSwipeRefreshLayout_likedusers.setRefreshing(false);
                Toast.makeText(getApplicationContext(),"Error",Toast.LENGTH_SHORT).show();
                Log.e("fail=>", t + " err");
            }

        });
    }

    /**
     * Listener callback required by AdapterLikedUsers; selecting a row has no effect.
     */
    @Override
    public void onPostSelected(PostLikedUserPojo.Record record) {

    }


}
