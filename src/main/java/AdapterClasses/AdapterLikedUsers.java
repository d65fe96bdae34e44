/*
 * Lists the users who liked a post, each with a profile picture, an id and a like time formatted
 * relative to today, and supports text filtering. getFilter builds a matching subset of recordList
 * on a worker thread. publishResults then swaps that subset in as recordListFilter, which binding,
 * item counting and row taps all read. The constructor stores today's date in a static field that
 * the static getTimeStamp compares against, so all instances and callers share the date set by the
 * most recently built adapter.
 */
package AdapterClasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import bravabex.nailed.them.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import network.CallingWebService;

import pojoClasses.PostLikedUserPojo;

import preference.Preferences;

public class AdapterLikedUsers extends RecyclerView.Adapter<AdapterLikedUsers.HolderView> implements Filterable {

    /**
     * recordList stays the full source. recordListFilter starts as the same list, and each filter
     * run replaces it rather than editing it.
     */
    private ArrayList<PostLikedUserPojo.Record> recordList, recordListFilter;
    private Context context;
    private PostLikeAdapterListner postLikeAdapterListner;
    Preferences pref;
    private String userid = "";
    CallingWebService cw = new CallingWebService();
    String main_url = cw.CommonWebApi;
    String root_profile_url = cw.CommonWebApi + "uploaded_files/";
    /**
     * This field is static, so whichever adapter was built last sets it. Before any adapter is
     * built it is null, and getTimeStamp then never matches today, so every date gets the
     * day-and-month form.
     */
    private static String today;

    /**
     * The list must be an ArrayList, or the cast throws ClassCastException.
     */
    public AdapterLikedUsers(Context context, List<PostLikedUserPojo.Record> recordList, PostLikeAdapterListner postLikeAdapterListner) {
        this.context = context;
        this.recordList = (ArrayList<PostLikedUserPojo.Record>) recordList;
        this.recordListFilter = this.recordList;
        this.postLikeAdapterListner = postLikeAdapterListner;
        pref = new Preferences();
        java.util.Calendar cal = java.util.Calendar.getInstance();
        // Today's whole date, e.g. "2024-03-07", so a like from the same day of an earlier month
        // or year is not taken for today.
        today = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    @Override
    public AdapterLikedUsers.HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.postliked_user_layout, parent, false);

        return new AdapterLikedUsers.HolderView(itemView);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final HolderView holder, final int position) {

        final String final_u_id = recordListFilter.get(position).getUId();
        // The picture URL uses the same pattern as elsewhere, e.g. id 42 gives
        // "IMG_42_PROFILE.jpg" under uploaded_files. A missing image falls back to the user
        // drawable.
        String img_name = "IMG_" + final_u_id + "_PROFILE" + ".jpg";
        String img_url = root_profile_url + img_name;
        Picasso.with(context).load(img_url).resize(35, 35).placeholder(R.drawable.user).error(R.drawable.user)
                .into(holder.img_postliked_prof, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });

        // getTimeStamp returns an empty string when the stored time fails to parse, which leaves
        // the time field blank.
        holder.tv_postliked_userid.setText(recordListFilter.get(position).getNaileditId());
        (holder.tv_postliked_datetime).setText(getTimeStamp(recordListFilter.get(position).getUpdatedDatetime()));

    }

    @Override
    public int getItemCount() {
        return recordListFilter.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // The result is only built here, on a worker thread; publishResults swaps it in.
                ArrayList<PostLikedUserPojo.Record> result;
                // An empty query restores the full list instead of showing nothing.
                if (charString.isEmpty()) {
                    result = recordList;
                } else {
                    ArrayList<PostLikedUserPojo.Record> filteredList = new ArrayList<>();
                    // Matching is a case-insensitive substring test on either field. For example,
                    // the query "03-07" keeps a like dated "2024-03-07 15:05:00", and "AB" keeps
                    // the id "xab1".
                    for (PostLikedUserPojo.Record row : recordList) {

                        // match on user id or liked date/time
                        if (row.getNaileditId().toLowerCase().contains(charString.toLowerCase()) || row.getUpdatedDatetime().toLowerCase().contains(charString.toLowerCase())) {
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
                // The new list replaces recordListFilter whole, and notifyDataSetChanged redraws
                // every row, since any position may have shifted.
                recordListFilter = (ArrayList<PostLikedUserPojo.Record>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    public class HolderView extends RecyclerView.ViewHolder {

        private TextView tv_postliked_userid, tv_postliked_datetime;
        private CircleImageView img_postliked_prof;

        public HolderView(final View view) {
            super(view);
            tv_postliked_userid = view.findViewById(R.id.tv_postliked_userid);
            tv_postliked_datetime = view.findViewById(R.id.tv_postliked_datetime);

            img_postliked_prof = view.findViewById(R.id.img_postliked_prof);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Taps read recordListFilter, so the listener receives the record shown in the
                    // tapped row even while a filter is active.
                    postLikeAdapterListner.onPostSelected(recordListFilter.get(getAdapterPosition()));
                }
            });


        }
    }

    public interface PostLikeAdapterListner {

        void onPostSelected(PostLikedUserPojo.Record post);
    }

    /**
     * Formats a "yyyy-MM-dd HH:mm:ss" string for display. If the date is today it shows only
     * the time, such as "03:05 PM". Otherwise it adds the day and month name. SimpleDateFormat
     * uses the default locale and time zone.
     */
    public static String getTimeStamp(String date) {
        String time = "";
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat outputFormat;
        Date date1;

        try {
            date1 = inputFormat.parse(date);
            // Only the calendar date of the like is compared with today. On 2024-03-07, a like at
            // "2024-03-07 23:59:00" counts as today and shows "11:59 PM".
            String date_ = new SimpleDateFormat("yyyy-MM-dd").format(date1);

            // show only the time for today's likes
            if (date_.equals(today)) {
                outputFormat = new SimpleDateFormat("hh:mm a");
            } else {
                // For another day, "2024-03-06 15:05:00" becomes "06 Mar, 03:05 PM" in an English
                // locale; LLL gives the stand-alone short month name.
                outputFormat = new SimpleDateFormat("dd LLL, hh:mm a");
            }
            time = outputFormat.format(date1);

            time = time.toString();
        } catch (ParseException e) {
            // An input that doesn't fit the pattern leaves time empty, so the method returns ""
            // instead of throwing.
            e.printStackTrace();
        }

        return time;
    }

}
