/*
 * Shows user search results in a RecyclerView, each row with a profile picture, id, location and a
 * Follow/Following button, and narrows them with a text filter. The full list and the shown list
 * start as the same ArrayList. getFilter's publishResults swaps in a narrowed list, and binds,
 * clicks and the item count all read the shown list. Pressing the button updates the row and its
 * record at once and sends the change through methodFollowUnfollow, which posts it with Retrofit
 * under the logged-in u_id read from Preferences. Tapping the name area opens OtherUserProfile,
 * and tapping the row itself reports its record to the listener.
 */
package AdapterClasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import bravabex.nailed.them.OtherUserProfile;
import bravabex.nailed.them.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import network.CallingWebService;

import pojoClasses.SearchUsersPojo;
import pojoClasses.UpdateLikePojo;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Response;

public class AdapterSearchUsers extends RecyclerView.Adapter<AdapterSearchUsers.HolderView> implements Filterable
{

    private Context context;
    /**
     * Full result set; every filter run searches this list, so clearing the query brings back
     * every user.
     */
    private ArrayList<SearchUsersPojo.Record> recordList;
    /**
     * Rows actually shown; each published filter result replaces it, and binds, clicks and the
     * item count read it.
     */
    private ArrayList<SearchUsersPojo.Record> recordListFilter;
    private PostSearchAdapterListner postSearchAdapterListner;
    Preferences pref;
    private String userid = "", request_accepted="";
    CallingWebService cw = new CallingWebService();
    String main_url = cw.CommonWebApi;
    String root_profile_url = cw.CommonWebApi + "uploaded_files/";

    public AdapterSearchUsers(Context context, List<SearchUsersPojo.Record> recordList, PostSearchAdapterListner postSearchAdapterListner) {
        this.context = context;
        // The cast requires the caller to pass an ArrayList; any other List type fails here with
        // ClassCastException.
        this.recordList = (ArrayList<SearchUsersPojo.Record>)recordList;
        // Both fields point at one list object until the first filter result is published.
        this.recordListFilter = this.recordList;
        this.postSearchAdapterListner = postSearchAdapterListner;
        pref = new Preferences();
        HashMap<String, String> user = pref.getUserDetails(context);
        request_accepted= user.get("request_accepted");

    }

