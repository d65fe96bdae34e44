/*
 * Shows a post's comments as rows in a list, with like and reply actions on each row and a search
 * by commenter name. For each row, onBindViewHolder reads a Record from recordListFilter, fills
 * the views, and attaches click listeners. The like listener redraws the row at once and then
 * sends the new status through updateLikeMethod. The send listener goes through writeReplyMethod,
 * which on success calls getAllReplyMethod to reload that comment's replies into the row's nested
 * list. getFilter swaps recordListFilter between the full recordList and a filtered copy.
 */
package AdapterClasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import bravabex.nailed.them.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import network.CallingWebService;

import pojoClasses.PostCommentUserPojo;
import pojoClasses.RegistrationPojo;
import pojoClasses.ReplyCommentPojo;
import pojoClasses.UpdateLikePojo;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Response;

public class AdapterCommentsUsers extends RecyclerView.Adapter<AdapterCommentsUsers.HolderView> implements Filterable {
    RecyclerView.LayoutManager recyclerViewlayoutManager;
    private Context context;
    /**
     * Complete list given to the constructor; filtering only reads it and never changes it.
     */
    private ArrayList<PostCommentUserPojo.Record> recordList;
    /**
     * List that is actually displayed and indexed by position; it is either recordList itself or a
     * filtered copy whose Record objects are shared with recordList.
     */
    private ArrayList<PostCommentUserPojo.Record> recordListFilter;
    private PostCommentAdapterListner postCommentAdapterListner;
    private AdapterReplyUsers adapterReplyUsers;
    private AdapterReplyUsersUpdate adapterReplyUsersUpdate;
    private String userid;
    String root_profile_url, main_url;
    /**
     * select_pos and ClickedOrNot together decide which row shows the reply box. select_pos starts
     * at 0, but no box shows until a reply tap sets ClickedOrNot to true.
     */
    private int select_pos;
    private Boolean ClickedOrNot;
    CallingWebService cw = new CallingWebService();
    Preferences pref;

    /**
     * recordList is cast to ArrayList, so the caller must pass an ArrayList or the constructor
     * throws ClassCastException.
     */
    public AdapterCommentsUsers(Context context, List<PostCommentUserPojo.Record> recordList, PostCommentAdapterListner postCommentAdapterListner) {
        this.userid = "";
        this.ClickedOrNot = false;
        this.main_url = cw.CommonWebApi;
        // Base for profile pictures; onBindViewHolder appends a per-user file name to it.
        this.root_profile_url = cw.CommonWebApi + "uploaded_files/";
        this.context = context;
        this.recordList = (ArrayList<PostCommentUserPojo.Record>) recordList;
        // Both fields point at the same list until the first non-empty filter is published.
        this.recordListFilter = this.recordList;
        this.postCommentAdapterListner = postCommentAdapterListner;
        pref = new Preferences();
    }

