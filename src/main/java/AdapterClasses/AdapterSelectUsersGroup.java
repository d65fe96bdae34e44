/*
 * Lists users that can be added to a group, each with a picture, id, location and checkbox, and
 * narrows them with a text filter. Users whose existInGroup is "0" are shown greyed, with a
 * disabled checkbox and the note "Already added to the group". A tap on the row or on the checkbox
 * writes the choice into the record's isSelected flag. Because the filtered and full lists hold
 * the same record objects, choices survive filtering and are read back through getCheckedUsers.
 */
package AdapterClasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import bravabex.nailed.them.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import network.CallingWebService;

import pojoClasses.MemberForGroupPojo;

import preference.Preferences;

public class AdapterSelectUsersGroup extends RecyclerView.Adapter<AdapterSelectUsersGroup.HolderView> implements Filterable
{

    private Context context;
    /**
     * Full member list; every filter run searches it, and getCheckedUsers returns it.
     */
    private ArrayList<MemberForGroupPojo.Record> recordList;
    /**
     * Rows currently shown; binds, clicks and the item count read from it.
     */
    private ArrayList<MemberForGroupPojo.Record> recordListFilter;
    private SelectMemberGroupListener selectMemberGroupListener;
    Preferences pref;
    private String userid = "";
    CallingWebService cw = new CallingWebService();
    String main_url = cw.CommonWebApi;
    String root_profile_url = cw.CommonWebApi + "uploaded_files/";
    private static  String today;

    public AdapterSelectUsersGroup(Context context, List<MemberForGroupPojo.Record> recordList, SelectMemberGroupListener selectMemberGroupListener) {
        this.context = context;
        // The cast requires an ArrayList from the caller; any other List type throws
        // ClassCastException.
        this.recordList = (ArrayList<MemberForGroupPojo.Record>)recordList;
        this.recordListFilter = this.recordList;
        this.selectMemberGroupListener = selectMemberGroupListener;
        pref = new Preferences();
        today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.select_member_group_layout, parent, false);

