/*
 * Binds a group's member records to list rows that show each member's id (or "You" for the
 * signed-in user), location, profile picture and an admin badge. Tapping a row's name area flashes
 * it. When the signed-in user is a group admin and the row belongs to someone else, the tap also
 * opens a popup menu to make or dismiss an admin or to remove the member. Each menu action posts a
 * Retrofit request carrying the signed-in id, the target id, a status code and the group id, and
 * shows a progress dialog until the reply. A successful reply either redraws the badge and updates
 * the record, or removes the row. The displayed list and the source list are one object, so a
 * removal changes both, and the whole-row click reads the same data.
 */
package AdapterClasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import bravabex.nailed.them.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import network.CallingWebService;

import pojoClasses.GroupMembersPojo;
import pojoClasses.RegistrationPojo;
import pojoClasses.UpdateLikePojo;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Rows are drawn from recordListFilter, and taps on a whole row are passed to the listener given
 * at construction.
 */
public class AdapterGroupMembers extends RecyclerView.Adapter<AdapterGroupMembers.HolderView> {

    /**
     * Both names point to one ArrayList (see the constructor), so removing an entry through
     * recordListFilter also removes it from recordList.
     */
    private ArrayList<GroupMembersPojo.Record> recordList, recordListFilter;
    private Context context;
    private GroupMembersAdapterListner groupMembersAdapterListner;
    Preferences pref;
    private String userid = "";
    CallingWebService cw = new CallingWebService();
    String main_url = cw.CommonWebApi;
    /**
     * Profile pictures are fetched from this folder on the web API host; onBindViewHolder appends
     * a file name built from the member's id.
     */
    String root_profile_url = cw.CommonWebApi + "uploaded_files/";
    /**
     * These are filled in the constructor. selfAdmin is "1" when the signed-in user administers
     * this group, and that value alone decides whether the member menu can open.
     */
    private String request_accepted = "", login_user_id = "", selfAdmin = "", group_id = "";

    /**
     * The list must be an ArrayList, or the cast throws ClassCastException. The signed-in user's
     * id is read once here from stored user details and compared with each row's id to show "You"
     * and to keep the menu off the user's own row.
     */
    public AdapterGroupMembers(Context context, List<GroupMembersPojo.Record> recordList, GroupMembersAdapterListner groupMembersAdapterListner, String admin, String group_id) {
        this.context = context;
        this.recordList = (ArrayList<GroupMembersPojo.Record>) recordList;
        this.recordListFilter = this.recordList;
        this.groupMembersAdapterListner = groupMembersAdapterListner;
        pref = new Preferences();
        HashMap<String, String> user = pref.getUserDetails(context);
        request_accepted = user.get("request_accepted");
        login_user_id = user.get("u_id");
        selfAdmin = admin;
        this.group_id = group_id;
    }