    @Override
    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_user_layout, parent, false);
        return new HolderView(itemView);

    }




    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final HolderView holder, final int position) {
        holder.tv_search_userid.setText(recordListFilter.get(position).getNaileditId());

        // The second line shows location: city, state and country joined by single spaces, so a
        // record with city Pune, state Maharashtra and country India shows "Pune Maharashtra
        // India".
        holder.tv_search_username.setText(recordListFilter.get(position).getCity()+" "+recordListFilter.get(position).getState()+" "+recordListFilter.get(position).getCountry());

        final String followStatus = recordListFilter.get(position).getFollowStatus();

        // The picture URL is built from the user id alone: id 42 gives root_profile_url +
        // "IMG_42_PROFILE.jpg", with no path taken from the record.
        final String picpath = "IMG_" + recordListFilter.get(position).getUId() + "_PROFILE.jpg";
        final String picpath_url = root_profile_url + picpath;

        // Picasso scales the picture to 35x35 and shows the default user drawable while loading
        // and again if the download fails, so the image view is never left blank; the callback
        // takes no action.
        Picasso.with(context).load(picpath_url).resize(35, 35)
                .placeholder(R.drawable.user_prof).error(R.drawable.user_prof)
                .into(holder.img_search_users, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });

        // Only the exact string "1" counts as following; any other status gets the blue Follow
        // style. Both branches set background, text and colour because a recycled holder still
        // carries the previous row's look.
        if(followStatus.equals("1") ){
            holder.tv_searchuser_follo.setBackgroundResource(R.drawable.rounded_white_tanspernt);
            holder.tv_searchuser_follo.setText("Following");
            holder.tv_searchuser_follo.setTextColor(Color.parseColor("#565758"));
        }else{
            holder.tv_searchuser_follo.setBackgroundResource(R.drawable.round_shape_blue);
            holder.tv_searchuser_follo.setText("Follow");
            holder.tv_searchuser_follo.setTextColor(Color.parseColor("#fdfdfd"));
        }

        holder.ll_other_user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening a profile is blocked without a network. The extras carry the user id and
                // the nailedit id under the keys OtherUserProfile is started with.
                if (cw.isNetworkAvailable(context)) {
                        Intent othersUserProfile = new Intent(context, OtherUserProfile.class);
                        othersUserProfile.putExtra("other_user_id", recordListFilter.get(position).getUId());
                        othersUserProfile.putExtra("nailedit_id", recordListFilter.get(position).getNaileditId());
                        context.startActivity(othersUserProfile);

                } else {
                    cw.showCustomToast(context, context.getString(R.string.no_internet));
                }
            }
        });

        holder.tv_searchuser_follo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state is read from the button's label, not from the record, so the
                // exact text "Follow" selects the follow path; changing the label strings means
                // changing this check too.
                final String btnText = holder.tv_searchuser_follo.getText().toString();
                if(btnText.equals("Follow")){

                    // Following needs no confirmation: the request goes out with status "1", and
                    // the button and the record switch to Following at once, without waiting for
                    // the server's reply.
                    methodFollowUnfollow(recordListFilter.get(position).getUId(),"1");
                    holder.tv_searchuser_follo.setBackgroundResource(R.drawable.rounded_white_tanspernt);
                    recordListFilter.get(position).setFollowStatus("1");
                    holder.tv_searchuser_follo.setText("Following");
                    holder.tv_searchuser_follo.setTextColor(Color.parseColor("#565758"));

                }else{

                    // Unfollowing asks first. Only the positive button sends status "0" and resets
                    // the button and record to Follow, while Cancel or dismissing the dialog
                    // leaves everything as it was.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setTitle(R.string.su_unfollow);
                    alertDialogBuilder.setMessage(context.getString(R.string.su_sure_to_unfollow)+" @"+recordListFilter.get(position).getNaileditId());
                    alertDialogBuilder.setPositiveButton(R.string.su_unfollow,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            dialog.dismiss();

                            methodFollowUnfollow(recordListFilter.get(position).getUId(),"0");
                            holder.tv_searchuser_follo.setBackgroundResource(R.drawable.round_shape_blue);
                            recordListFilter.get(position).setFollowStatus("0");
                            holder.tv_searchuser_follo.setText("Follow");
                            holder.tv_searchuser_follo.setTextColor(Color.parseColor("#fdfdfd"));

                        }
                    });

                    alertDialogBuilder.setNegativeButton(R.string.ma_cancel,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialogBuilder.setIcon(R.drawable.thumb_down_outline);
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                }
            }
        });


    }

    @Override
    public int getItemCount() {
        // Counts the shown rows, so after filtering it matches the narrowed list rather than the
        // full one.
        return recordListFilter.size();
    }


    //return  users based on user name or city or state or country
    @Override
    public Filter getFilter() {
        // A new Filter is made on each call. Matching is a case-insensitive substring test on
        // city, state, country, nailedit id and full name, so the query "ind" keeps a user whose
        // country is "India".
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                ArrayList<SearchUsersPojo.Record> filtered;
                // An empty query hands back the full list object itself rather than a copy, which
                // puts both fields back onto one list.
                if (charString.isEmpty()) {
                    filtered = recordList;
                } else {
                    ArrayList<SearchUsersPojo.Record> filteredList = new ArrayList<>();
                    for (SearchUsersPojo.Record post : recordList) {

                        if (post.getCity().toLowerCase().contains(charString.toLowerCase()) ||
                                post.getState().toLowerCase().contains(charString.toLowerCase())
                                || post.getCountry().toLowerCase().contains(charString.toLowerCase())
                                || post.getNaileditId().toLowerCase().contains(charString.toLowerCase())
                                || post.getFullname().toLowerCase().contains(charString.toLowerCase())
                                ) {
                            filteredList.add(post);
                        }
                    }
                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the UI thread, so swapping the shown list here and then
                // notifying keeps RecyclerView in step with getItemCount.
                recordListFilter = (ArrayList<SearchUsersPojo.Record>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /////////// api to follow unfollow / ////////////////////////
    private void methodFollowUnfollow(String otherUserId, String followStatus) {
        // Sends one follow change: followStatus "1" follows otherUserId and "0" unfollows it, on
        // behalf of the stored u_id. Without a network it only shows a toast, and the row the
        // caller already changed stays changed.
        if (cw.isNetworkAvailable(context)) {

            HashMap<String, String> user = pref.getUserDetails(context);
            final String userId= user.get("u_id");

            // The progress dialog opened here is closed again in both onResponse and onFailure.
            cw.showPrgressDialoge(context);
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<UpdateLikePojo> call = apiService.followUnfollow(userId, otherUserId, followStatus);

            call.enqueue(new retrofit2.Callback<UpdateLikePojo>() {
                @Override
                public void onResponse(Call<UpdateLikePojo>call, Response<UpdateLikePojo> response) {

                    cw.progressDialogeDissmiss();
                    // A reply with no body, such as an HTTP error, is routed to onFailure with its
                    // status code, for example "HTTP 500", so it ends with the same Error toast
                    // and log line as a network failure.
                    if (response.body() == null) {
                        onFailure(call, new Exception("HTTP " + response.code()));
                        return;
                    }
                    String resStr = response.body().getMsg();
                    Log.e("msg=>", resStr);

                    // The server's msg decides the outcome: "1" needs no action, "2" and "3" show
                    // the same failure toast, and any other value is ignored. The row's button is
                    // not changed back in any of these cases.
                    if(resStr.equals("1")){

                    }else if(resStr.equals("2")){
                        Toast.makeText(context,"Unable to update follow status",Toast.LENGTH_SHORT).show();
                    }else if(resStr.equals("3")){
                        Toast.makeText(context,"Unable to update follow status",Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(Call<UpdateLikePojo> call, Throwable t) {

                    cw.progressDialogeDissmiss();
                    Toast.makeText(context,"Error",Toast.LENGTH_SHORT).show();
                    Log.e("fail=>", t + " err");
                }
            });

        } else {
            cw.showInternetToast(context);
        }
    }/////////////// end api to follow unfollow ////////////////

    /**
     * Shows the pending-request notice. Because setCancelable(false) is set, back presses and
     * outside taps do not close it, so only its OK button dismisses it.
     */
    private void showRequestMethod()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.ma_request_pending_title));

        builder.setMessage(context.getString(R.string.ma_request_pending_msg));

        builder.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Callback for a tap on a whole row; it receives the record from the shown list.
     */
    public interface PostSearchAdapterListner {
        void onPostSelected(SearchUsersPojo.Record post);
    }

  public class HolderView extends RecyclerView.ViewHolder {

        private TextView tv_search_userid, tv_search_username, tv_searchuser_follo;
        private LinearLayout ll_other_user_name;
        private CircleImageView img_search_users;

        public HolderView(View itemView) {
            super(itemView);

            tv_search_userid = (TextView) itemView.findViewById(R.id.tv_search_userid);
            tv_search_username = (TextView) itemView.findViewById(R.id.tv_search_username);
            tv_searchuser_follo = (TextView) itemView.findViewById(R.id.tv_searchuser_follo);
            ll_other_user_name = (LinearLayout) itemView.findViewById(R.id.ll_other_user_name);
            img_search_users = (CircleImageView) itemView.findViewById(R.id.img_search_users);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition is read at tap time, so the record reported matches the
                    // row's current place in the shown list.
                    postSearchAdapterListner.onPostSelected(recordListFilter.get(getAdapterPosition()));
                }
            });
        }

    }///////////// end holder class //////////

}
