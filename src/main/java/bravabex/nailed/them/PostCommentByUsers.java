/*
 * Shows the comments left on one item, whose id arrives as the "tmp_id" intent extra, and lets the
 * signed-in user add a new one. onCreate wires the views and starts a load through checkInternet,
 * and the pull-to-refresh gesture repeats that load. PostCommentUsersApi fetches the list
 * asynchronously and puts a fresh AdapterCommentsUsers on the RecyclerView. Tapping the send icon
 * goes through onClick to writeCommentMethod, which posts the text and, on success, inserts a
 * locally built record into the shared list rather than reloading. The search box filters
 * whichever adapter is current and is ignored until the first adapter exists.
 */
package bravabex.nailed.them;

import AdapterClasses.AdapterCommentsUsers;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import network.CallingWebService;

import pojoClasses.CommentResponsePojo;
import pojoClasses.PostCommentUserPojo;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PostCommentByUsers extends AppCompatActivity  implements AdapterCommentsUsers.PostCommentAdapterListner,View.OnClickListener {
    private CallingWebService cw;
    AdapterCommentsUsers adapterCommentsUsers;
    Preferences pref;
    private SearchView searchView;
    RecyclerView.LayoutManager recyclerViewlayoutManager;
    private RecyclerView rv_postcomment_users;
    private SwipeRefreshLayout simpleSwipeRefreshLayout_commentusers;
    private CardView cd_write_comment;
    private LinearLayout ll_create_comment;
    private CircleImageView img_comment_prof;
    private EditText et_write_comment;
    private ImageView img_send_write_comment;
    /**
     * User id read from preferences in onCreate and sent with each list request; it is empty until
     * then.
     */
    private String userid="";
    /**
     * Holds the "tmp_id" extra so that writeCommentMethod posts against the same item the list was
     * loaded for.
     */
    private String Gl_temp_id="";
    /**
     * Record count from the last load that returned msg "1", or of the list writeCommentMethod
     * built an adapter over. It stays 0 until either happens, and writeCommentMethod uses it to
     * choose between notifying the existing adapter and building a new one.
     */
    private int chat_list_size=0;
    /**
     * Backing list for the adapter built in writeCommentMethod, and the list new comments are
     * inserted into. It starts empty and is replaced by the records of each load that returns msg
     * "1".
     */
    List<PostCommentUserPojo.Record> GloblepostCommentUserPojoRecords = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_comment_by_users);
        setTitle("People who commented");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pref=new Preferences();
        cw=new CallingWebService();
        HashMap<String, String> user = pref.getUserDetails(getApplicationContext());
        userid = user.get("u_id");

        cd_write_comment=(CardView)findViewById(R.id.cd_write_comment);
        ll_create_comment=(LinearLayout)findViewById(R.id.ll_create_comment);
        img_comment_prof=(CircleImageView)findViewById(R.id.img_comment_prof);
        et_write_comment=(EditText)findViewById(R.id.et_write_comment);
        img_send_write_comment=(ImageView)findViewById(R.id.img_send_write_comment);

        img_send_write_comment.setOnClickListener(this);
        // Shows the send icon only while the box holds text. It turns GONE whenever the text
        // becomes empty, including after writeCommentMethod clears it, and VISIBLE on the first
        // typed character.
        et_write_comment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("count=>",count+""+s); }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("onText=>",count+""+s);
                if(s.toString().isEmpty()){ img_send_write_comment.setVisibility(View.GONE); }
                else { img_send_write_comment.setVisibility(View.VISIBLE); }
            }
            @Override
            public void afterTextChanged(Editable s) { Log.e("AfterText=>",""+s);}});

        rv_postcomment_users =(RecyclerView)findViewById(R.id.rv_postcomment_users);
        simpleSwipeRefreshLayout_commentusers=(SwipeRefreshLayout)findViewById(R.id.simpleSwipeRefreshLayout_commentusers);


        rv_postcomment_users.setNestedScrollingEnabled(false);
        rv_postcomment_users.setHasFixedSize(true);
        recyclerViewlayoutManager = new LinearLayoutManager(getApplicationContext());
        rv_postcomment_users.setItemAnimator(new DefaultItemAnimator());
        // LinearLayout.VERTICAL has the same value as DividerItemDecoration.VERTICAL, so a divider
        // is drawn between rows.
        rv_postcomment_users.addItemDecoration(new DividerItemDecoration(getApplicationContext(), LinearLayout.VERTICAL));
        rv_postcomment_users.setLayoutManager(recyclerViewlayoutManager);

        // The refresh listener below captures this final local, so every pull-to-refresh reloads
        // the same item as the first load.
        final String tmp_id = getIntent().getStringExtra("tmp_id");
        Gl_temp_id=tmp_id;
            checkInternet(tmp_id);
            Log.e("tmp_id=>",tmp_id);


        simpleSwipeRefreshLayout_commentusers.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_blue_bright);

        simpleSwipeRefreshLayout_commentusers.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

            checkInternet(tmp_id);

            }
        });

    }

    /**
     * The request is sent only when a network is available. Otherwise only a toast is shown and
     * the refresh spinner is stopped.
     */
    private void checkInternet(String tmp_id) {
        if (cw.isNetworkAvailable(getApplicationContext())) {
            PostCommentUsersApi(tmp_id);
        } else {
            simpleSwipeRefreshLayout_commentusers.setRefreshing(false);
            cw.showInternetToast(getApplicationContext());
        }
    }

    // filtering menu launch

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_comment_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.user_comment_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.plu_search_by));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // listening search view text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (adapterCommentsUsers != null) {
                    adapterCommentsUsers.getFilter().filter(query);
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                if (adapterCommentsUsers != null) {
                    adapterCommentsUsers.getFilter().filter(query);
                }
                return false;
            }
        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // Returning true consumes taps on an item with this id; every other item is passed to the
        // superclass.
        if (id == R.id.liked_user_search) {
            return true;
        }


        return super.onOptionsItemSelected(item);
    }



    @Override
    public boolean onSupportNavigateUp() {
        // The action bar's up arrow acts like Back, so this screen simply closes; returning true
        // marks the event as handled.
        onBackPressed();
        return true;
    }


