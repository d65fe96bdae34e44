/*
 * Shows a searchable list of chat rooms and contacts in a RecyclerView, built from ChatMembersPojo
 * records. Each row shows a name, a shortened last message, an unread badge, a formatted time and
 * an avatar loaded with Picasso. Tapping a row stores that row's views in static fields and opens
 * PersonalChat. The filter searches the full recordList and publishResults swaps the result into
 * recordListFilter, which every position, count and click handler reads. getTimeStamp is static
 * and relies on the static today that the constructor sets.
 */
package AdapterClasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import bravabex.nailed.them.PersonalChat;
import bravabex.nailed.them.R;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import network.CallingWebService;

import pojoClasses.ChatMembersPojo;

import preference.Preferences;

public class AdapterChatUsers extends RecyclerView.Adapter<AdapterChatUsers.HolderView> implements Filterable {
    private ChatRoomMemberAdapterListner chatRoomMemberAdapterListner;
    /**
     * Full, unfiltered list that every search runs over. The constructor casts the incoming List
     * to ArrayList, so the caller must pass an ArrayList or a ClassCastException is thrown.
     */
    private ArrayList<ChatMembersPojo.Record> recordList;
    /**
     * The list actually displayed; adapter positions index into it. It starts as the very same
     * object as recordList and is replaced by each published filter result.
     */
    private ArrayList<ChatMembersPojo.Record> recordListFilter;
    private Context context;

    CallingWebService cw=new CallingWebService();
    String main_url = cw.CommonWebApi;
    /**
     * One-to-one avatars are looked up here as "IMG_" + user id + "_PROFILE.jpg"; group avatars
     * use main_url plus the record's own image path instead.
     */
    String root_profile_url = cw.CommonWebApi + "uploaded_files/";
    Preferences pref;
    private String userid = "", request_accepted = "";
    private static String today;
    /**
     * Static handles to the message, timestamp and count views of the most recently tapped row.
     * They are assigned just before PersonalChat starts and are shared by every instance of this
     * adapter.
     */
    public static EmojiconTextView Globletv_chatroom_message;
    public static TextView Globletv_chatroom_timestamp;
    public static TextView Globletv_chatroom_msg_count;

    public AdapterChatUsers(Context context, List<ChatMembersPojo.Record> recordList, final ChatRoomMemberAdapterListner chatRoomMemberAdapterListner) {
        this.context = context;
        this.recordList = (ArrayList<ChatMembersPojo.Record>) recordList;
        // Aliasing, not copying: until a non-empty search is published, the displayed list and the
        // full list are the same object.
        this.recordListFilter = this.recordList;
        this.chatRoomMemberAdapterListner = chatRoomMemberAdapterListner;
        pref = new Preferences();

        // Today's whole date as "yyyy-MM-dd". The field is static, so it is shared by every adapter
        // and by getTimeStamp.
        Calendar now = Calendar.getInstance(); // Gets the current date and time
        today = new SimpleDateFormat("yyyy-MM-dd").format(now.getTime());

        HashMap<String, String> user = pref.getUserDetails(context);
        request_accepted = user.get("request_accepted");
    }


