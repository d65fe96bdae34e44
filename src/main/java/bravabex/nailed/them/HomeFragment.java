/*
 * Shows the signed-in user's timeline of posts in a RecyclerView, fetched through Retrofit with
 * the stored user id and a running OFFSET. onCreateView binds the views, loads the small profile
 * image and starts the first page through checkInternet and getPostRecords, which replaces the
 * list and adapter and sets OFFSET to the number of records received. Scrolling so the last item
 * is fully visible calls loadMore, guarded by isLoading, which appends copies of the next records
 * and advances OFFSET. Swipe-to-refresh resets OFFSET to zero and reloads. The overflow popup can
 * swap in admin posts, and the search box filters through the adapter, so the options menu is
 * turned on only after a load succeeds.
 */
package bravabex.nailed.them;

import AdapterClasses.AdapterTimelinePost;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import network.CallingWebService;

import pojoClasses.TimelinePostPojo;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Response;

public class HomeFragment extends Fragment implements AdapterTimelinePost.TimelineAdapterListner, View.OnClickListener {
    View top_view;
    private CircleImageView img_timeline_prof;
    private SearchView searchView;
    private ImageView ic_action_like_im;
    private TextView tv_post_menu_support;
    @Nullable
    private RecyclerView rv_timeline_post;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView.LayoutManager recyclerViewlayoutManager;
    private CardView cv_main_layout;
    AdapterTimelinePost adapterTimelinePost;
    Preferences pref;
    private LinearLayout ll_create_post;
    private ProgressBar pb_bottom_refresh;
    /**
     * Replaced in onCreateView by the "u_id" preference value; it is sent with every API call and
     * forms the profile image file name.
     */
    private String userid = "";
    CallingWebService cw = new CallingWebService();
    /**
     * Computed when the fragment object is constructed; showProfileImage appends a per-user file
     * name to this base.
     */
    String root_profile_url = cw.CommonWebApi + "uploaded_files/";
    private String request_accepted = "";
    private Context ctx = getContext();
    /**
     * Set in onCreateOptionsMenu to the overflow item found in the inflated menu.
     */
    MenuItem pinMenuItem;
    public static final int ITEMS_PER_AD = 8;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        top_view = inflater.inflate(R.layout.fragment_home, container, false);
        getActivity().setTitle("Home");

        pref = new Preferences();
        // The preferences map supplies the user id used by the network calls and the profile image
        // URL.
        HashMap<String, String> userDetails = pref.getUserDetails(getActivity());
        userid = userDetails.get("u_id");
        request_accepted = userDetails.get("request_accepted");

        tv_post_menu_support = top_view.findViewById(R.id.tv_post_menu_support);
        cv_main_layout = top_view.findViewById(R.id.cv_main_layout);
        ic_action_like_im = top_view.findViewById(R.id.ic_action_like_im);
        img_timeline_prof = top_view.findViewById(R.id.img_timeline_prof);
        swipeRefreshLayout = top_view.findViewById(R.id.simpleSwipeRefreshLayout);
        rv_timeline_post = top_view.findViewById(R.id.rv_timeline_post);
        ll_create_post = top_view.findViewById(R.id.ll_create_post);
        pb_bottom_refresh = top_view.findViewById(R.id.pb_bottom_refresh);

