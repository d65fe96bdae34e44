/*
 * Lists users from the search service one page at a time, with OFFSET telling the server where to
 * start. The first page, fetched on view creation or on a pull-to-refresh, replaces
 * GlobleRecordList and builds a new adapter. Scrolling until the last record is fully visible
 * calls loadMore, which requests from OFFSET and appends copies of the returned records. isLoading
 * blocks a second page request while one is pending. The toolbar search box filters the adapter
 * locally. It only exists after the first successful page, because that is when
 * setHasOptionsMenu(true) is called.
 */
package bravabex.nailed.them;

import AdapterClasses.AdapterSearchUsers;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import network.CallingWebService;

import pojoClasses.SearchUsersPojo;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFragment extends Fragment implements
        AdapterSearchUsers.PostSearchAdapterListner{

    private Preferences pref;
    private CallingWebService cw;

    private String userid="";

    private RecyclerView rv_search_users;
    RecyclerView.LayoutManager recyclerViewlayoutManager;
    AdapterSearchUsers adapterSearchUsers;
    private SearchView searchView;

    /**
     * True from when loadMore is started until its callback runs. This keeps repeated scroll
     * events from sending overlapping page requests.
     */
    boolean isLoading =false;
    /**
     * The number of records received so far, sent as the next page's start position.
     */
    private int OFFSET=0;
    /**
     * Holds every loaded record. The scroll listener compares the last visible row against its
     * size to detect the bottom.
     */
    List<SearchUsersPojo.Record> GlobleRecordList=new ArrayList<>();

    private SwipeRefreshLayout simpleSwipeRefreshLayout_search;
    private ProgressBar pb_bottom_user_refresh;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search, container, false);
        getActivity().setTitle("Search");
        pref=new Preferences();
        cw=new CallingWebService();
        HashMap<String, String> address = pref.getUserDetails(getActivity());
        userid=address.get("u_id");

        rv_search_users=(RecyclerView)view.findViewById(R.id.rv_search_users);
        simpleSwipeRefreshLayout_search=(SwipeRefreshLayout)view.findViewById(R.id.simpleSwipeRefreshLayout_search);
        pb_bottom_user_refresh=(ProgressBar)view.findViewById(R.id.pb_bottom_user_refresh);

        // Turning off nested scrolling keeps scroll events inside this list.
        rv_search_users.setNestedScrollingEnabled(false);
        rv_search_users.setHasFixedSize(true);
        recyclerViewlayoutManager = new LinearLayoutManager(getActivity());
        rv_search_users.setItemAnimator(new DefaultItemAnimator());
        rv_search_users.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        rv_search_users.setLayoutManager(recyclerViewlayoutManager);

        // Loads the first page before the scroll listener is attached.
        checkInternet();

        initScrollListener();

        // SwipeRefreshLayout
        // Scheme colors for animation
        simpleSwipeRefreshLayout_search.setColorSchemeResources(
                android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_bright
        );

        simpleSwipeRefreshLayout_search.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the refresh request the first page again. searchUsers then
                // replaces the list instead of appending.
                OFFSET=0;
                checkInternet();
            }
        });

        return view;
    }

    private void checkInternet() {
        // With no network nothing is requested, so a running refresh spinner is not stopped here.
        if (cw.isNetworkAvailable(getActivity())){
            searchUsers();
        }
        else {
            cw.showInternetToast(getActivity());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The activity's inflater is used; the fragment's inflater parameter is not.
        getActivity().getMenuInflater().inflate(R.menu.search_user_menu, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.all_user_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setQueryHint(getString(R.string.su_search_by));
        // Integer.MAX_VALUE lets the expanded search box take the whole toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                adapterSearchUsers.getFilter().filter(query);
                // Returning false leaves SearchView's own default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                adapterSearchUsers.getFilter().filter(query);
                return false;
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.all_user_search) {
            // Returning true consumes the tap, so the action view opens without further handling.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void searchUsers() {
        // The dialog is dismissed in both callbacks, including for an empty body.
        cw.showPrgressDialoge(getActivity());
        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        final Call<SearchUsersPojo> call = service.getSearchUsers(userid,OFFSET);
        call.enqueue(new Callback<SearchUsersPojo>() {
            @Override
            public void onResponse(Call<SearchUsersPojo> call, Response<SearchUsersPojo> response) {
                cw.progressDialogeDissmiss();
                // Stops a pull-to-refresh spinner whether or not the reply is usable.
                simpleSwipeRefreshLayout_search.setRefreshing(false);
                SearchUsersPojo getSearchUsersPojo = response.body();
                // An empty body is handled by the failure path, which only logs the HTTP status.
                if (getSearchUsersPojo == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }

                String msg = getSearchUsersPojo.getMsg();
                Log.e("msg=>",msg);
                if (msg.equals("1")) {

                    List<SearchUsersPojo.Record> CGlobleRecordList = getSearchUsersPojo.getRecords();
                    // Replacing the list throws away any pages appended by loadMore, so a refresh
                    // starts from the first page alone.
                    GlobleRecordList = getSearchUsersPojo.getRecords();

                    // Example: a first page of 20 records sets OFFSET to 20, so the next page
                    // request starts at 20.
                    OFFSET=getSearchUsersPojo.getRecords().size();

                    adapterSearchUsers = new AdapterSearchUsers(getActivity(),CGlobleRecordList,SearchFragment.this);
                    rv_search_users.setAdapter(adapterSearchUsers);
                    // Enabling the menu only now means the search filter never runs before an
                    // adapter exists.
                    setHasOptionsMenu(true);
                }
                else if (msg.equals("2")) {
                    Toast.makeText(getActivity(),"No data found",Toast.LENGTH_SHORT).show();
                }
                else if (msg.equals("3")) {
                    Toast.makeText(getActivity(),"Unable to update like.",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<SearchUsersPojo> call, Throwable t) {
                cw.progressDialogeDissmiss();
                simpleSwipeRefreshLayout_search.setRefreshing(false);
                Log.e("fail=>", t + " err");
            }
        });
    }

    private void initScrollListener() {
        rv_search_users.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (!isLoading) {
                    // Example: with 20 records, the load starts when row 19 is fully visible. With
                    // an empty list both sides are -1, so a scroll event can start a load.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == GlobleRecordList.size() - 1) {
                        //bottom of list!
                        isLoading = true;
                        loadMore();
                    }
                }
            }
        });
    }

    private void loadMore() {
        pb_bottom_user_refresh.setVisibility(View.VISIBLE);

        ApiInterface service = ApiClient.getClient().create(ApiInterface.class);
        final Call<SearchUsersPojo> call = service.getSearchUsers(userid,OFFSET);

        call.enqueue(new Callback<SearchUsersPojo>() {
            @Override
            public void onResponse(Call<SearchUsersPojo> call, Response<SearchUsersPojo> response) {
                // Cleared before the body is checked, so an unusable reply also allows the next
                // page request. onFailure clears it again.
                isLoading = false;
                pb_bottom_user_refresh.setVisibility(View.GONE);
                SearchUsersPojo getSearchUsersPojo = response.body();
                if (getSearchUsersPojo == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }

                String msg = getSearchUsersPojo.getMsg();

                // Only "1" appends records. Any other value just hides the bottom progress bar.
                if (msg.equals("1")) {


                    List<SearchUsersPojo.Record> CGlobleRecord = getSearchUsersPojo.getRecords();

                    // The old OFFSET is the index of the first new record. Example: OFFSET 20 plus
                    // 10 new records scrolls toward row 20 and leaves OFFSET at 30.
                    int last_visible_post_position=OFFSET;

                    OFFSET=OFFSET+ CGlobleRecord.size();

                    for (int i = 0; i< CGlobleRecord.size(); i++){

                        // Inserting at the current size appends, which keeps server order.
                        int last_position=GlobleRecordList.size();

                        // Each record is copied field by field into a new Record before it is
                        // stored.
                        SearchUsersPojo.Record postListData = new SearchUsersPojo.Record();
                        postListData.setUId(CGlobleRecord.get(i).getUId());
                        postListData.setNaileditId(CGlobleRecord.get(i).getNaileditId());
                        postListData.setFullname(CGlobleRecord.get(i).getFullname());
                        postListData.setImgName(CGlobleRecord.get(i).getImgName());
                        postListData.setCity(CGlobleRecord.get(i).getCity());
                        postListData.setState(CGlobleRecord.get(i).getState());
                        postListData.setCountry(CGlobleRecord.get(i).getCountry());
                        postListData.setFollowStatus(CGlobleRecord.get(i).getFollowStatus());

                        GlobleRecordList.add(last_position, postListData);
                    }
                    // Redraws the whole list, since the number of inserted rows is not reported to
                    // the adapter.
                    adapterSearchUsers.notifyDataSetChanged();
                    // The list only scrolls when the adapter holds more than one row.
                    if (adapterSearchUsers.getItemCount() > 1) {
                        rv_search_users.getLayoutManager().smoothScrollToPosition(rv_search_users, null, last_visible_post_position);
                    }
                }

            }

            @Override
            public void onFailure(Call<SearchUsersPojo> call, Throwable t) {
                isLoading = false;
                pb_bottom_user_refresh.setVisibility(View.GONE);
                Log.e("fail=>", t + " err");
            }
        });
    }

    @Override
    public void onPostSelected(SearchUsersPojo.Record item) {

    }
}