    @Override
    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.postcomment_user_layout, parent, false);

        return new HolderView(itemView);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(HolderView holder, final int position) {

        // Only the value "1" causes this row's stored replies to be attached further down.
        final String msg_reply = recordListFilter.get(position).getMsgReply();


        holder.tv_comment_time.setText(recordListFilter.get(position).getUpdatedDatetime());
        holder.tv_postcomment_username.setText(recordListFilter.get(position).getFullname());
        holder.tv_postcomment_msg.setText(recordListFilter.get(position).getCommentMsg());
        // For a user id of 42 the file name is IMG_42_PROFILE.jpg, loaded from root_profile_url
        // and scaled to 35 by 35 pixels.
        String img_nm = "IMG_"+recordListFilter.get(position).getUId()+"_PROFILE.jpg";
        String url = root_profile_url+img_nm;
        Picasso.with(context).load(url).resize(35, 35)
                .placeholder(R.drawable.user_prof)
                .error(R.drawable.user_prof)
                .into(holder.img_postcomment_prof, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });

        // When the logged-in user has liked the comment, the label counts them in. A count of "3"
        // shows "3 & you", and a count of "1" shows " you". The tag records the state that the
        // click listener reads back.
        if (recordListFilter.get(position).getLoginuserLikeStatus().equals("1")) {
            String like_stutas;
            // getCountuserLikeStatus must hold a decimal integer string, or parseInt throws
            // NumberFormatException.
            if (Integer.parseInt(recordListFilter.get(position).getCountuserLikeStatus()) > 1) {
                like_stutas = recordListFilter.get(position).getCountuserLikeStatus() + " & you";
            } else {
                like_stutas = " you";

            }
            holder.tv_comment_like_count.setText(like_stutas);
            holder.tv_comment_like.setTextColor(Color.parseColor("#d11f30"));
            holder.tv_comment_like.setTag("c_liked");

        } else {

            holder.tv_comment_like_count.setText(recordListFilter.get(position).getCountuserLikeStatus());
            holder.tv_comment_like.setTextColor(Color.parseColor("#8a8a8b"));
            holder.tv_comment_like.setTag("c_unlike");

        }
        // Only the row at select_pos shows the reply box after a reply tap. Every other row hides
        // it whenever that row is rebound.
        if (select_pos == position && ClickedOrNot) {
            holder.cd_write_comment_reply.setVisibility(RecyclerView.VISIBLE);

        } else {
            holder.cd_write_comment_reply.setVisibility(RecyclerView.GONE);

        }

        // The like icon card is hidden only when the count string is exactly "0".
        if (!recordListFilter.get(position).getCountuserLikeStatus().equals("0")) {
            holder.cv_comment_like_img.setVisibility(View.VISIBLE);

        } else {
            holder.cv_comment_like_img.setVisibility(View.GONE);

        }

        holder.tv_comment_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole toggle, including the view update, runs only when the network check
                // passes. Otherwise the row is left unchanged and a toast is shown.
                if (cw.isNetworkAvailable(context)) {
                    String comment_id = recordListFilter.get(position).getCommentId();

                    Toast.makeText(context, "" + recordListFilter.get(position).getFullname(), Toast.LENGTH_SHORT).show();
                    // The stored count is read but never changed here. Only the login-user status
                    // on the Record is updated, so a rebind draws the label from the old count and
                    // the new status.
                    int like_count = Integer.parseInt(recordListFilter.get(position).getCountuserLikeStatus());
                    String like_status;
                    String like_tag;
                    // The view tag, set at bind time or by an earlier click, decides which way the
                    // toggle goes.
                    if (holder.tv_comment_like.getTag().equals("c_unlike")) {
                        like_status = "1";
                        like_tag = "c_liked";
                        String stutas;
                        // Liking with a stored count of 2 shows "2 & you". With a count of 0 it
                        // shows " you".
                        if (like_count > 0) {
                            stutas = like_count + " & you";
                        } else {
                            stutas = " you";

                        }
                        holder.cv_comment_like_img.setVisibility(View.VISIBLE);
                        holder.tv_comment_like_count.setText(stutas);
                        holder.tv_comment_like.setTextColor(Color.parseColor("#d11f30"));
                        holder.tv_comment_like.setTag(like_tag);


                        // The Record is shared with recordList, so the change is kept across
                        // filtering and rebinds.
                        recordListFilter.get(position).setLoginuserLikeStatus("1");
                    } else {
                        like_tag = "c_unlike";
                        like_status = "0";
                        // After an unlike, the icon card hides only when the stored count is below
                        // 1.
                        if (like_count < 1) {
                            holder.cv_comment_like_img.setVisibility(View.GONE);
                        }
                        holder.tv_comment_like_count.setText(like_count + "");
                        holder.tv_comment_like.setTextColor(Color.parseColor("#8a8a8b"));
                        holder.tv_comment_like.setTag(like_tag);
                        recordListFilter.get(position).setLoginuserLikeStatus("0");
                    }


                    // The views have already changed before the server call. If the server rejects
                    // the change, updateLikeMethod shows a toast but does not restore the views or
                    // the Record.
                    updateLikeMethod(comment_id, like_status);

                } else {
                    cw.showInternetToast(context);
                }
            }
        });

        holder.tv_comment_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the reply box stores this row as the selected one. Only this holder is
                // made visible now, and other rows change when they are next bound.
                ClickedOrNot = true;
                select_pos = position;
                holder.cd_write_comment_reply.setVisibility(RecyclerView.VISIBLE);
            }
        });

        holder.img_send_write_comment_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cw.isNetworkAvailable(context)) {
                    String reply_msg = holder.et_write_comment_reply.getText().toString();
                    String comment_id = recordListFilter.get(position).getCommentId();
                    // The holder's nested list and text field are passed along so that the success
                    // path can clear the input and refill this row's replies.
                    writeReplyMethod(reply_msg, comment_id, holder.rv_comment_reply_msg, holder.et_write_comment_reply);
                } else {
                    cw.showInternetToast(context);
                }

            }
        });

        // Replies are attached to this row only when msg_reply is "1"; otherwise a recycled
        // holder's list is emptied, so it cannot show another comment's replies.
        if (msg_reply.equals("1")) {

            ArrayList<PostCommentUserPojo.Record.Reply> recordReplyList = recordListFilter.get(position).getReply();
            adapterReplyUsers = new AdapterReplyUsers(context, recordReplyList);
            holder.rv_comment_reply_msg.setAdapter(adapterReplyUsers);

        } else {
            holder.rv_comment_reply_msg.setAdapter(null);
        }


    }

    /**
     * Posts a reply for the logged-in user, whose u_id is read from Preferences, to the comment
     * comment_id. A progress dialog stays up until the asynchronous call answers.
     */
    private void writeReplyMethod(final String reply_msg, final String comment_id, final RecyclerView rv_comment_reply_msg, final EditText et_write_comment_reply) {
        final HashMap<String, String> user = pref.getUserDetails(context);
        final String userid = user.get("u_id");

        cw.showPrgressDialoge(context);

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<RegistrationPojo> registrationPojoCall = apiInterface.createCommentReply(comment_id, userid, reply_msg);
        registrationPojoCall.enqueue(new retrofit2.Callback<RegistrationPojo>() {
            @Override
            public void onResponse(Call<RegistrationPojo> call, Response<RegistrationPojo> response) {
                cw.progressDialogeDissmiss();

                RegistrationPojo registrationPojo = response.body();
                if (registrationPojo == null) {
                    // A response with no body is sent through onFailure, so the user sees the same
                    // error toast and log line as for a network failure.
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }

                String msg = registrationPojo.getMsg();

                // "1" means the reply was saved: the input is cleared and the full reply list is
                // fetched again. "2" shows a toast, and any other value is only logged.
                if (msg.equals("1")) {

                    et_write_comment_reply.setText("");
                    if (cw.isNetworkAvailable(context)) {
                        getAllReplyMethod(comment_id, rv_comment_reply_msg);
                    } else {
                        cw.showInternetToast(context);
                    }

                } else if (msg.equals("2")) {
                    Toast.makeText(context, "Reply not updated", Toast.LENGTH_LONG).show();
                }
                Log.e("data==?", registrationPojo.getMsg());

            }

            @Override
            public void onFailure(Call<RegistrationPojo> call, Throwable t) {
                cw.progressDialogeDissmiss();
                Toast.makeText(context, "Error to register", Toast.LENGTH_SHORT).show();
                Log.e("fail=>", t + " err");
            }
        });

    }

    /**
     * Loads every reply of comment_id and replaces the adapter of the given nested list with an
     * AdapterReplyUsersUpdate built from the server's records.
     */
    private void getAllReplyMethod(final String comment_id, final RecyclerView rv_comment_reply_msg) {
        cw.showPrgressDialoge(context);

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<ReplyCommentPojo> replyCommentPojoCall = apiInterface.getAllReply(comment_id);
        replyCommentPojoCall.enqueue(new retrofit2.Callback<ReplyCommentPojo>() {
            @Override
            public void onResponse(Call<ReplyCommentPojo> call, Response<ReplyCommentPojo> response) {
                cw.progressDialogeDissmiss();

                ReplyCommentPojo replyCommentPojo = response.body();
                if (replyCommentPojo == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }

                String msg = replyCommentPojo.getMsg();
                if (msg.equals("1")) {

                    List<ReplyCommentPojo.Record> recordsReplyList = replyCommentPojo.getRecords();
                    adapterReplyUsersUpdate = new AdapterReplyUsersUpdate(context,recordsReplyList);
                    // Only the view changes here. The row's Record keeps its old reply list and
                    // msg_reply, so a later rebind of this position shows those again.
                    rv_comment_reply_msg.setAdapter(adapterReplyUsersUpdate);

                } else {
                    // Any message other than "1" leaves the nested list as it was and shows a
                    // toast.
                    Toast.makeText(context, "No replied", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ReplyCommentPojo> call, Throwable t) {
                cw.progressDialogeDissmiss();
                Toast.makeText(context, "No data", Toast.LENGTH_SHORT).show();
                Log.e("fail=>", t + " err");
            }
        });
    }

    @Override
    public int getItemCount() {
        return recordListFilter.size();
    }

    /**
     * Each call returns a new Filter. performFiltering builds its result off the UI thread, and
     * publishResults swaps it in.
     */
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // The result is built in a local; only publishResults, on the UI thread, assigns
                // the field.
                ArrayList<PostCommentUserPojo.Record> result;
                // An empty query restores the full list itself rather than a copy.
                if (charString.isEmpty()) {
                    result = recordList;
                } else {
                    ArrayList<PostCommentUserPojo.Record> filteredList = new ArrayList<>();
                    for (PostCommentUserPojo.Record row : recordList) {

                        // Case-insensitive substring match on the full name. The query "an" keeps
                        // both "Anna" and "Dan".
                        if (row.getFullname().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The displayed list is replaced as a whole, and notifyDataSetChanged rebinds
                // every visible row.
                recordListFilter = (ArrayList<PostCommentUserPojo.Record>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Receives the Record of a row when the whole row is tapped.
     */
    public interface PostCommentAdapterListner {
        void onPostSelected(PostCommentUserPojo.Record post);
    }

    /**
     * Holds the views of one comment row and sets up that row's nested reply list once, when the
     * holder is created.
     */
    public class HolderView extends RecyclerView.ViewHolder {
        private CircleImageView img_postcomment_prof;
        private RecyclerView rv_comment_reply_msg;
        private TextView tv_postcomment_username;
        private TextView tv_postliked_datetime;
        private TextView tv_postcomment_msg;
        private TextView tv_comment_time;
        private TextView tv_comment_like;
        private TextView tv_comment_like_count;
        private CardView cv_comment_like_img;
        private ImageView img_comment_like;
        private TextView tv_comment_reply;
        private CardView cd_write_comment_reply;
        private LinearLayout ll_create_comment_reply;
        private CircleImageView img_comment_prof_reply;
        private EditText et_write_comment_reply;
        private ImageView img_send_write_comment_reply;


        public HolderView(View view) {
            super(view);
            img_postcomment_prof = (CircleImageView) view.findViewById(R.id.img_postcomment_prof);
            rv_comment_reply_msg = (RecyclerView) view.findViewById(R.id.rv_comment_reply_msg);
            rv_comment_reply_msg.setNestedScrollingEnabled(false);
            rv_comment_reply_msg.setHasFixedSize(true);
            // Each nested RecyclerView needs its own layout manager, so every holder creates a new
            // one. The adapter field only keeps the most recently created one.
            recyclerViewlayoutManager = new LinearLayoutManager(context);
            rv_comment_reply_msg.setItemAnimator(new DefaultItemAnimator());
            rv_comment_reply_msg.setLayoutManager(recyclerViewlayoutManager);
            tv_postcomment_username = (TextView) view.findViewById(R.id.tv_postcomment_username);
            tv_postliked_datetime = (TextView) view.findViewById(R.id.tv_postliked_datetime);
            tv_postcomment_msg = (TextView) view.findViewById(R.id.tv_postcomment_msg);
            tv_comment_time = (TextView) view.findViewById(R.id.tv_comment_time);
            tv_comment_like = (TextView) view.findViewById(R.id.tv_comment_like);
            tv_comment_like_count = (TextView) view.findViewById(R.id.tv_comment_like_count);
            cv_comment_like_img = (CardView) view.findViewById(R.id.cv_comment_like_img);
            img_comment_like = (ImageView) view.findViewById(R.id.img_comment_like);
            tv_comment_reply = (TextView) view.findViewById(R.id.tv_comment_reply);
            cd_write_comment_reply = (CardView) view.findViewById(R.id.cd_write_comment_reply);
            ll_create_comment_reply = (LinearLayout) view.findViewById(R.id.ll_create_comment_reply);
            img_comment_prof_reply = (CircleImageView) view.findViewById(R.id.img_comment_prof_reply);
            et_write_comment_reply = (EditText) view.findViewById(R.id.et_write_comment_reply);
            img_send_write_comment_reply = (ImageView) view.findViewById(R.id.img_send_write_comment_reply);


            et_write_comment_reply.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    Log.e("count=>", "" + count + charSequence);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.e("onText=>", "" + count + s);

                    // The send button is shown only while the reply field has text, so an empty
                    // reply cannot be sent from the button.
                    if (s.toString().isEmpty()) {
                        img_send_write_comment_reply.setVisibility(RecyclerView.GONE);
                    } else {
                        img_send_write_comment_reply.setVisibility(RecyclerView.VISIBLE);
                    }

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Log.e("AfterText=>", editable + "");
                }
            });

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Uses the holder's current adapter position rather than the position captured
                    // at bind time.
                    postCommentAdapterListner.onPostSelected(recordListFilter.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Sends the logged-in user's like status for a comment, "1" for liked and "0" for not liked. A
     * progress dialog shows while the call runs.
     */
    private void updateLikeMethod(String comment_id, String like_status) {

        final HashMap<String, String> user = pref.getUserDetails(context);
        final String userid = user.get("u_id");

        cw.showPrgressDialoge(context);

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<UpdateLikePojo> updateLikePojoCall = apiInterface.updateCommentLikeStatus(userid, comment_id, like_status);
        updateLikePojoCall.enqueue(new retrofit2.Callback<UpdateLikePojo>() {
            @Override
            public void onResponse(Call<UpdateLikePojo> call, Response<UpdateLikePojo> response) {
                cw.progressDialogeDissmiss();
                UpdateLikePojo updateLikePojo = response.body();
                if (updateLikePojo == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }

                String msg = updateLikePojo.getMsg();

                Log.e("msg=>", msg);
                // "1" means success and needs no further work, because the row was already
                // redrawn. "2" and "3" only show a toast.
                if (msg.equals("1")) {

                } else if (msg.equals("2")) {
                    Toast.makeText(context, "Unable to update like", Toast.LENGTH_SHORT).show();
                } else if (msg.equals("3")) {
                    Toast.makeText(context, "Unable to update like.", Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<UpdateLikePojo> call, Throwable t) {
                cw.progressDialogeDissmiss();
                Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                Log.e("fail=>", t + " err");
            }
        });

    }
}