        // The fragment handles this click itself in onClick, which opens the post-creation screen.
        ll_create_post.setOnClickListener(this);
        rv_timeline_post.setHasFixedSize(true);
        recyclerViewlayoutManager = new LinearLayoutManager(getActivity());
        rv_timeline_post.setItemAnimator(new DefaultItemAnimator());
        rv_timeline_post.setNestedScrollingEnabled(false);
        rv_timeline_post.setLayoutManager(recyclerViewlayoutManager);
        // userid must already be read above, because the image URL and the first page request both
        // use it; the scroll listener is added after the first request starts.
        showProfileImage();
        checkInternet();
        initScrollListener();
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_blue_bright);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting OFFSET makes getPostRecords request from the start; that method then
                // sets OFFSET to the size of the first page it receives.
                OFFSET=0;
                checkInternet();
            }
        });

        return top_view;
    }

    /**
     * The progress dialog is shown only when a request is actually sent; both callbacks in
     * getPostRecords dismiss it. Without a network only a toast appears.
     */
    private void checkInternet() {
        if (cw.isNetworkAvailable(getActivity())) {
            cw.showPrgressDialoge(getActivity());
            getPostRecords();
        } else {
            cw.showInternetToast(getActivity());
        }
    }

    private void showProfileImage() {
        // For example, a user id of 42 gives "IMG_42_PROFILE.jpg", appended to root_profile_url.
        final String fileName = "IMG_" + userid + "_PROFILE.jpg";
        final String imageUrl = root_profile_url + fileName;
        // Picasso scales the image to 35 by 35 pixels and shows the default user drawable while
        // loading and if loading fails; the callbacks take no further action.
        Picasso.with(getActivity())
                .load(imageUrl).resize(35, 35)
                .placeholder(R.drawable.user)
                .error(R.drawable.user)
                .into(img_timeline_prof, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });

    }

    /**
     * Fetches the page at the current OFFSET and, on success, replaces GlobleRecordList and the
     * adapter outright, so earlier pages are dropped. With 10 records returned, OFFSET becomes 10
     * and the next loadMore asks for offset 10.
     */
    private void getPostRecords() {

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<TimelinePostPojo> call = apiService.getTimeLinePostList(userid,OFFSET);
        call.enqueue(new retrofit2.Callback<TimelinePostPojo>() {
            @Override
            public void onResponse(Call<TimelinePostPojo> call, Response<TimelinePostPojo> response) {
                swipeRefreshLayout.setRefreshing(false);
                cw.progressDialogeDissmiss();
                TimelinePostPojo timelinePostPojo = response.body();
                // An empty body, as after a non-success HTTP status, is routed to onFailure with
                // the status code so the dialog and refresh indicator are cleared and the error is
                // logged.
                if (timelinePostPojo == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                // A message of "1" means records were returned; any other value shows a toast and
                // leaves the current list and OFFSET unchanged.
                if (timelinePostPojo.getMsg().equals("1")) {
                    List<TimelinePostPojo.Record> records = timelinePostPojo.getRecords();
                    GlobleRecordList = timelinePostPojo.getRecords();
                    OFFSET = GlobleRecordList.size();
                    adapterTimelinePost = new AdapterTimelinePost(getContext(), GlobleRecordList, HomeFragment.this);
                    rv_timeline_post.setAdapter(adapterTimelinePost);
                    // The menu is enabled only here, after an adapter exists, because the search
                    // listeners call adapterTimelinePost directly.
                    setHasOptionsMenu(true);
                } else {
                    Toast.makeText(getActivity(), "No data found", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<TimelinePostPojo> call, Throwable t) {
                cw.progressDialogeDissmiss();
                swipeRefreshLayout.setRefreshing(false);
                Log.e("fail=>", t + " err");
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The activity's inflater is used instead of the inflater passed in; both inflate the same
        // menu resource into this menu.
        getActivity().getMenuInflater().inflate(R.menu.timeline_post_menu, menu);
        pinMenuItem = menu.findItem(R.id.more_timeline_post);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuItem = menu.findItem(R.id.search_all_timelinepost);
        searchView = (SearchView) menuItem.getActionView();
        // Search configuration comes from the host activity's component, so the SearchView follows
        // that activity's searchable setup.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setQueryHint(getString(R.string.su_search_by));
        // Removing the width limit lets the expanded search field take the whole toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // filter recycler view when query submitted
                adapterTimelinePost.getFilter().filter(query);
                // Returning false lets the SearchView also carry out its default submit action
                // after the filter runs.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // filter recycler view when text is changed
                adapterTimelinePost.getFilter().filter(query);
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
        // The search item returns true because its action view handles input; the bell opens the
        // Notification activity, the more item opens a popup, and anything else goes to the
        // superclass.
        int id = item.getItemId();
        if (id == R.id.search_all_timelinepost) {
            return true;
        } else if (id == R.id.notify_bell) {
            callNotifyMethod();
            return true;
        } else if (id == R.id.more_timeline_post) {
            showMoreMenu(item);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void callNotifyMethod() {
        startActivity(new Intent(getActivity(), Notification.class));
    }

    private void showMoreMenu(MenuItem item) {
        // The popup is anchored to tv_post_menu_support, not to the toolbar item, so it appears
        // wherever that view is laid out.
        PopupMenu popupMenu = new PopupMenu(getActivity(), tv_post_menu_support);
        popupMenu.getMenuInflater().inflate(R.menu.timeline_post_submenu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                String title = item.getTitle().toString();
                // Entries are matched by their displayed title text, so this case matches only
                // while the submenu title reads exactly "Admin post".
                switch (title) {
                    case "Admin post":
                        showAdminPost();
                        return true;
                }
                return false;
            }
        });
        popupMenu.show();
    }


    /**
     * Replaces the list and adapter with admin posts. OFFSET is not changed here, so a later
     * loadMore continues the timeline from the last timeline offset and appends those records
     * after the admin posts.
     */
    private void showAdminPost() {
        cw.showPrgressDialoge(getActivity());
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<TimelinePostPojo> call = apiService.getAllAdminPost(userid);
        call.enqueue(new retrofit2.Callback<TimelinePostPojo>() {
            @Override
            public void onResponse(Call<TimelinePostPojo> call, Response<TimelinePostPojo> response) {
                swipeRefreshLayout.setRefreshing(false);
                cw.progressDialogeDissmiss();
                TimelinePostPojo timelinePostPojo = response.body();
                if (timelinePostPojo == null) {
                    // As in getPostRecords, an empty body falls through to onFailure, which clears
                    // the progress UI and logs the status code.
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                if (timelinePostPojo.getMsg().equals("1")) {
                    List<TimelinePostPojo.Record> records = timelinePostPojo.getRecords();
                    GlobleRecordList = timelinePostPojo.getRecords();
                    adapterTimelinePost = new AdapterTimelinePost(getContext(), GlobleRecordList, HomeFragment.this);
                    rv_timeline_post.setAdapter(adapterTimelinePost);
                    setHasOptionsMenu(true);
                } else {
                    Toast.makeText(getActivity(), "No admin post", Toast.LENGTH_SHORT).show();
                }
            }
            @Override
            public void onFailure(Call<TimelinePostPojo> call, Throwable t) {
                cw.progressDialogeDissmiss();
                swipeRefreshLayout.setRefreshing(false);
                Log.e("fail=>", t + " err");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A reference comparison is enough because ll_create_post is the only view given this
        // listener.
        if (v == ll_create_post) {
            startActivity(new Intent(getActivity(), CreateNewPost.class));
        }
    }

    /**
     * Builds a dialog from the pending-request string resources; it cannot be cancelled by back or
     * outside taps, so only the OK button closes it.
     */
    private void showRequestMethod() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.ma_request_pending_title));
        builder.setMessage(getActivity().getString(R.string.ma_request_pending_msg));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void onPostSelected(TimelinePostPojo.Record intem) {

    }

    /**
     * While true, scroll events start no new request, so only one loadMore call is pending at a
     * time; both loadMore callbacks reset it.
     */
    boolean isLoading = false;
    /**
     * Number of timeline records already fetched, sent as the paging offset so the server returns
     * the following page.
     */
    private int OFFSET = 0;
    /**
     * The list given to the adapter in getPostRecords; loadMore appends to this same list and then
     * notifies the adapter.
     */
    List<TimelinePostPojo.Record> GlobleRecordList = new ArrayList<>();

    private void initScrollListener() {
        rv_timeline_post.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The cast relies on the LinearLayoutManager set in onCreateView.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading) {
                    // Triggers when the last fully visible row is the last record; with 10
                    // records, seeing position 9 completely starts a load.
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
        // The bottom progress bar stays visible until either callback hides it.
        pb_bottom_refresh.setVisibility(View.VISIBLE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<TimelinePostPojo> call = apiService.getTimeLinePostList(userid,OFFSET);
        call.enqueue(new retrofit2.Callback<TimelinePostPojo>() {
            @Override
            public void onResponse(Call<TimelinePostPojo> call, Response<TimelinePostPojo> response) {
                pb_bottom_refresh.setVisibility(View.GONE);
                // Cleared before the body is checked, so failures and empty pages also allow a
                // later retry when the user reaches the bottom again.
                isLoading = false;
                TimelinePostPojo timelinePostPojo = response.body();
                if (timelinePostPojo == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                if (timelinePostPojo.getMsg().equals("1")) {
                    List<TimelinePostPojo.Record> records = timelinePostPojo.getRecords();
                    // The old offset is kept to scroll to the first new row; with OFFSET 10 and 5
                    // new records, OFFSET becomes 15 and the list scrolls toward position 10.
                    int oldOffset = OFFSET;
                    OFFSET = OFFSET + records.size();
                    for(int i=0;i<records.size();i++){
                        // Inserting at the current size appends, so records keep the server's
                        // order after the existing ones.
                        int position = GlobleRecordList.size();
                        // Each record is copied field by field into a new Record; the share count
                        // is turned into a String by concatenating it with an empty string.
                        TimelinePostPojo.Record custom=new TimelinePostPojo.Record();
                        custom.setTmpId(records.get(i).getTmpId());
                        custom.setUserId(records.get(i).getUserId());
                        custom.setFullname(records.get(i).getFullname());
                        custom.setNaileditId(records.get(i).getNaileditId());
                        custom.setImgName(records.get(i).getImgName());
                        custom.setPostComment(records.get(i).getPostComment());
                        custom.setPostedFileName(records.get(i).getPostedFileName());
                        custom.setPostDatetime(records.get(i).getPostDatetime());
                        custom.setTagName(records.get(i).getTagName());
                        custom.setFileType(records.get(i).getFileType());
                        custom.setLikeCount(records.get(i).getLikeCount());
                        custom.setCommentCount(records.get(i).getCommentCount());
                        custom.setShareCount(records.get(i).getShareCount()+"");
                        custom.setLoginuserLikeStatus(records.get(i).getLoginuserLikeStatus());
                        custom.setFollowersCount(records.get(i).getFollowersCount());
                        custom.setSelfFollowingStatus(records.get(i).getSelfFollowingStatus());
                        custom.setIsAdmin(records.get(i).getIsAdmin());
                        custom.setSharedTempId(records.get(i).getSharedTempId());
                        custom.setShareNaileditId(records.get(i).getShareNaileditId());
                        custom.setShareFullname(records.get(i).getShareFullname());
                        custom.setSharedCount(records.get(i).getSharedCount());
                        GlobleRecordList.add(position,custom);
                    }
                    // A full data-set change makes the adapter rebind every row, not only the
                    // appended ones.
                    adapterTimelinePost.notifyDataSetChanged();
                    // Scrolling is skipped when the adapter holds one item or none, and otherwise
                    // moves smoothly to the first record of the new page.
                    if(adapterTimelinePost.getItemCount()>1) {
                        rv_timeline_post.getLayoutManager().smoothScrollToPosition(rv_timeline_post,null,oldOffset);
                    }
                }
            }

            @Override
            public void onFailure(Call<TimelinePostPojo> call, Throwable t) {
                // A failed page leaves OFFSET and the list untouched, so the next load requests
                // the same page again.
                pb_bottom_refresh.setVisibility(View.GONE);
                isLoading = false;
                Log.e("fail=>", t + " err");
            }
        });
    }
}
