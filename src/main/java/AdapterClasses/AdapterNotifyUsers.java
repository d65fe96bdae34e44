/*
 * Shows a searchable list of notifications, each with the sender's avatar, an HTML message chosen
 * by the notification flag, a formatted time and a menu to delete it. onBindViewHolder fills each
 * row from recordListFilter, the filter swaps that list using recordList, and removeYourNotify
 * asks the server to delete one record and then drops it locally at the bound position. Row taps
 * go two ways: the whole item reports the record to NotifyAdapterListner, while the body opens
 * NotificationDetails for like and comment notices. getTimeStamp is static and reads the static
 * today set by the latest constructor, so it can only give a time-only result after an adapter has
 * been built.
 */
package AdapterClasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import bravabex.nailed.them.NotificationDetails;
import bravabex.nailed.them.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import network.CallingWebService;

import pojoClasses.NotificationPojo;
import pojoClasses.RegistrationPojo;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Lists notification rows. Rows are always bound from recordListFilter, which the filter replaces;
 * recordList keeps the full set. Removal and row clicks address recordListFilter by position.
 */
public class AdapterNotifyUsers extends RecyclerView.Adapter<AdapterNotifyUsers.HolderView> implements Filterable {
    private Context context;
    /**
     * Full set of records, held by reference to the caller's list; the filter scans this list,
     * never the filtered view.
     */
    private ArrayList<NotificationPojo.Record> recordList;
    private ArrayList<NotificationPojo.Record> recordListFilter;
    /**
     * Receives the record of a tapped row; it is called from HolderView, not from
     * onBindViewHolder.
     */
    private NotifyAdapterListner postLikeAdapterListner;
    CallingWebService cw = new CallingWebService();
    Preferences pref;
    private static String today;
    private String userid = "";

    /**
     * The list must be an ArrayList, or the cast throws ClassCastException. Both list fields start
     * as the same object, so until a non-empty filter runs, a change to one shows in the other.
     */
    public AdapterNotifyUsers(Context context, List<NotificationPojo.Record> recordList, NotifyAdapterListner listener) {
        this.context = context;
        this.recordList = (ArrayList<NotificationPojo.Record>) recordList;
        this.recordListFilter = this.recordList;
        this.postLikeAdapterListner = listener;
        pref = new Preferences();
        // Today's whole date, for example "2024-03-05"; getTimeStamp compares it with the row's.
        // The field is static, so the newest adapter's value is shared by every instance.
        today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
    }

