/*
 * Shows a list of users, each with a profile picture, a NailedIt id and a "city, state, country"
 * line, and supports a search by that id. onBindViewHolder reads from recordListFilter, which
 * getFilter switches between the full list and a filtered copy. Tapping a row passes its Record to
 * the FfollowerAdapterListner supplied to the constructor.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import bravabex.nailed.them.R;

import java.util.ArrayList;
import java.util.List;

import network.CallingWebService;

import pojoClasses.FfollowerPojo;

import preference.Preferences;

public class AdapterFFollowerUsers extends RecyclerView.Adapter<AdapterFFollowerUsers.HolderView> implements Filterable {
    private Context context;
    private ArrayList<FfollowerPojo.Record> recordList;
    private ArrayList<FfollowerPojo.Record> recordListFilter;
    private FfollowerAdapterListner ffollowerAdapterListner;
    private String userid;
    CallingWebService cw = new CallingWebService();
    String root_profile_url,main_url;
    Preferences pref;
    public AdapterFFollowerUsers(Context context, List<FfollowerPojo.Record> recordList, FfollowerAdapterListner ffollowerAdapterListner) {
        this.root_profile_url = cw.CommonWebApi + "uploaded_files/";
        this.main_url = cw.CommonWebApi;
        this.userid = "";
        this.context = context;
        // The caller must pass an ArrayList, or this cast throws ClassCastException. Both lists
        // start as the same instance.
        this.recordList = (ArrayList<FfollowerPojo.Record>) recordList;
        this.recordListFilter = this.recordList;
        this.ffollowerAdapterListner = ffollowerAdapterListner;
        pref = new Preferences();
    }

    @Override
    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ffollower_user_layout, parent, false);

        return new HolderView(itemView);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(HolderView holder, final int position) {
        // For user id 7 the picture is root_profile_url followed by IMG_7_PROFILE.jpg, resized to
        // 35 by 35 pixels. The user drawable shows while loading and on error.
        String img_nm = "IMG_"+recordListFilter.get(position).getUId()+"_PROFILE.jpg";
        String url = root_profile_url+img_nm;
        Picasso.with(context).load(url).resize(35, 35)
                .placeholder(R.drawable.user)
                .error(R.drawable.user)
                .into(holder.img_ffollower_prof, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
        holder.tv_ffollower_nailedit_it.setText(recordListFilter.get(position).getNaileditId());
        // The three parts are joined with ", ". A Record with no state still produces the text
        // "City, null, Country".
        holder.tv_ffollower_address.setText(recordListFilter.get(position).getCity()+", "+recordListFilter.get(position).getState()+", "+recordListFilter.get(position).getCountry());

    }

    @Override
    public int getItemCount() {
        return recordListFilter.size();
    }

    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<FfollowerPojo.Record> filtered;
                // An empty query shows the full list again. Otherwise a new list holds the rows
                // whose NailedIt id contains the query, ignoring case.
                if (charString.isEmpty()) {
                    filtered = recordList;
                } else {
                    ArrayList<FfollowerPojo.Record> filteredList = new ArrayList<>();
                    for (FfollowerPojo.Record row : recordList) {

                        if (row.getNaileditId().toLowerCase().contains(charString.toLowerCase()) ) {
                            filteredList.add(row);
                        }
                    }

                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The displayed list is replaced as a whole and every visible row is rebound.
                recordListFilter = (ArrayList<FfollowerPojo.Record>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    public class HolderView extends RecyclerView.ViewHolder {

        private CircleImageView img_ffollower_prof;
        private LinearLayout ll_ffollower_post;
        private TextView tv_ffollower_nailedit_it;
        private TextView tv_ffollower_address;


        public HolderView(View view) {
            super(view);

            img_ffollower_prof = (CircleImageView) view.findViewById(R.id.img_ffollower_prof);
            ll_ffollower_post = (LinearLayout) view.findViewById(R.id.ll_ffollower_post);
            tv_ffollower_nailedit_it= (TextView) view.findViewById(R.id.tv_ffollower_nailedit_it);
            tv_ffollower_address= (TextView) view.findViewById(R.id.tv_ffollower_address);


            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Looks up the Record by the holder's current adapter position, so the
                    // listener gets the row as it is now displayed.
                    ffollowerAdapterListner.onPostSelected(recordListFilter.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Callback for row taps.
     */
    public interface FfollowerAdapterListner {
        void onPostSelected(FfollowerPojo.Record post);
    }

}