/**
 * Loads the commenters for tmp_id, sending the current user id with it. A progress dialog is shown
 * first, and every callback path dismisses it. Retrofit runs the request off the main thread and
 * delivers the callbacks on the main thread on Android, so the views can be touched directly.
 */
private void PostCommentUsersApi(String tmp_id) {
    cw.showPrgressDialoge(PostCommentByUsers.this);
    ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
    Call<PostCommentUserPojo> call = apiService.getCommentsUsers(tmp_id,userid);

    call.enqueue(new Callback<PostCommentUserPojo>() {

        @Override
        public void onResponse(@NonNull Call<PostCommentUserPojo> call, @NonNull Response<PostCommentUserPojo> response) {
            cw.progressDialogeDissmiss();
            simpleSwipeRefreshLayout_commentusers.setRefreshing(false);
            PostCommentUserPojo postCommentUserPojo = response.body();
            // A missing body, for example on a non-2xx status, is handed to onFailure, so the
            // error toast and log live in one place. The dialog and the spinner have already been
            // stopped.
            if (postCommentUserPojo == null) {
                onFailure(call, new Exception("HTTP " + response.code()));
                return;
            }
            String msg = postCommentUserPojo.getMsg();
            Log.e("msg=>",msg);
            // Only msg "1" carries records. The list and its size are saved for
            // writeCommentMethod, and a new adapter replaces any earlier one. The other known
            // codes only show a toast and leave the current list on screen; any other value shows
            // nothing.
            if(msg.equals("1"))
            {
                ArrayList<PostCommentUserPojo.Record> records = postCommentUserPojo.getRecords();
                GloblepostCommentUserPojoRecords=postCommentUserPojo.getRecords();
                chat_list_size = postCommentUserPojo.getRecords().size();
                adapterCommentsUsers = new AdapterCommentsUsers(PostCommentByUsers.this, records, PostCommentByUsers.this);
                rv_postcomment_users.setAdapter(adapterCommentsUsers);

            }else if(msg.equals("0"))
            {
                Toast.makeText(getApplicationContext(),"No comments",Toast.LENGTH_SHORT).show();
            }else if(msg.equals("2"))
            {
                Toast.makeText(getApplicationContext(),"Unable to load comment",Toast.LENGTH_SHORT).show();
            }else if(msg.equals("3"))
            {
                Toast.makeText(getApplicationContext(),"Unable to load comment.",Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onFailure(@NonNull Call<PostCommentUserPojo> call, @NonNull Throwable t) {
            cw.progressDialogeDissmiss();
            simpleSwipeRefreshLayout_commentusers.setRefreshing(false);
            Toast.makeText(getApplicationContext(),"Error",Toast.LENGTH_SHORT).show();
            Log.e("fail=>", t + " err");
        }

    });
}

    /**
     * Row-selection callback required by the adapter's listener interface; selecting a comment has
     * no effect.
     */
    @Override
    public void onPostSelected(PostCommentUserPojo.Record record) {

    }

    /**
     * Posts the text in the box as a new comment on Gl_temp_id and, on msg "1", shows it without
     * reloading the list. The user id is read from preferences again here instead of using the
     * userid field.
     */
    private void writeCommentMethod() {

        HashMap<String, String> user = pref.getUserDetails(getApplicationContext());
        final String user_id =  user.get("u_id");

        cw.showPrgressDialoge(PostCommentByUsers.this);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<CommentResponsePojo> call = apiService.createNewCommentResp(Gl_temp_id,user_id,et_write_comment.getText().toString());

        call.enqueue(new Callback<CommentResponsePojo>() {

            @Override
            public void onResponse(@NonNull Call<CommentResponsePojo> call, @NonNull Response<CommentResponsePojo> response) {
                cw.progressDialogeDissmiss();
                CommentResponsePojo commentResponsePojo = response.body();
                if (commentResponsePojo == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String msg = commentResponsePojo.getMsg();
                // The new row is assembled locally. Its id, full name and username come from the
                // response, while the message is read from the box when the reply arrives, which
                // is why the box is cleared only afterwards. The time "1s", the like counts, the
                // like status and the reply count are fixed placeholders until the next load
                // replaces the list.
                if(msg.equals("1"))
                {
                    int addpos;
                    // Example: after a load of 5 comments, chat_list_size is 5 and addpos is 5, so
                    // the comment is appended at the end. If no load has succeeded and no comment
                    // was added yet, addpos is 0 and the comment goes to index 0.
                    if(chat_list_size > 0){ addpos= GloblepostCommentUserPojoRecords.size();} else { addpos= chat_list_size; }
                    PostCommentUserPojo.Record newPojoRecord = new PostCommentUserPojo.Record();
                    newPojoRecord.setCommentId(commentResponsePojo.getCommentId());
                    newPojoRecord.setCommentMsg(et_write_comment.getText().toString());
                    newPojoRecord.setFullname(commentResponsePojo.getFullname());
                    newPojoRecord.setUsername(commentResponsePojo.getNaileditId());
                    newPojoRecord.setUpdatedDatetime("1s");
                    newPojoRecord.setLoginuserLikeStatus("0");
                    newPojoRecord.setCountuserLikeStatus("0");
                    newPojoRecord.setMsgReply("0");
                    GloblepostCommentUserPojoRecords.add(addpos,newPojoRecord);

                    // addpos > 0 only after a load with records or an added comment, so an adapter
                    // already exists and only needs notifying. Otherwise a new adapter is built
                    // over the global list.
                    if(addpos>0) {
                        adapterCommentsUsers.notifyDataSetChanged();

                            // Scrolling is needed only when there is more than one row; with a
                            // single row it is already in view.
                            if(adapterCommentsUsers.getItemCount() > 1)
                            {
                                rv_postcomment_users.getLayoutManager().smoothScrollToPosition(rv_postcomment_users, null, adapterCommentsUsers.getItemCount() - 1);
                            }


                    }else {
                        // chat_list_size is set to the list size, 1 after a first comment, so the
                        // next successful post takes the notify branch above instead of building
                        // another adapter.
                        adapterCommentsUsers = new AdapterCommentsUsers(PostCommentByUsers.this, GloblepostCommentUserPojoRecords, PostCommentByUsers.this);
                        rv_postcomment_users.setAdapter(adapterCommentsUsers);
                        chat_list_size = GloblepostCommentUserPojoRecords.size();
                        adapterCommentsUsers.notifyDataSetChanged();
                        rv_postcomment_users.getLayoutManager().smoothScrollToPosition(rv_postcomment_users, null, adapterCommentsUsers.getItemCount() - 1);
                    }
                    // Clearing the box also hides the send icon through the watcher set up in
                    // onCreate. On msg "2" or on any failure the text stays in the box, so the
                    // user can send it again.
                    et_write_comment.setText("");
                }else if(msg.equals("2"))
                {
                    Toast.makeText(getApplicationContext(),"Comment not updated",Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<CommentResponsePojo> call, @NonNull Throwable t) {
                cw.progressDialogeDissmiss();
                Toast.makeText(getApplicationContext(),"Error to register",Toast.LENGTH_SHORT).show();
                Log.e("fail=>", t + " err");
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Only the send icon is wired to this listener. Empty text gets a prompt toast and sends
        // no request. With no network, only the internet toast is shown.
        if(v == img_send_write_comment)
        {
         if(!et_write_comment.getText().toString().isEmpty())
            {
                if (cw.isNetworkAvailable(getApplicationContext())) {writeCommentMethod();}
                else {cw.showInternetToast(getApplicationContext());}
            }else { cw.showCustomToast(getApplicationContext(),"Write something");}
        }
    }

}