    @Override
    public AdapterGroupMembers.HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_members_layout, parent, false);

        return new AdapterGroupMembers.HolderView(itemView);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final HolderView holder, final int position) {


        // An exact string match between the row's id and the signed-in id decides whether the row
        // reads "You".
        final String final_u_id = recordListFilter.get(position).getUId();
        if (login_user_id.equals(final_u_id)) {
            holder.tv_group_member_id.setText("You");
        } else {
            holder.tv_group_member_id.setText(recordListFilter.get(position).getNaileditId());
        }
        // City, state and country are joined with single spaces, e.g. "Austin TX USA".
        holder.tv_group_member_city.setText(recordListFilter.get(position).getCity()
                + " " + recordListFilter.get(position).getState()
                + " " + recordListFilter.get(position).getCountry());
        String is_admin = recordListFilter.get(position).getIsAdmin();
        // The picture URL follows a fixed pattern: id 42 gives root_profile_url +
        // "IMG_42_PROFILE.jpg", resized to 35x35. A missing or failing image falls back to the
        // user_prof drawable, and the empty callback means load results are not acted on.
        String img_name = "IMG_" + final_u_id + "_PROFILE" + ".jpg";
        String img_url = root_profile_url + img_name;
        Picasso.with(context).load(img_url).resize(35, 35).placeholder(R.drawable.user_prof).error(R.drawable.user_prof)
                .into(holder.img_group_member, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError() {
                    }
                });
        // Only the exact string "1" marks an admin; any other value, including "0", shows no
        // badge.
        if (is_admin.equals("1")) {
            holder.tv_group_member_admin.setBackgroundResource(R.drawable.rounded_white_tanspernt_nopad);
            holder.tv_group_member_admin.setText("Group Admin");
            holder.tv_group_member_admin.setTextColor(Color.parseColor("#ff5252"));
        } else {
            // The holder may have shown an admin before, so the badge is cleared.
            holder.tv_group_member_admin.setBackground(null);
            holder.tv_group_member_admin.setText("");
        }

        // Admin-only menu for managing other members
        holder.ll_name_body.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPushAnimation(view);

                // The id and admin flag are read again at tap time, using the position captured at
                // bind time. Those positions stay current because a removal rebinds every row
                // after it.
                final String final_u_id = recordListFilter.get(position).getUId();

                // The menu opens only for an admin acting on another member; in every other case
                // the tap just plays the fade.
                if (selfAdmin.equals("1") && !(login_user_id.equals(final_u_id))) {
                    final String finalRemove_name = recordListFilter.get(position).getNaileditId();
                    String is_admin = recordListFilter.get(position).getIsAdmin();
                    PopupMenu popupMenu = new PopupMenu(context, holder.ll_name_body);
                    // The first item toggles: an admin row offers dismissal, and any other row
                    // offers promotion.
                    if (is_admin.equals("1")) {
                        popupMenu.getMenu().add("Dismiss as admin");
                    } else {
                        popupMenu.getMenu().add("Make group admin");
                    }
                    popupMenu.getMenu().add("Remove from group");
                    // Items from the group_members_menu resource are added after the three titles
                    // above. The handler below dispatches on title text, so a resource item whose
                    // title matches no case returns false.
                    popupMenu.getMenuInflater().inflate(R.menu.group_members_menu, popupMenu.getMenu());

                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {

                            // Dispatch is by visible title, so the strings added above and the
                            // case labels must stay identical.
                            String title = String.valueOf(item.getTitle());

                            // With no network, every item shows the no-internet toast and sends
                            // nothing.
                            if (cw.isNetworkAvailable(context)) {
                                String final_u_id = recordListFilter.get(position).getUId();
                                switch (title) {
                                    case "Make group admin":
                                        // Status "1" promotes the member. The holder's badge view
                                        // is passed along so the reply can redraw it without a
                                        // rebind.
                                        groupAdminStatus(position, final_u_id, "1", holder.tv_group_member_admin);
                                        return true;
                                    case "Dismiss as admin":
                                        // Status "0" removes admin rights; the badge view is
                                        // passed for the same reason as above.
                                        groupAdminStatus(position, final_u_id, "0", holder.tv_group_member_admin);
                                        return true;
                                    case "Remove from group":
                                        // Removal asks for confirmation first and names the member
                                        // in the message. Only OK sends the request, with status
                                        // "2".
                                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                        builder.setTitle(R.string.agm_Remove_member_title);
                                        builder.setMessage(context.getString(R.string.agm_Remove_member_message) + " " + finalRemove_name);
                                        builder.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                                removeGroupMember(position, final_u_id, "2");
                                            }
                                        });
                                        builder.setNegativeButton(R.string.cancel, new AlertDialog.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        });
                                        AlertDialog alertDialog = builder.create();
                                        alertDialog.setCancelable(true);
                                        alertDialog.show();
                                        return true;
                                }
                            } else {
                                cw.showInternetToast(context);
                                return false;
                            }
                            return false;
                        }
                    });
                    popupMenu.show();
                }
            }
        });
    }

    /**
     * Sends the removal request for the member at the given position, reading the signed-in id
     * from stored preferences again. A progress dialog stays up until the reply arrives. A reply
     * with no body is handled as a failure carrying the HTTP code, e.g. "HTTP 500". Reply message
     * "1" removes the row, "0" shows a toast, and any other message changes nothing.
     */
    private void removeGroupMember(final int position, String final_u_id, String admin_status) {
        HashMap<String, String> user = pref.getUserDetails(context);
        String login_u_id = user.get("u_id");
        cw.showPrgressDialoge(context);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<RegistrationPojo> call = apiService.removeGroupMember(login_u_id, final_u_id, admin_status, group_id);
        call.enqueue(new retrofit2.Callback<RegistrationPojo>() {
            @Override
            public void onResponse(Call<RegistrationPojo> call, Response<RegistrationPojo> response) {
                cw.progressDialogeDissmiss();
                if (response.body() == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String msg = response.body().getMsg();
                Log.e("msg=>", msg);
                if (msg.equals("1")) {
                    // Because recordListFilter and recordList are one list, this removes the
                    // member from both. notifyItemRangeChanged rebinds the rows after the removed
                    // one so their listeners capture the shifted positions. For example, removing
                    // row 2 of 5 makes the old row 3 rebind as row 2.
                    recordListFilter.remove(position);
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
     * Sends an admin-status change for one member, checking the network again before the progress
     * dialog opens. On reply "1", it redraws tv as the badge or blank and stores the new flag in
     * the record. Replies "2" and "3" show the same toast, and other replies change nothing. A
     * reply with no body goes to onFailure with its HTTP code.
     */
    private void groupAdminStatus(final int position, String final_u_id, final String admin_status, final TextView tv) {
        if (cw.isNetworkAvailable(context)) {
            cw.showPrgressDialoge(context);
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<RegistrationPojo> call = apiService.updateGroupAdminStatus(login_user_id, final_u_id, admin_status, group_id);
            call.enqueue(new retrofit2.Callback<RegistrationPojo>() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onResponse(Call<RegistrationPojo> call, Response<RegistrationPojo> response) {
                    cw.progressDialogeDissmiss();
                    if (response.body() == null) {
                        onFailure(call, new Exception("HTTP " + response.code()));
                        return;
                    }
                    String msg = response.body().getMsg();
                    Log.e("msg=>", msg);
                    if (msg.equals("1")) {
                        if (admin_status.equals("1")) {
                            tv.setBackgroundResource(R.drawable.rounded_white_tanspernt_nopad);
                            tv.setText("Group Admin");
                            tv.setTextColor(Color.parseColor("#ff5252"));
                        } else {
                            tv.setBackground(null);
                            tv.setText("");
                        }
                        // The record must match the screen, because both onBindViewHolder and the
                        // menu read getIsAdmin. Without this step, a rebind would restore the old
                        // badge and the menu would offer the wrong toggle.
                        recordListFilter.get(position).setIsAdmin(admin_status);
                    } else if (msg.equals("2")) {
                        Toast.makeText(context, "Unable to update admin", Toast.LENGTH_SHORT).show();
                    } else if (msg.equals("3")) {
                        Toast.makeText(context, "Unable to update admin", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<RegistrationPojo> call, Throwable t) {
                    cw.progressDialogeDissmiss();
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                    Log.e("fail=>", t + " err");

                }
            });
        } else {
            cw.showInternetToast(context);
        }
    }

    @Override
    public int getItemCount() {
        return recordListFilter.size();
    }


    /**
     * Looks up the row views once per holder. A tap on the whole row reports the record at the
     * holder's current adapter position, read from recordList, which is the same list that is
     * displayed.
     */
    public class HolderView extends RecyclerView.ViewHolder {

        private TextView tv_group_member_id, tv_group_member_city, tv_group_member_admin;
        private LinearLayout ll_group_member_name, ll_name_body;
        private CircleImageView img_group_member;

        public HolderView(final View view) {
            super(view);
            tv_group_member_id = view.findViewById(R.id.tv_group_member_id);
            tv_group_member_city = view.findViewById(R.id.tv_group_member_city);
            tv_group_member_admin = view.findViewById(R.id.tv_group_member_admin);

            ll_group_member_name = view.findViewById(R.id.ll_group_member_name);
            ll_name_body = view.findViewById(R.id.ll_name_body);

            img_group_member = view.findViewById(R.id.img_group_member);


            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    groupMembersAdapterListner.onPostSelected(recordList.get(getAdapterPosition()));
                }
            });


        }
    }

    public interface GroupMembersAdapterListner {

        void onPostSelected(GroupMembersPojo.Record post);
    }

    /**
     * Fades the tapped view from 30% to full opacity over 2000 ms as touch feedback.
     */
    private void clickPushAnimation(View view) {
        Animation anim = new AlphaAnimation(0.3f, 1.0f);
        anim.setDuration(2000);
        view.startAnimation(anim);
    }

    /**
     * Posts a follow or unfollow of following_user_id by the signed-in user, passing the unfollow
     * flag unchanged. Reply "1" changes no view, "2" and "3" show the same toast, and a reply with
     * no body is treated as a failure.
     */
    private void methodFollowUnfollow(String following_user_id, String unfollow) {
        if (cw.isNetworkAvailable(context)) {
            HashMap<String, String> user = pref.getUserDetails(context);
            String u_id = user.get("u_id");
            cw.showPrgressDialoge(context);
            ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
            Call<UpdateLikePojo> call = apiService.followUnfollow(u_id, following_user_id, unfollow);
            call.enqueue(new retrofit2.Callback<UpdateLikePojo>() {
                @Override
                public void onResponse(Call<UpdateLikePojo> call, Response<UpdateLikePojo> response) {
                    cw.progressDialogeDissmiss();
                    if (response.body() == null) {
                        onFailure(call, new Exception("HTTP " + response.code()));
                        return;
                    }
                    String msg = response.body().getMsg();
                    Log.e("msg=>", msg);
                    if (msg.equals("1")) {

                    } else if (msg.equals("2")) {
                        Toast.makeText(context, "Unable to update follow status", Toast.LENGTH_SHORT).show();
                    } else if (msg.equals("3")) {
                        Toast.makeText(context, "Unable to update follow status", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<UpdateLikePojo> call, Throwable t) {
                    cw.progressDialogeDissmiss();
                    Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
                    Log.e("fail=>", t + " err");

                }
            });
        } else {
            cw.showInternetToast(context);
        }
    }

    /**
     * Shows a dialog with the request-pending title and message that can't be cancelled by back or
     * outside taps; its single button only dismisses it.
     */
    private void showRequestMethod() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.ma_request_pending_title));
        builder.setMessage(context.getString(R.string.ma_request_pending_msg));
        builder.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

}