    @Override
    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notify_user_layout, parent, false);
        return new HolderView(itemView);
    }

    /**
     * Field initializers run in textual order, so cw, declared above, already exists when these
     * read CommonWebApi.
     */
    String main_url = cw.CommonWebApi;
    /**
     * Profile images live under this folder, one file per user id, as built in onBindViewHolder.
     */
    String root_profile_url = cw.CommonWebApi + "uploaded_files/";

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final HolderView holder, final int position) {

        /**fetch user image from server*/
        String imageName = "IMG_" + recordListFilter.get(position).getSenderId() + "_PROFILE.jpg";
        //Fetch image from server/storage//
        String imgUri = root_profile_url + imageName;

        // The avatar URL is root_profile_url plus IMG_<senderId>_PROFILE.jpg; sender id 42 gives
        // .../uploaded_files/IMG_42_PROFILE.jpg. Picasso scales it to 35 by 35 pixels and shows
        // user_prof while loading and when the load fails; both callbacks are empty.
        Picasso.with(context).load(imgUri)
                .resize(35, 35)
                .placeholder(R.drawable.user_prof)
                .error(R.drawable.user_prof)
                .into(holder.img_notify_user_prof, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });


        /*get notify settings*/
        String username = recordListFilter.get(position).getNaileditId();
        String notity_message = recordListFilter.get(position).getNotifyMsg();
        // Declared final because the body click listener below reads it after this method has
        // returned.
        final String finalNotify_flag = recordListFilter.get(position).getNotifyFlag();
        String notify_sender_isadmin = recordListFilter.get(position).getSenderIsadmin();
        String notify_title = recordListFilter.get(position).getNotifyTitle();
        // Stays empty for any flag the switch does not handle.
        String msg = "";


        /*set notify message indicator and message*/
        switch (finalNotify_flag) {
            // Flags 0 and 1 put the sender's name before a quoted message, 2 and 3 put the name
            // before the plain message, and 4 uses the title instead. A null flag makes the string
            // switch throw NullPointerException.
            case "0":
                // With username user1 and message Hi, this builds <b>user1</b>  like your post,
                // then a tab and "Hi" in quotes; Html.fromHtml later renders the bold tags, and
                // any markup inside the name or message is parsed too.
                msg = "<b>" + username + "</b>" + "  like your post" + "\t \" " + notity_message + " \"";

                /**Set notify message indicator*/
                holder.img_notify_indicate.setImageResource(R.drawable.thumb_up_white);
                // Padding of 10 pixels on each side insets the icon inside the blue circle; each
                // handled case sets icon, padding and background so a recycled holder shows the
                // right indicator.
                holder.img_notify_indicate.setPadding(10, 10, 10, 10);
                holder.img_notify_indicate.setBackgroundResource(R.drawable.blue_back_circle);

                break;
            case "1":
                msg = "<b>" + username + "</b>" + "  commented on your post of" + "\t \" " + notity_message + " \" ";

                /*Set notify message indicator*/
                holder.img_notify_indicate.setImageResource(R.drawable.comment_white);
                holder.img_notify_indicate.setPadding(10, 10, 10, 10);
                holder.img_notify_indicate.setBackgroundResource(R.drawable.blue_back_circle);

                break;

            case "2":
                msg = "<b>" + username + "</b>" + " " + "\t" + notity_message;

                /*Set notify message indicator*/
                holder.img_notify_indicate.setImageResource(R.drawable.emoticon_happy);
                holder.img_notify_indicate.setPadding(10, 10, 10, 10);
                holder.img_notify_indicate.setBackgroundResource(R.drawable.blue_back_circle);

                break;

            case "3":
                msg = "<b>" + username + "</b>" + " " + "\t" + notity_message;

                /*Set notify message indicator*/
                holder.img_notify_indicate.setImageResource(R.drawable.bell);
                holder.img_notify_indicate.setPadding(10, 10, 10, 10);
                holder.img_notify_indicate.setBackgroundResource(R.drawable.blue_back_circle);

                break;


            /* flag 4 shows the notification title instead of the sender */
            case "4":
                msg = "<b>" + notify_title + "</b>" + " " + "\t" + notity_message;

                /*Set notify message indicator*/
                holder.img_notify_indicate.setImageResource(R.drawable.bell);
                holder.img_notify_indicate.setPadding(10, 10, 10, 10);
                holder.img_notify_indicate.setBackgroundResource(R.drawable.blue_back_circle);

                break;

            // Any other flag sets no icon, so the row keeps whatever indicator its recycled holder
            // last showed, and its text is blank.
            default:
        }

        /**Set Notify msg*/
        holder.tv_notify_username.setText(Html.fromHtml(msg));

        /**Set Notify Time & Date*/
        holder.tv_notify_user_datetime.setText(getTimeStamp(recordListFilter.get(position).getNotifyDatetime()));
        holder.tv_notify_user_datetime.setText(getTimeStamp(recordListFilter.get(position).getNotifyDatetime()));

        /**Click to general notification details  like Post details and Comment details*/
        holder.ll_notify_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flags 0 and 1 open details; taps on flags 2 to 4 do nothing here. position
                // is the value captured at bind time, so it stays current only when rows are
                // rebound after a removal.
                if (finalNotify_flag.equals("0") || finalNotify_flag.equals("1")) {
                    Intent details = new Intent(context, NotificationDetails.class);
                    // NotificationDetails receives the record's reference id under the key tmp_id.
                    details.putExtra("tmp_id", recordListFilter.get(position).getReferenceId());
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity.
                    details.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(details);
                }
            }
        });


        /**remove general notification*/
        holder.tv_notify_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPushAnimation(view);
                // The id is read when the menu opens, from the position captured at bind time.
                final String notify_id = recordListFilter.get(position).getNotifyId();

                PopupMenu popupMenu = new PopupMenu(context, holder.tv_notify_settings);

                /**adding menu item*/
                popupMenu.getMenu().add("Remove notification");
                // The menu gets the added item plus whatever notify_setting_menu holds; only an
                // item titled exactly Remove notification is acted on.
                popupMenu.getMenuInflater().inflate(R.menu.notify_setting_menu, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        String selected_item = item.getTitle().toString();

                        // The network check comes before the title check, so with no connection
                        // any item only shows the toast and returns false.
                        if (cw.isNetworkAvailable(context)) {
                            switch (selected_item) {
                                case "Remove notification":

                                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
                                    /**set title*/
                                    builder.setTitle(R.string.atp_remove_notify_title);
                                    /**set msg*/
                                    builder.setMessage(context.getString(R.string.atp_remove_notify_msg));
                                    builder.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Deletion starts only after OK; Cancel or dismissing
                                            // the dialog leaves the row untouched.
                                            removeYourNotify(notify_id, position);
                                            
                                        }
                                    });

                                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    /**create alert dialog*/
                                    android.support.v7.app.AlertDialog dialog = builder.create();

                                    /**set cancelable*/
                                    dialog.setCancelable(true) ;

                                    /**show dialog*/
                                    dialog.show();
                                    // Returning true marks the click handled; every other path
                                    // returns false.
                                    return true;

                                default:
                            }
                        }//close if con
                        else {
                            cw.showInternetToast(context);
                        }
                        return false;
                    }
                });

                popupMenu.show();
            }
        });
    }

    /**
     * Sends the delete request with a progress dialog up. The dialog is dismissed on both response
     * and failure. The row is removed from both lists only when the server replies "1".
     */
    private void removeYourNotify(final String notify_id, final int position) {

        //Show ProgressDioalog//
        cw.showPrgressDialoge(context);

        // A new ApiInterface proxy is made on each call; enqueue runs the request off the main
        // thread, and Retrofit delivers both callbacks back on it, where touching views and lists
        // is allowed.
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<RegistrationPojo> call = apiInterface.removeNotification(notify_id);
        call.enqueue(new retrofit2.Callback<RegistrationPojo>() {
            @Override
            public void onResponse(Call<RegistrationPojo> call, Response<RegistrationPojo> response) {
                //Dissmiss ProgressDioalog/
                cw.progressDialogeDissmiss();

                if (response.body() == null) {
                    // A response without a body, such as an HTTP error, goes through onFailure, so
                    // the user sees the same Error to remove toast; the dialog dismissal runs a
                    // second time there.
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                // On "1" the row goes away, on "0" a toast says it could not be removed, and any
                // other value is only logged.
                String msg = response.body().getMsg();
                Log.e("msg=>", msg);

                /**update notify list*/
                if (msg.equals("1")) {
                    /**remove item*/
                    recordList.remove(recordListFilter.remove(position));
                    // notifyItemRemoved animates the row out; notifyItemRangeChanged then rebinds
                    // rows from position onward so their listeners capture their new, lower
                    // positions. Example: removing position 2 of 5 leaves 4 rows, and the old row
                    // 3 is rebound as 2.
                    notifyItemRemoved(position);
                    notifyItemRangeChanged(position, recordListFilter.size());
                } else if (msg.equals("0")) {
                    Toast.makeText(context, "Unable to remove", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<RegistrationPojo> call, Throwable t) {
                cw.progressDialogeDissmiss();

                Toast.makeText(context, "Error to remove", Toast.LENGTH_SHORT).show();
                Log.e("fail=>", t + " err");
            }
        });
    }

    /**
     * Set Click animation
     */
    private void clickPushAnimation(View view) {
        // Fades the tapped view from 30% to full opacity over 2000 ms; the popup shows at once,
        // without waiting for it.
        Animation fadeIn = new AlphaAnimation(0.3f, 1.0f);
        fadeIn.setDuration(2000);
        view.startAnimation(fadeIn);
    }


    /**
     * Looks up each row's views once per inflated layout so binding can reuse them; the ids must
     * exist in notify_user_layout.
     */
    public class HolderView extends RecyclerView.ViewHolder {

        private TextView tv_notify_username, tv_notify_user_datetime, tv_notify_settings;
        private CircleImageView img_notify_user_prof;
        private ImageView img_notify_indicate;
        private LinearLayout ll_notify_body;


        public HolderView(View view) {
            super(view);
            tv_notify_settings = view.findViewById(R.id.tv_notify_settings);
            tv_notify_username = view.findViewById(R.id.tv_notify_username);
            tv_notify_user_datetime = view.findViewById(R.id.tv_notify_user_datetime);
            img_notify_user_prof = view.findViewById(R.id.img_notify_user_prof);
            img_notify_indicate = view.findViewById(R.id.img_notify_indicate);
            ll_notify_body = view.findViewById(R.id.ll_notify_body);

            // A tap on the whole row reports the record from the filtered list at the holder's
            // current adapter position.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // send selected record in callback
                    postLikeAdapterListner.onPostSelected(recordListFilter.get(getAdapterPosition()));

                }
            });
        }
    }//close holder class


    @Override
    public int getItemCount() {
        // Counts the filtered list, so a filter that matches nothing shows zero rows.
        return recordListFilter.size();
    }


    @Override
    public Filter getFilter() {
        // Each call returns a new Filter; android.widget.Filter runs performFiltering on a
        // background thread and publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Empty text restores the full list. The result is built in a local, and only
                // publishResults assigns the field.
                String charString = constraint.toString();
                ArrayList<NotificationPojo.Record> result;
                if (charString.isEmpty()) {
                    result = recordList;
                } else {
                    ArrayList<NotificationPojo.Record> filteredList = new ArrayList<>();
                    for (NotificationPojo.Record report : recordList) {
                        // Case-insensitive substring match on full name or the raw datetime
                        // string; for example, 03-05 matches a record dated 2024-03-05 14:07:00.
                        // Both getters must return non-null, or toLowerCase throws.
                        if (report.getFullname().toLowerCase().contains(charString.toLowerCase()) || report.getNotifyDatetime().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(report);
                        }
                    }
                    result = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // For empty text this assigns recordList itself, so both fields point at one list
                // again.
                recordListFilter = (ArrayList<NotificationPojo.Record>) results.values;
                // Any number of rows may have changed, so every row is rebound.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Implemented by the hosting screen to receive the tapped record.
     */
    public interface NotifyAdapterListner {
        void onPostSelected(NotificationPojo.Record notify);
    }


    /**
     * Formats a datetime string for display: time only for today, day and time otherwise
     **/
    public static String getTimeStamp(String datetime) {

        // Returned unchanged when parsing fails, so an unparsable datetime shows as empty text.
        String stamp = "";

        /**Format date*/
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


        try {

            /**Format date*/
            Date date = formatter.parse(datetime);
            // The parsed date's day, month and year are compared with today's.
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd").format(date);

            // If today is still null because no adapter was built, equals is false and the date
            // form is used. With today 2024-03-05, 2024-03-05 14:07:00 shows 02:07 PM and
            // 2024-03-04 09:00:00 shows 04 Mar, 09:00 AM in an English locale.
            if (timeStamp.equals(today)) {
                // Today
                formatter = new SimpleDateFormat("hh:mm a");
            } else {
                formatter = new SimpleDateFormat("dd LLL, hh:mm a");
            }

            stamp = formatter.format(date);

        } catch (ParseException e) {
            // Only the stack trace is printed; the caller gets the empty stamp.
            e.printStackTrace();
        }

        return stamp;
    }

}//close main class