        return new HolderView(itemView);

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final HolderView holder, final int position) {

        // Same URL scheme as the search list: user id 42 loads root_profile_url +
        // "IMG_42_PROFILE.jpg".
        final String picpath = "IMG_" + recordListFilter.get(position).getUId() + "_PROFILE.jpg";
        final String picpath_url = root_profile_url + picpath;

        Picasso.with(context).load(picpath_url).resize(35, 35)
                .placeholder(R.drawable.user).error(R.drawable.user)
                .into(holder.img_select_users_group, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });

        holder.tv_id_select_users_g.setText(recordListFilter.get(position).getNaileditId());
        // Holders are recycled, so the checkbox is set from the record, not left from another row.
        holder.chk_select_users_g.setChecked(recordListFilter.get(position).getIsSelected());
        // "0" marks a user who is already in the group: that row is greyed and its checkbox
        // disabled, so it cannot be picked.
        if(recordListFilter.get(position).getExistInGroup().equals("0")){
            holder.tv_id_select_users_g.setTextColor(Color.parseColor("#ababac"));
            holder.tv_city_users_group.setTextColor(Color.parseColor("#8a8a8b"));
            holder.tv_city_users_group.setText("Already added to the group");
            holder.chk_select_users_g.setEnabled(false);
        }else{
            // Holders are recycled, so a greyed, disabled row is set back to the layout's look.
            holder.tv_id_select_users_g.setTextColor(Color.parseColor("#212121"));
            holder.chk_select_users_g.setEnabled(true);
            holder.tv_city_users_group.setText(recordListFilter.get(position).getCity()+" "+recordListFilter.get(position).getState()+" "+recordListFilter.get(position).getCountry());
        }

        holder.ll_select_users_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row tap flips the checkbox by hand and stores the new state, but does nothing
                // for users already in the group; the fade animation runs either way.
                final String existInGroup = recordListFilter.get(position).getExistInGroup();
                AdapterSelectUsersGroup.this.clickPushAnimation(v);
                if(!existInGroup.equals("0")){

                    final CheckBox checkBox=holder.chk_select_users_g;
                    if(checkBox.isChecked()){
                        checkBox.setChecked(false);
                    }else{
                        checkBox.setChecked(true);
                    }
                    recordListFilter.get(position).setIsSelected(checkBox.isChecked());
                }



            }
        });

        holder.chk_select_users_g.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A checkbox click arrives after the checkbox has already flipped itself, so its
                // current state is copied to the record as it stands.
                AdapterSelectUsersGroup.this.clickPushAnimation(view);
                final String existInGroup = recordListFilter.get(position).getExistInGroup();
                if(!existInGroup.equals("0")){
                    final CheckBox checkBox=(CheckBox) view;
                    recordListFilter.get(position).setIsSelected(checkBox.isChecked());

                }

            }
        });

    }

    /**
     * Tap feedback: the view fades from 30% to full opacity over 2000 ms.
     */
    private void clickPushAnimation(View v) {
        Animation fadeInAnimation = new AlphaAnimation(0.3f, 1.0f);
        fadeInAnimation.setDuration(2000);
        v.startAnimation(fadeInAnimation);

    }

    @Override
    public int getItemCount() {
        return recordListFilter.size();
    }


    //return  users based on user name or city or state or country
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // Runs on a worker thread: publishResults, on the UI thread, sets recordListFilter.
                ArrayList<MemberForGroupPojo.Record> result;
                // An empty query restores the full list object. Otherwise matching is a
                // case-insensitive substring test on nailedit id, city, state and country, but not
                // full name, so "ban" keeps a user whose city is "Bangalore".
                if (charString.isEmpty()) {
                    result = recordList;
                } else {
                    ArrayList<MemberForGroupPojo.Record> filteredList = new ArrayList<>();
                    for (MemberForGroupPojo.Record post : recordList) {

                        if (post.getNaileditId().toLowerCase().contains(charString.toLowerCase())
                                || post.getCity().toLowerCase().contains(charString.toLowerCase()) ||
                                post.getState().toLowerCase().contains(charString.toLowerCase())
                                || post.getCountry().toLowerCase().contains(charString.toLowerCase())
                                ) {
                            filteredList.add(post);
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
                // The shown list is swapped on the UI thread and then notified, which keeps
                // getItemCount and the bound rows in step.
                recordListFilter = (ArrayList<MemberForGroupPojo.Record>) results.values;
                notifyDataSetChanged();
            }
        };
    }


    // returns every user; each record carries its own selection flag
    public List<MemberForGroupPojo.Record> getCheckedUsers() {
        // Callers must test getIsSelected on each record. Users hidden by the current filter are
        // included too, with whatever choice they had before they were hidden.
        return recordList;
    }

    /**
     * Callback for a tap on a whole row, passing the record from the shown list.
     */
    public interface SelectMemberGroupListener {
        void onPostSelected(MemberForGroupPojo.Record post);
    }

    public class HolderView extends RecyclerView.ViewHolder {

        private TextView tv_id_select_users_g, tv_city_users_group;
        private CircleImageView img_select_users_group;
        private LinearLayout ll_select_users_group;
        private CheckBox chk_select_users_g;

        public HolderView(View itemView) {
            super(itemView);
            tv_id_select_users_g = (TextView) itemView.findViewById(R.id.tv_id_select_users_g);
            tv_city_users_group = (TextView) itemView.findViewById(R.id.tv_city_users_group);
            img_select_users_group = (CircleImageView) itemView.findViewById(R.id.img_select_users_group);
            ll_select_users_group = (LinearLayout) itemView.findViewById(R.id.ll_select_users_group);
            chk_select_users_g = (CheckBox) itemView.findViewById(R.id.chk_select_users_g);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time, so the record reported belongs to the
                    // row's current place in the shown list.
                    selectMemberGroupListener.onPostSelected(recordListFilter.get(getAdapterPosition()));
                }
            });
        }

    }///////////// end holder class //////////

}
