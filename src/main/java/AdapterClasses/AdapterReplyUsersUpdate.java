/*
 * Shows reply rows for a comment from ReplyCommentPojo records: avatar by user id, full name and
 * reply text. It inflates the same comment_reply_layout and view ids as AdapterReplyUsers but
 * binds a different record type, reading the user id through getUId. Rows are read by position
 * from the list given to the constructor, with no filtering or click handling.
 */
package AdapterClasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import bravabex.nailed.them.R;

import java.util.ArrayList;
import java.util.List;

import network.CallingWebService;

import pojoClasses.ReplyCommentPojo;

import preference.Preferences;

public class AdapterReplyUsersUpdate extends RecyclerView.Adapter<AdapterReplyUsersUpdate.HolderView> {
    private Context context;
    private ArrayList<ReplyCommentPojo.Record> recordList;
    CallingWebService cw = new CallingWebService();
    Preferences pref;
    private String userid = "";


    public AdapterReplyUsersUpdate(Context context, List<ReplyCommentPojo.Record> recordList) {
        this.context = context;
        // The list must be an ArrayList or the cast throws ClassCastException; it is kept by
        // reference, not copied.
        this.recordList = (ArrayList<ReplyCommentPojo.Record>) recordList;

        pref = new Preferences();
    }

    @Override
    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_reply_layout, parent, false);
        return new HolderView(itemView);
    }

    String main_url = cw.CommonWebApi;
    String root_profile_url = cw.CommonWebApi + "uploaded_files/";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final HolderView holder, final int position) {

        /**fetch user image from server*/
        String imageName = "IMG_" + recordList.get(position).getUId() + "_PROFILE.jpg";
        //Fetch image from server/storage//
        String imgUri = root_profile_url + imageName;

        // The avatar URL is the uploaded_files folder plus IMG_<uId>_PROFILE.jpg, for example
        // IMG_7_PROFILE.jpg for user 7; Picasso scales it to 25 by 25 pixels and shows the user
        // drawable while loading or on error.
        Picasso.with(context).load(imgUri)
                .resize(25,25)
                .placeholder(R.drawable.user)
                .error(R.drawable.user)
                .into(holder.img_comment_reply_prof_update, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });


        holder.tv_comment_reply_username.setText(recordList.get(position).getReplyFullname());
        holder.tv_comment_reply_msg.setText(recordList.get(position).getReplyMsg());
    }


    public class HolderView extends RecyclerView.ViewHolder {

        private TextView tv_comment_reply_username,tv_comment_reply_msg;
        private CircleImageView img_comment_reply_prof_update;

        public HolderView(View view) {
            super(view);

            // Each holder looks up its three views once; the ids must exist in
            // comment_reply_layout, or binding throws NullPointerException.
            img_comment_reply_prof_update = view.findViewById(R.id.img_comment_reply_prof_update);
            tv_comment_reply_username = view.findViewById(R.id.tv_comment_reply_username);
            tv_comment_reply_msg = view.findViewById(R.id.tv_comment_reply_msg);

        }
    }//close holder class


    @Override
    public int getItemCount() {

        // The row count equals the list size; an empty list shows no rows.
        return recordList.size();
    }


}//close main class