    @Override
    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so the layout params resolve.
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_rooms_list_row, parent, false);
        return new HolderView(itemview);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final HolderView holder, final int position) {
        // The position refers to the filtered list, so after a search it is not an index into
        // recordList.
        final ChatMembersPojo.Record record = recordListFilter.get(position);
        holder.tv_chatroomuser_username.setText(record.getNaileditId());
        String group_index = record.getGroupIndex();
        // Messages longer than 45 characters are cut to their first 45 and get "..." appended, so
        // a 60-character message is shown as 48 characters; 45 or fewer are shown unchanged.
        String msg = record.getChatMessage().length() > 45 ? record.getChatMessage().substring(0, 45) + "..." : record.getChatMessage();
        holder.tv_chatroom_message.setText(msg);

        // Both branches are needed because holders are reused: without the GONE branch, a badge
        // from an earlier row would stay visible on a row with no unread messages.
        if (record.getUnreadCount() > 0) {
            holder.tv_chatroom_msg_count.setText(record.getUnreadCount() + "");
            holder.tv_chatroom_msg_count.setVisibility(View.VISIBLE);
        } else {
            holder.tv_chatroom_msg_count.setVisibility(View.GONE);
        }

        // An unparsable time comes back as "", which leaves the timestamp label blank.
        String msg_datetime = getTimeStamp(record.getMessageDatetime());
        holder.tv_chatroom_timestamp.setText(msg_datetime);

        String server_filename = "IMG_" + record.getUId() + "_PROFILE.jpg";
        String actual_file_url = root_profile_url + server_filename;

        // The group_index value picks the avatar source. "0" loads the uploaded_files image keyed
        // by user id, and any other value loads main_url plus getProfileImage(). Both requests
        // resize to 35x35 and show user_prof while loading and on error.
        if (group_index.equals("0")) {
            Picasso.with(context).load(actual_file_url)
                    .resize(35, 35)
                    .placeholder(R.drawable.user_prof)
                    .error(R.drawable.user_prof)
                    .into(holder.img_chatroomuser_prof, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
        } else {

            String group_profile_url = main_url + record.getProfileImage();
            Log.e("group_prof=>", group_profile_url);

            Picasso.with(context).load(group_profile_url)
                    .resize(35, 35)
                    .placeholder(R.drawable.user_prof)
                    .error(R.drawable.user_prof)
                    .into(holder.img_chatroomuser_prof, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError() {
                        }
                    });
        }


        // A listener is set on each bind because the holder may now show a different record. The
        // "from" extra is always "1" when PersonalChat is opened from this list.
        holder.rl_chatroomuser_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Globletv_chatroom_message = holder.tv_chatroom_message;
                Globletv_chatroom_timestamp = holder.tv_chatroom_timestamp;
                Globletv_chatroom_msg_count = holder.tv_chatroom_msg_count;

                Intent i1 = new Intent(context, PersonalChat.class);
                i1.putExtra("chat_user_id", recordListFilter.get(position).getUId());
                i1.putExtra("user_nailedit_id", recordListFilter.get(position).getNaileditId());
                i1.putExtra("fullname", recordListFilter.get(position).getFullname());
                i1.putExtra("from", "1");
                i1.putExtra("group_index", recordListFilter.get(position).getGroupIndex());
                i1.putExtra("is_admin", recordListFilter.get(position).getIsAdmin());
                i1.putExtra("profile_image", recordListFilter.get(position).getProfileImage());
                context.startActivity(i1);
            }
        });
    }


    @Override
    public int getItemCount() {
        // Follows the filtered list, so the row count drops while a search is active.
        return recordListFilter.size();
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String Key = charSequence.toString();
                // This runs on a worker thread, so it only builds the result; publishResults swaps it in.
                ArrayList<ChatMembersPojo.Record> result;
                // An empty query restores the full list object itself, not a copy.
                if (Key.isEmpty()) {
                    result = recordList;
                } else {
                    ArrayList<ChatMembersPojo.Record> lstFiltered = new ArrayList<>();
                    for (ChatMembersPojo.Record row : recordList) {
                        // Matches are case-insensitive substrings on city, state, country, ID and
                        // full name. For example, the key "par" keeps a row whose city is "Paris"
                        // or whose full name contains "Parker".
                        if (row.getCity().toLowerCase().contains(Key.toLowerCase())
                                || row.getState().toLowerCase().contains(Key.toLowerCase())
                                || row.getCountry().toLowerCase().contains(Key.toLowerCase())
                                || row.getNaileditId().toLowerCase().contains(Key.toLowerCase())
                                || row.getFullname().toLowerCase().contains(Key.toLowerCase())) {

                            lstFiltered.add(row);

                        }
                    }
                    result = lstFiltered;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Replaces the displayed list and redraws every row; a finer-grained change
                // notification is not computed.
                recordListFilter = (ArrayList<ChatMembersPojo.Record>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Caches the row's child views once per inflated layout so that binding does not repeat
     * findViewById.
     */
    public class HolderView extends RecyclerView.ViewHolder {

        private TextView tv_chatroomuser_username;
        private TextView tv_chatroom_timestamp;
        private EmojiconTextView tv_chatroom_message;
        private TextView tv_chatroom_msg_count;
        private LinearLayout ll_other_user_name;
        private RelativeLayout rl_chatroomuser_body;
        private CircleImageView img_chatroomuser_prof;

        public HolderView(View itemView) {
            super(itemView);
            tv_chatroomuser_username = (TextView) itemView.findViewById(R.id.tv_chatroomuser_username);
            tv_chatroom_timestamp = (TextView) itemView.findViewById(R.id.tv_chatroom_timestamp);
            tv_chatroom_message = (EmojiconTextView) itemView.findViewById(R.id.tv_chatroom_message);
            tv_chatroom_msg_count = (TextView) itemView.findViewById(R.id.tv_chatroom_msg_count);
            rl_chatroomuser_body = (RelativeLayout) itemView.findViewById(R.id.rl_chatroomuser_body);
            img_chatroomuser_prof = (CircleImageView) itemView.findViewById(R.id.img_chatroomuser_prof);

            // Looks up the record at the holder's current adapter position in the filtered list
            // when the click happens, and hands it to the listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatRoomMemberAdapterListner.onPostSelected(recordListFilter.get(getAdapterPosition()));
                }
            });
        }
    }


    /**
     * Parses "yyyy-MM-dd HH:mm:ss". If the date is today's, the result is "hh:mm a",
     * otherwise "dd LLL, hh:mm a". An adapter must have been constructed first, because today is
     * only set in the constructor. Unparsable input returns "".
     */
    public static String getTimeStamp(String date_timestamp) {
        // Fresh formatter instances are created on every call, so no formatter state is shared
        // between calls.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String myTimestamp = "";
        try {
            Date date = formatter.parse(date_timestamp);
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Only the date part is compared, as a "yyyy-MM-dd" string, with today. A message from
            // earlier today therefore shows just the 12-hour time with an AM/PM marker, while any
            // other day also gets the day number and short month name.
            String inlineDate = myFormat.format(date);

            SimpleDateFormat full_date = inlineDate.equals(today) ? new SimpleDateFormat("hh:mm a") : new SimpleDateFormat("dd LLL, hh:mm a");
            myTimestamp = full_date.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return myTimestamp;
    }

    /**
     * Builds a dialog from the pending-request title and message strings. The OK button only
     * dismisses it, and the dialog cannot be closed with back or an outside tap.
     */
    private void showRequestMethod() {
        AlertDialog.Builder alert;
        alert = new AlertDialog.Builder(context);

        alert.setTitle(context.getString(R.string.ma_request_pending_title));
        alert.setMessage(context.getString(R.string.ma_request_pending_msg));
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alert.create();
        //Setting alert dialog as non cancelable
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Callback implemented by the adapter's owner; it receives the record behind a tapped item.
     */
    public interface ChatRoomMemberAdapterListner {
        void onPostSelected(ChatMembersPojo.Record post);
    }

}
