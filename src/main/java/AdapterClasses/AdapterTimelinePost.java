/*
 * Binds timeline post records to RecyclerView rows, each showing the poster, date, tag and text,
 * plus an image, video or audio attachment chosen by the record's numeric file type, with like,
 * share, comment, remove and download actions. Every position is read from recordListFilter, which
 * getFilter replaces with a subset of recordList or with recordList itself, so positions refer to
 * the filtered list. Row actions change the views and the record first, then call the server
 * through Retrofit in updateLikeMethod, methodShareStatus, writeCommentMethod or removeYourPost,
 * each of which shows the progress dialog of the shared CallingWebService and dismisses it in its
 * callback. Downloads run in DownloadFileFromURL off the UI thread and save into app-named folders
 * on external storage, the same folders onBindViewHolder checks before streaming a video or audio
 * file from the server.
 */
package AdapterClasses;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import bravabex.nailed.them.FollowingFollowers;
import bravabex.nailed.them.MainActivity;
import bravabex.nailed.them.OtherUserProfile;
import bravabex.nailed.them.PostCommentByUsers;
import bravabex.nailed.them.PostLikedUsers;
import bravabex.nailed.them.R;
import bravabex.nailed.them.ZoomVideoActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import network.CallingWebService;

import pojoClasses.RegistrationPojo;
import pojoClasses.TimelinePostPojo;
import pojoClasses.UpdateLikePojo;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The adapter holds two lists: recordList with every post, and recordListFilter with the rows on
 * screen. Implementing Filterable lets a search field narrow recordListFilter. Every per-row
 * listener is created again on each bind and captures that bind's position and record.
 */
public class AdapterTimelinePost extends RecyclerView.Adapter<AdapterTimelinePost.HolderView> implements Filterable {

    /**
     * getItemViewType returns VIEW_TYPE_LOADING for a null entry in recordListFilter and
     * VIEW_TYPE_ITEM for any other entry.
     */
    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    RecyclerView.LayoutManager recyclerViewlayoutManager;
    /**
     * Both names start out as the same list object. Filtering points recordListFilter at a new
     * list, and an empty query points it back at recordList. removeYourPost removes the record
     * from both.
     */
    private ArrayList<TimelinePostPojo.Record> recordList, recordListFilter;
    private Context context;
    private TimelineAdapterListner timelineAdapterListner;
    /**
     * Six banner unit ids, taken in turn through unitid_possition.
     */
    public String[] ad_unit_id;
    /**
     * Banners are placed only when this flag read from Preferences equals "1".
     */
    private String AdView_flag;
    /**
     * cd_write_comment is shown only for the row whose position equals select_pos, and only while
     * ClickedOrNot is true.
     */
    private int select_pos;
    /**
     * Index of the next unit id in ad_unit_id. It is shared by all rows and advanced on every
     * banner bind, so the order in which rows are bound decides which unit a row gets.
     */
    public int unitid_possition = 0;
    private Boolean ClickedOrNot = false;
    /**
     * Dialog built and shown by showProgress.
     */
    private ProgressDialog pDialog;
    private String request_accepted;
    /**
     * Id of the logged-in user, read once in the constructor and compared with each record's user
     * id to decide whether "Remove post" is offered.
     */
    private String login_userid;
    CallingWebService cw = new CallingWebService();
    /**
     * Base server address. Posted file names are appended to it to form image, video, audio and
     * download URLs.
     */
    String main_url = cw.CommonWebApi;
    /**
     * Profile pictures are fetched from this folder under the base address.
     */
    String root_profile_url = cw.CommonWebApi + "" + "uploaded_files/";
    /**
     * Overwritten from Preferences at the start of each writeCommentMethod and updateLikeMethod
     * call.
     */
    private String userid = "";
    Preferences pref;

    /**
     * The list passed in is cast to ArrayList, so the caller must pass an ArrayList or the cast
     * throws ClassCastException. The adapter keeps the caller's list, so any change to that list
     * shows up here.
     */
    public AdapterTimelinePost(Context context, List<TimelinePostPojo.Record> recordList, TimelineAdapterListner timelineAdapterListner) {
        ad_unit_id = new String[]{"YOUR_AD_UNIT_ID_1", "YOUR_AD_UNIT_ID_2", "YOUR_AD_UNIT_ID_3", "YOUR_AD_UNIT_ID_4", "YOUR_AD_UNIT_ID_5", "YOUR_AD_UNIT_ID_6"};
        this.context = context;
        this.recordList = (ArrayList<TimelinePostPojo.Record>) recordList;
        // Aliasing the two lists means that, before any filtering, a removal from recordListFilter
        // also changes recordList.
        this.recordListFilter = this.recordList;
        this.timelineAdapterListner = timelineAdapterListner;
        pref = new Preferences();
        // The mobile ads SDK is initialised with the application id from resources each time an
        // adapter is built, before any banner is requested in onBindViewHolder.
        MobileAds.initialize(context, context.getString(R.string.AdMob_ApplicaionId));
        AdView_flag = pref.getAddmobStatus(context);
        // The user details map must hold "u_id". login_userid is compared with equals in
        // onBindViewHolder, so a null here would throw there.
        HashMap<String, String> userDetails = pref.getUserDetails(context);
        login_userid = userDetails.get("u_id");
        request_accepted = userDetails.get("request_accepted");
    }

    /**
     * The same row layout is inflated for every viewType value.
     */
    @NonNull
    @Override
    public HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_timeline_layout, parent, false);
        return new HolderView(itemView);
    }

    /**
     * Fills one row from recordListFilter.get(position) and attaches all of its listeners. The
     * listeners capture this position and this record, so they act on whatever sits at that index
     * when they are clicked. This is why removeYourPost asks for later rows to be rebound.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final HolderView holder, final int position) {
        MediaController mediaController = new MediaController(context);
        // One-element arrays let the anonymous listeners below change these flags. They are
        // created on each bind, so a recycled holder starts with fresh flags.
        final boolean[] video_playing = {false};
        final boolean[] audio_play = {false};
        final boolean[] audio_pause = {false};
        final boolean[] audio_ready = {false};
        // The record comes from the filtered list, so the position is an index into what is on
        // screen, not into recordList.
        final TimelinePostPojo.Record getRecordList = recordListFilter.get(position);
        getRecordList.getFullname();
        final String file_type = getRecordList.getFileType();
        // The file type must be a numeric string, or parseInt throws NumberFormatException and the
        // bind fails.
        int postedFile_type = Integer.parseInt(file_type);
        String loginUserLike = getRecordList.getLoginuserLikeStatus();
        // A new player is created per bind and used only by this row's audio button. The one of
        // the holder's last bind is released here, as no button reaches it any more.
        if (holder.player != null) {
            holder.player.release();
        }
        // The holder owns the player from here until the next bind or onViewRecycled releases it.
        final MediaPlayer player = new MediaPlayer();
        holder.player = player;


        String videoUrl = getRecordList.getPostedFileName();




        // Banners go on every fifth position starting at 0, that is rows 0, 5, 10 and so on, and
        // only while the ads flag is "1".
        if (position % 5 == 0 && AdView_flag.equals("1")) {
            // After the sixth unit (index 5) has been used, the index is 6 and resets to 0. Rows
            // 0, 5, 10, 15, 20 and 25 bound in order get units 1 to 6, and row 30 gets unit 1
            // again.
            if (unitid_possition == 6) {
                unitid_possition = 0;
            }
            AdView adView = new AdView(context);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(ad_unit_id[unitid_possition]);
            // A recycled holder still holds the banner of its last bind.
            ((RelativeLayout) holder.adContainer).removeAllViews();
            ((RelativeLayout) holder.adContainer).addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            holder.adContainer.setVisibility(View.VISIBLE);
            Log.e("banner_id=>", ad_unit_id[unitid_possition]);
            // The index advances after use, so scrolling back over row 0 binds it with the next
            // unit rather than its first one.
            unitid_possition++;
        } else {
            holder.adContainer.setVisibility(View.GONE);
        }


        // This is recomputed on every bind, so a recycled holder does not keep a comment card
        // opened on another row.
        if (select_pos == position && ClickedOrNot == true) {
            holder.cd_write_comment.setVisibility(View.VISIBLE);
        } else {
            holder.cd_write_comment.setVisibility(View.GONE);
        }

        //For show User profile image
        String img_timeline_prof = getRecordList.getUserId();
        // Profile pictures are found by naming convention. For user id 42 the URL is
        // root_profile_url followed by "IMG_42_PROFILE.jpg".
        String user_profile_name = "IMG_" + img_timeline_prof + "_PROFILE.jpg";
        String render_prof_img = root_profile_url + user_profile_name;

        // The user_prof drawable is shown while loading and stays in place if the picture cannot
        // be fetched. The picture is resized to 40 by 40 pixels.
        Picasso.with(context).load(render_prof_img)
                .resize(40, 40)
                .placeholder(R.drawable.user_prof)
                .error(R.drawable.user_prof)
                .into(holder.img_timeline_prof, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.img_timeline_prof.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {

                    }
                });

        // On click zoom Image
        holder.img_timeline_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows the drawable this row's image view already holds, with the
                // poster's nailedit id as its title.
                String post_by_user = getRecordList.getNaileditId();
                zoomImage(holder.img_timeline_post, post_by_user);
            }
        });


        // An empty shared id marks an original post. Any other value means the record is a share,
        // and the heading reads "A shared a post of B". The id must not be null, because isEmpty
        // is called on it.
        String shared_post_id = getRecordList.getSharedTempId();
        if (shared_post_id.isEmpty()) {
            holder.tv_timeline_username.setText(getRecordList.getNaileditId());
        } else {
            String share_postby = getRecordList.getShareNaileditId();

            holder.tv_timeline_username.setText("" + getRecordList.getNaileditId() + " shared a post of " + share_postby + "");

            // The share button area is hidden when someone shared their own post, and only on this
            // shared-post branch.
            if (getRecordList.getNaileditId().equals(share_postby)) {
                holder.ll_post_user_follow.setVisibility(View.INVISIBLE);
            } else {
                holder.ll_post_user_follow.setVisibility(View.VISIBLE);
            }
        }


        //For get date and time....
        String input_date_time = getRecordList.getPostDatetime();
        // The datetime must have a space between date and time, a date of three hyphen-separated
        // parts and a time with at least one colon, or the indexing below throws
        // ArrayIndexOutOfBoundsException.
        String[] split_date_time = input_date_time.split(" ");
        String date = split_date_time[0];
        String time = split_date_time[1];
        String[] split_date = date.split("-");


        // The three date parts are printed in reverse order and the seconds are dropped. Input
        // "a-b-c h:m:s" is shown as "c-b-a at h:m".
        String y_rev = split_date[2];
        String m_rev = split_date[1];
        String d_rev = split_date[0];


        String[] split_time = time.split(":");
        String hr = split_time[0];
        String mnt = split_time[1];

        holder.tv_timeline_datetime.setText(y_rev + "-" + m_rev + "-" + d_rev + "" + " " + "at" + " " + hr + ":" + mnt);


        holder.tv_timeline_tagname.setText("To :- " + getRecordList.getTagName());


        Log.e("Video Url=>", "" + main_url + videoUrl);

        Log.e("login_user_like=>", loginUserLike);


        // File types "1" and "2" are images, "3" and "4" videos, "5" and "6" audio, and "0" is a
        // text-only post. Any other value hides every media view, as "0" does.
        if (file_type.equals("1") || file_type.equals("2")) {
            holder.img_video_play_pause.setVisibility(View.GONE);
            holder.img_video_zoom.setVisibility(View.GONE);
            holder.video_timeline_post.setVisibility(View.GONE);
            holder.ll_head_audio_file.setVisibility(View.GONE);

            // Images are always loaded from the server by base address plus posted file name. On
            // error the image view is hidden rather than left blank.
            Picasso.with(context)
                    .load(cw.CommonWebApi + videoUrl)
                    .into(holder.img_timeline_post, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.img_timeline_post.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            holder.img_timeline_post.setVisibility(View.GONE);
                        }
                    });


        } else if (file_type.equals("3") || file_type.equals("4")) {
            String get_app_name = context.getString(R.string.app_name);
            get_app_name = get_app_name.replace(" ", "");
            // This local folder path matches the one DownloadFileFromURL writes videos into:
            // external storage, then the app name without spaces, then that name followed by "
            // Video".
            String main_path = Environment.getExternalStorageDirectory().toString() + "/" + get_app_name + "/" + get_app_name + " Video";
            String store_file_path = recordListFilter.get(position).getPostedFileName();
            // The posted file name must contain a "/", and only the segment after the first slash
            // is used. "folder/clip.mp4" gives "clip.mp4". A name without a slash throws
            // ArrayIndexOutOfBoundsException.
            String[] post_filePath_array = store_file_path.split("/");
            String post_file_name = post_filePath_array[1];
            String mobile_path = main_path + "/" + post_file_name;
            Log.e("MOBILE_PATH=>", mobile_path);


            File videoFile = new File(mobile_path);
            // A copy saved earlier by "Download post" is played from disk. Otherwise the video
            // streams from the server.
            if (videoFile.exists()) {// check if video file exist in mobile
                Uri videoUri = Uri.parse(videoFile.getAbsolutePath());
                holder.video_timeline_post.setVideoURI(videoUri);


            } else { // if is not exist in mobile then load from server
                Uri videoUri = Uri.parse(main_url + videoUrl);
                holder.video_timeline_post.setVideoURI(videoUri);

            }

            holder.ll_head_audio_file.setVisibility(View.GONE);
            holder.img_timeline_post.setVisibility(View.GONE);
            holder.video_timeline_post.setVisibility(View.VISIBLE);
            holder.img_video_zoom.setVisibility(View.VISIBLE);
            holder.img_video_play_pause.setVisibility(View.VISIBLE);
            // Seeking to the one-second mark gives the view a frame to show as a preview before
            // playback starts.
            holder.video_timeline_post.seekTo(1000);
            holder.video_timeline_post.requestFocus();

        } else if (file_type.equals("5") || file_type.equals("6")) {
            String get_app_name = context.getString(R.string.app_name);
            get_app_name = get_app_name.replace(" ", "");
            // Audio uses the same convention with a " Audio" folder, so a downloaded clip is found
            // here on the next bind.
            String audio_main_path = Environment.getExternalStorageDirectory().toString() + "/" + get_app_name + "/" + get_app_name + " Audio";
            String post_file_name = recordListFilter.get(position).getPostedFileName();
            String[] split_audio_filePath = post_file_name.split("/");
            String audio_file_name = split_audio_filePath[1];
            String mobile_audio_path = audio_main_path + "/" + audio_file_name;
            Log.e("mobile_audio_path=>", mobile_audio_path);
            File audioFile = new File(mobile_audio_path);

            holder.img_video_play_pause.setVisibility(View.GONE);
            holder.img_video_zoom.setVisibility(View.GONE);
            holder.img_timeline_post.setVisibility(View.GONE);
            holder.video_timeline_post.setVisibility(View.GONE);
            holder.ll_head_audio_file.setVisibility(View.VISIBLE);


            try {
                // A local file is prepared at once. A server URL is prepared off the UI thread,
                // and the play button starts the player only once it is ready. An IOException is
                // only logged.
                if (audioFile.exists()) {
                    Log.e("exist_audio=>", "available");
                    player.setDataSource(audioFile.getAbsolutePath());
                    player.prepare();
                    audio_ready[0] = true;
                } else {
                    player.setDataSource(main_url + videoUrl);
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            audio_ready[0] = true;
                        }
                    });
                    player.prepareAsync();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }



        } else if (file_type.equals("0")) {
            // A text-only post hides all media views, so a recycled holder shows none of the media
            // of its last post.
            holder.img_video_play_pause.setVisibility(View.GONE);
            holder.img_video_zoom.setVisibility(View.GONE);
            holder.img_timeline_post.setVisibility(View.GONE);
            holder.video_timeline_post.setVisibility(View.GONE);
            holder.ll_head_audio_file.setVisibility(View.GONE);

        } else {
            holder.img_video_play_pause.setVisibility(View.GONE);
            holder.img_video_zoom.setVisibility(View.GONE);
            holder.img_timeline_post.setVisibility(View.GONE);
            holder.video_timeline_post.setVisibility(View.GONE);
            holder.ll_head_audio_file.setVisibility(View.GONE);
        }


        // Tapping the username opens the poster's profile unless the record's isAdmin value is 1.
        // The record is read again by the bound position at click time.
        holder.tv_timeline_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int isAdmin = recordListFilter.get(position).getIsAdmin();
                if (isAdmin != 1) {
                    clickPushAnimation(view);
                    Intent intent = new Intent(context, OtherUserProfile.class);
                    intent.putExtra("other_user_id", recordListFilter.get(position).getUserId());
                    intent.putExtra("nailedit_id", recordListFilter.get(position).getNaileditId());
                    context.startActivity(intent);
                }
            }
        });

        // when user touches the video, toggle the play/pause icon
        holder.video_timeline_post.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The flag tracks touches only, not the real playback state, so the icon can fall
                // out of step with the video.
                if (video_playing[0] == true) {
                    holder.img_video_play_pause.setVisibility(View.VISIBLE);
                    video_playing[0] = false;

                } else {
                    holder.img_video_play_pause.setVisibility(View.GONE);
                    video_playing[0] = true;
                }


                // Returning false leaves the touch unconsumed, so the VideoView still handles it.
                return false;
            }
        });

        //when tap on play/pause icon then video plays or pauses
        holder.img_video_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon shows the action of the next tap: a pause icon while playing, a play
                // icon while paused.
                if (holder.video_timeline_post.isPlaying()) {
                    holder.video_timeline_post.pause();
                    holder.img_video_play_pause.setImageResource(R.drawable.play_circle);
                } else {
                    holder.video_timeline_post.start();
                    holder.img_video_play_pause.setImageResource(R.drawable.pause_circle);


                }
            }
        });
        // when video play completes then show the play icon...

        holder.video_timeline_post.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // When the video ends, the icon returns to play. The next tap calls start again,
                // which restarts playback.
                holder.img_video_play_pause.setImageResource(R.drawable.play_circle);
            }
        });


        holder.tv_timeline_data.setText(getRecordList.getPostComment());


        Log.e("Log_like=>", getRecordList.getLoginuserLikeStatus());

        // A like count of 0 or 1 takes the singular. With the user's own like and a count of 3,
        // the label reads "You and 3 Others".
        String like_others;
        if (getRecordList.getLikeCount() <= 1) {
            like_others = " " + "Other";
        } else {
            like_others = " " + "Others";
        }
        // The view tag, "liked" or "unlike", records the current state so the like click handler
        // can toggle without reading the record again.
        if (getRecordList.getLoginuserLikeStatus().equals("1")) {
            holder.tv_like_count.setText("You and " + getRecordList.getLikeCount() + "" + like_others);
            holder.img_post_like.setImageResource(R.drawable.thumb_up);
            holder.img_post_like.setTag("liked");
            holder.tv_show_like_unlike.setText("Liked");
        } else {
            holder.tv_like_count.setText("" + getRecordList.getLikeCount() + "" + like_others);
            holder.img_post_like.setImageResource(R.drawable.thumb_up_outline);
            holder.img_post_like.setTag("unlike");
            holder.tv_show_like_unlike.setText("Like");
        }


        // The share state is held the same way, with the tags "shared" and "share".
        if (getRecordList.getSharedCount().equals("1")) {
            holder.img_post_user_follow.setImageResource(R.drawable.share_red);
            holder.img_post_user_follow.setTag("shared");
            holder.tv_show_follow_unfollow.setText("Shared");

        } else {
            holder.img_post_user_follow.setImageResource(R.drawable.share_outline);
            holder.img_post_user_follow.setTag("share");
            holder.tv_show_follow_unfollow.setText("Share");


        }


        // Any count of 1 or more shows the number followed by "Comments". A count of 0 or less
        // shows "No comments".
        if (getRecordList.getCommentCount() >= 1) {
            holder.tv_comment_count.setText("" + getRecordList.getCommentCount() + " " + "Comments");
        } else {
            holder.tv_comment_count.setText("No comments");
        }


        String u_id = getRecordList.getUserId();

        // The menu button shows when the viewer owns the post or the post carries a file (type 1
        // or higher), the two cases in which the menu offers "Remove post" or "Download post".
        if (login_userid.equals(u_id) || postedFile_type >= 1) {
            holder.tv_remove_post.setVisibility(View.VISIBLE);
        } else {
            holder.tv_remove_post.setVisibility(View.INVISIBLE);

        }


        holder.tv_remove_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPushAnimation(view);
                final String tmp_id = getRecordList.getTmpId();
                // The file type is parsed again at click time, so a non-numeric value throws here
                // as it would during binding.
                int fileType = Integer.parseInt(getRecordList.getFileType());

                PopupMenu popup = new PopupMenu(context, holder.tv_remove_post);

                if (fileType >= 1) {
                    popup.getMenu().add("Download post");
                }
                if (getRecordList.getUserId().equals(login_userid)) {
                    popup.getMenu().add("Remove post");
                }
                // The items from uploaded_post_menu are added after the conditional entries. Their
                // titles match neither case below, so tapping one falls to default and returns
                // false.
                popup.getMenuInflater().inflate(R.menu.uploaded_post_menu, popup.getMenu());


                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {

                        // Actions are chosen by item title, so these strings must match the titles
                        // added above exactly.
                        String str_menu = menuItem.getTitle().toString();
                        // No action runs without a network connection, and a toast explains why.
                        if (cw.isNetworkAvailable(context)) {
                            switch (str_menu) {
                                case "Download post":
                                    // The URL is the base address plus the posted file name. The
                                    // saved name is the segment after the first "/", as in
                                    // onBindViewHolder, so the saved copy is found on a later
                                    // bind.
                                    String file_path = main_url + getRecordList.getPostedFileName();
                                    String[] split_file_name = getRecordList.getPostedFileName().split("/");
                                    String file_name = split_file_name[1];

                                    String file_type = getRecordList.getFileType();
                                    holder.rl_main_progressbar.setVisibility(View.VISIBLE);

                                    // The argument order (URL, file name, file type) matches the
                                    // f_url[0], f_url[1] and f_url[2] reads in doInBackground.
                                    new DownloadFileFromURL(holder.rl_main_progressbar, holder.circularProgressbar, holder.tv_progress_count).execute(file_path, file_name, file_type);

                                    return true;

                                case "Remove post":
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setTitle(R.string.atp_remove_post_title);
                                    builder.setMessage(context.getString(R.string.atp_remove_post_msg));
                                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            // The position passed on is the bind-time position,
                                            // which removeYourPost uses to remove the row once the
                                            // server confirms.
                                            removeYourPost(timelineAdapterListner, tmp_id, position);
                                        }
                                    });

                                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.setCancelable(true);
                                    dialog.show();
                                    return true;
                                default:
                                    return false;
                            }
                        } else {
                            cw.showInternetToast(context);
                            return false;
                        }
                    }
                });
                popup.show();
            }
        });


        holder.img_video_zoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPushAnimation(view);
                // The zoom screen gets the full video URL and always streams from the server, even
                // when a local copy exists.
                String videoUrl = main_url + getRecordList.getPostedFileName();
                String post_user_id = getRecordList.getNaileditId();
                Log.e("video_url=>", videoUrl);

                Intent intent = new Intent(context, ZoomVideoActivity.class);
                intent.putExtra("VideoUrl", videoUrl);
                intent.putExtra("nailedit_id", post_user_id);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        });


        // One tap pauses a playing clip. Otherwise the clip starts only once audio_ready is set.
        // Before the asynchronous prepare of a server file finishes, taps do nothing.
        holder.img_play_pause_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String audio_file_path = cw.CommonWebApi + getRecordList.getPostedFileName();

                if (player.isPlaying()) {
                    holder.img_play_pause_audio.setImageResource(R.drawable.play_circle);
                    player.pause();


                } else if (audio_ready[0]) {
                    player.start();
                    // The completion listener resets the icon to play when the clip ends. It is
                    // set again on every start.
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            holder.img_play_pause_audio.setImageResource(R.drawable.play_circle);
                        }
                    });
                    Log.e("audio_file_path=>", audio_file_path);
                    holder.img_play_pause_audio.setImageResource(R.drawable.pause_circle);
                }
            }
        });


        // The like toggle updates the row and the record first and then tells the server. The
        // count shown is not changed: with a count of 2, liking shows "You and 2 Others" and
        // unliking shows "2 Others". The row is not reverted when the server reports a failure;
        // only a toast appears.
        holder.ll_post_like_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPushAnimation(view);
                if (cw.isNetworkAvailable(context)) {
                    String like_others;
                    if (getRecordList.getLikeCount() <= 1) {
                        like_others = " Other";
                    } else {
                        like_others = " Others";
                    }

                    String status;
                    String tmp_id;
                    tmp_id = getRecordList.getTmpId();

                    // The tag is read instead of the record, so several quick taps alternate
                    // between status "1" and "0" and send one request each.
                    if (holder.img_post_like.getTag().equals("unlike")) {
                        holder.tv_like_count.setText("You and " + getRecordList.getLikeCount() + "" + like_others);
                        holder.img_post_like.setImageResource(R.drawable.thumb_up);
                        holder.img_post_like.setTag("liked");
                        holder.tv_show_like_unlike.setText("Liked");
                        status = "1";
                        // Writing the status into the record keeps it on the next bind of this
                        // row.
                        recordListFilter.get(position).setLoginuserLikeStatus("1");
                    } else {
                        holder.tv_like_count.setText("" + getRecordList.getLikeCount() + "" + like_others);
                        holder.img_post_like.setImageResource(R.drawable.thumb_up_outline);
                        holder.img_post_like.setTag("unlike");
                        holder.tv_show_like_unlike.setText("Like");
                        status = "0";
                        recordListFilter.get(position).setLoginuserLikeStatus("0");
                    }
                    updateLikeMethod(tmp_id, status, holder.img_post_like);
                } else {
                    cw.showInternetToast(context);
                }
            }
        });


        holder.ll_post_user_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPushAnimation(view);
                if (cw.isNetworkAvailable(context)) {
                    // When the record is already shared, " again" is appended to the confirmation
                    // message.
                    String flag = "";
                    if (getRecordList.getSharedCount().equals("1")) {
                        flag = "again";
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.atp_share_post);
                    builder.setMessage(context.getString(R.string.atp_sure_to_share) + " " + flag);
                    builder.setPositiveButton(R.string.atp_share, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            String follow_others;

                            // More than one follower takes the plural " Others". This label is
                            // written only when a shared post is switched back to "share".
                            if (getRecordList.getFollowersCount() > 1) {
                                follow_others = " Others";
                            } else {
                                follow_others = " Other";
                            }

                            String tmp_Id = getRecordList.getTmpId();
                            getRecordList.getUserId();
                            // The row and the record are toggled before methodShareStatus runs. On
                            // success that method opens MainActivity.
                            if (holder.img_post_user_follow.getTag().equals("share")) {
                                holder.img_post_user_follow.setImageResource(R.drawable.share_red);
                                holder.img_post_user_follow.setTag("shared");
                                holder.tv_show_follow_unfollow.setText("Shared");
                                recordListFilter.get(position).setSharedCount("1");

                            } else {
                                holder.tv_followers_count.setText("" + getRecordList.getFollowersCount() + "" + follow_others);
                                holder.img_post_user_follow.setImageResource(R.drawable.share_outline);
                                holder.img_post_user_follow.setTag("share");
                                holder.tv_show_follow_unfollow.setText("Share");
                                recordListFilter.get(position).setSharedCount("0");

                            }
                            methodShareStatus(tmp_Id);
                        }
                    });
                    builder.setNegativeButton(R.string.ma_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setIcon(R.drawable.share_red);
                    AlertDialog dialog = builder.create();
                    dialog.setCancelable(true);
                    dialog.show();

                } else {
                    cw.showInternetToast(context);
                }
            }
        });


        //for comment on button click
        holder.ll_post_comment_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cw.isNetworkAvailable(context)) {
                    String tmp_p_id = getRecordList.getTmpId();

                    // Both comment areas open the comment list for the post's tmp id. The count
                    // area at ll_comment_count does the same.
                    Intent i = new Intent(context, PostCommentByUsers.class);
                    i.putExtra("tmp_id", tmp_p_id);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);

                } else {
                    cw.showInternetToast(context);
                }
            }
        });


        //followers List.....
        holder.ll_followers_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cw.isNetworkAvailable(context)) {
                    // The followers list opens when the poster has followers or the record's
                    // self-following status is "1". Otherwise a toast says there are none.
                    if (getRecordList.getFollowersCount() > 0 || getRecordList.getSelfFollowingStatus().equals("1")) {
                        String u_id = getRecordList.getUserId();
                        Intent intent = new Intent(context, FollowingFollowers.class);
                        intent.putExtra("other_user_id", u_id);
                        intent.putExtra("ffollower", "1");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, "No followers", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    cw.showInternetToast(context);
                }


            }
        });


        holder.ll_like_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cw.isNetworkAvailable(context)) {
                    // The liked-by list opens when the count is above 0 or the viewer has liked
                    // the post, since the viewer's own like is shown separately from the count.
                    if (getRecordList.getLikeCount() > 0 || getRecordList.getLoginuserLikeStatus().equals("1")) {
                        final String tmpId = getRecordList.getTmpId();
                        Intent intent = new Intent(context, PostLikedUsers.class);
                        intent.putExtra("tmp_id", tmpId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);

                    } else {
                        Toast.makeText(context, "No liked by user", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    cw.showInternetToast(context);
                }
            }


        });

        holder.ll_comment_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (cw.isNetworkAvailable(context)) {
                    String tmp_id = getRecordList.getTmpId();

                    Intent i = new Intent(context, PostCommentByUsers.class);
                    i.putExtra("tmp_id", tmp_id);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);

                } else {
                    cw.showInternetToast(context);
                }


            }
        });


        //submit the comment on server from here .....

        holder.img_send_write_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cw.isNetworkAvailable(context)) {
                    // The count is read from the record at click time, and writeCommentMethod adds
                    // one to it. The send button is only visible while the field has text.
                    int commentCount = recordListFilter.get(position).getCommentCount();
                    String write_comment = holder.et_write_comment.getText().toString();
                    String tmp_id = recordListFilter.get(position).getTmpId();
                    writeCommentMethod(write_comment, tmp_id, holder.et_write_comment, position, commentCount, holder.tv_comment_count);

                } else {
                    cw.showInternetToast(context);
                }

            }
        });

    }

    /**
     * Shows a pending-request dialog that only its OK button can close, because it is not
     * cancelable.
     */
    private void showRequestMethod() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.ma_request_pending_title));
        builder.setMessage(context.getString(R.string.ma_request_pending_msg));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });


        AlertDialog dialog = builder.create();

        dialog.setCancelable(false);
        dialog.show();


    }

    // for comment Api calling here.....
    private void writeCommentMethod(final String write_comment, final String tmp_id, final EditText et_write_comment, final int pos, final int cmnt_count, final TextView tv_comment_count) {
        HashMap<String, String> userDetails = pref.getUserDetails(context);
        userid = userDetails.get("u_id");

        cw.showPrgressDialoge(context);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<RegistrationPojo> call = apiService.createNewComment(tmp_id, userid, write_comment);
        call.enqueue(new retrofit2.Callback<RegistrationPojo>() {
            @Override
            public void onResponse(Call<RegistrationPojo> call, Response<RegistrationPojo> response) {
                cw.progressDialogeDissmiss();
                RegistrationPojo obj = response.body();
                // A missing body, for example on a non-2xx status, is routed to onFailure with the
                // HTTP code, so the user sees the same error toast as for a network failure.
                if (obj == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String obtain_msg = obj.getMsg();


                if (obtain_msg.equals("1")) {
                    // From a count of 0 the label becomes "1 comment"; from 4 it becomes "5
                    // Comments".
                    final int add_one = cmnt_count + 1;
                    recordListFilter.get(pos).setCommentCount(add_one);
                    if (add_one > 1) {
                        tv_comment_count.setText(add_one + " " + "Comments");
                    } else {
                        tv_comment_count.setText(add_one + " " + "comment");
                    }

                    // The field is cleared only on success, so a failed comment stays in place and
                    // can be sent again.
                    et_write_comment.setText("");

                    Toast.makeText(context, "Commented", Toast.LENGTH_LONG).show();
                    Intent i = new Intent(context, PostCommentByUsers.class);
                    i.putExtra("tmp_id", tmp_id);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);

                } else if (obtain_msg.equals("2")) {
                    Toast.makeText(context, "Comment not updated", Toast.LENGTH_LONG).show();

                }
                Log.e("data==?", obj.getMsg());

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
     * The count follows the filtered list, matching the positions used in onBindViewHolder.
     */
    @Override
    public int getItemCount() {
        return recordListFilter.size();
    }


    /**
     * A new Filter is returned on each call. performFiltering reads recordList, so it searches the
     * full list and not the previous result.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constr) {
                String charString = constr.toString();
                // An empty query restores the full list. Otherwise a row matches on its datetime
                // without regard to case, or on its full name with case taken into account. The
                // result is only built here, on a worker thread; publishResults swaps it in.
                ArrayList<TimelinePostPojo.Record> filtered;
                if (charString.isEmpty()) {
                    filtered = recordList;
                } else {
                    ArrayList<TimelinePostPojo.Record> filteredList = new ArrayList<>();
                    for (TimelinePostPojo.Record row : recordList) {
                        if (row.getPostDatetime().toLowerCase().contains(charString.toLowerCase()) || row.getFullname().contains(constr)) {
                            filteredList.add(row);
                        }
                    }
                    filtered = filteredList;
                }
                FilterResults result = new FilterResults();
                result.values = filtered;
                return result;
            }

            @Override
            protected void publishResults(CharSequence constr, FilterResults results) {
                // The filtered result replaces the visible list and every row is rebound. The
                // datasets differ in size, so a full refresh is used.
                recordListFilter = (ArrayList<TimelinePostPojo.Record>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Click feedback: the view fades in from 30% to full opacity over 2000 ms.
     */
    private void clickPushAnimation(View view) {
        Animation anim = new AlphaAnimation(0.3f, 1.0f);
        anim.setDuration(2000);
        view.startAnimation(anim);

    }


    /**
     * Only shows a toast and makes no server call.
     */
    private void clickLikeApi(String tmp_id, String status) {
        Toast.makeText(context, "Like or Unlike", Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks the server to delete the post. On reply "1" the row is removed from both lists and the
     * change is announced. On reply "0" a toast is shown. Any other reply changes nothing on
     * screen.
     */
    private void removeYourPost(TimelineAdapterListner timelineAdapterListner, final String tmp_id, final int pos) {
        HashMap<String, String> userDetails = pref.getUserDetails(context);
        String loginUser_id = userDetails.get("u_id");
        cw.showPrgressDialoge(context);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<RegistrationPojo> call = apiService.removeTimelinePost(tmp_id, loginUser_id);
        call.enqueue(new retrofit2.Callback<RegistrationPojo>() {
            @Override
            public void onResponse(Call<RegistrationPojo> call, Response<RegistrationPojo> response) {
                cw.progressDialogeDissmiss();
                RegistrationPojo obj = response.body();
                if (obj == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String obtain_msg = obj.getMsg();
                Log.e("msg=>", obtain_msg);
                if (obtain_msg.equals("1")) {
                    // The record removed from the filtered list at pos is also removed from
                    // recordList by identity. With no filter active both names are one list, so
                    // the second removal finds nothing left to remove.
                    recordList.remove(recordListFilter.remove(pos));
                    notifyItemRemoved(pos);
                    // Later rows' listeners captured their old positions, so they are marked
                    // changed and rebound with positions shifted down by one.
                    notifyItemRangeChanged(pos, recordListFilter.size());
                } else if (obtain_msg.equals("0")) {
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
     * Sends the like status that the row already shows. Reply "1" needs nothing more. Replies "2"
     * and "3" only show a toast and leave the row as toggled.
     */
    private void updateLikeMethod(String tmp_id, String status, final ImageView img_post_like) {
        HashMap<String, String> userDetails = pref.getUserDetails(context);
        userid = userDetails.get("u_id");
        cw.showPrgressDialoge(context);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<UpdateLikePojo> call = apiService.updateLikeStatus(userid, tmp_id, status);
        call.enqueue(new retrofit2.Callback<UpdateLikePojo>() {
            @Override
            public void onResponse(Call<UpdateLikePojo> call, Response<UpdateLikePojo> response) {
                cw.progressDialogeDissmiss();
                UpdateLikePojo obj = response.body();
                if (obj == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String obtain_msg = obj.getMsg();
                Log.e("msg=>", obtain_msg);

                if (obtain_msg.equals("1")) {

                } else if (obtain_msg.equals("2")) {
                    Toast.makeText(context, "Unable to update like", Toast.LENGTH_SHORT).show();
                } else if (obtain_msg.equals("3")) {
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


    /**
     * Records a share of tmp_id by the logged-in user. On reply "1" it opens MainActivity with an
     * empty nav_id. Replies "2" and "3" show different toasts.
     */
    private void methodShareStatus(String tmp_id) {

        HashMap<String, String> userDetails = pref.getUserDetails(context);
        String loginUser_id = userDetails.get("u_id");
        cw.showPrgressDialoge(context);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<RegistrationPojo> call = apiService.sharePost(loginUser_id, tmp_id);
        call.enqueue(new retrofit2.Callback<RegistrationPojo>() {
            @Override
            public void onResponse(Call<RegistrationPojo> call, Response<RegistrationPojo> response) {
                cw.progressDialogeDissmiss();
                RegistrationPojo obj = response.body();
                if (obj == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String obtain_msg = obj.getMsg();
                Log.e("msg=>", obtain_msg);
                if (obtain_msg.equals("1")) {
                    // No FLAG_ACTIVITY_NEW_TASK is set here, unlike the other activity starts in
                    // this adapter.
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("nav_id", "");
                    context.startActivity(intent);
                } else if (obtain_msg.equals("2")) {
                    Toast.makeText(context, "Unable to update share", Toast.LENGTH_SHORT).show();
                } else if (obtain_msg.equals("3")) {
                    Toast.makeText(context, "Unable to share post", Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<RegistrationPojo> call, Throwable t) {
                cw.progressDialogeDissmiss();
                Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();

            }


        });

    }


    /**
     * Opens a full-screen translucent dialog showing the drawable the row's image view holds at
     * the time, the loaded picture or its placeholder, without fetching it again.
     */
    private void zoomImage(ImageView img_timeline_post, String nailedit_id) {
        final Dialog main_dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        main_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        main_dialog.setContentView(R.layout.zoom_image);
        // Touches outside do nothing, so the cross button closes the dialog.
        main_dialog.setCanceledOnTouchOutside(false);//Do not allow touching outside of dialog

        ImageView img_change_id = (ImageView) main_dialog.findViewById(R.id.img_change_id);
        // The change button is hidden, and its click listener below does nothing.
        img_change_id.setVisibility(View.INVISIBLE);
        TextView txt_pname_id = (TextView) main_dialog.findViewById(R.id.txt_pname_id);
        txt_pname_id.setText(nailedit_id);

        ImageView cross = (ImageView) main_dialog.findViewById(R.id.img_dismiss_id);
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main_dialog.dismiss();
            }
        });

        final ImageView profile = (ImageView) main_dialog.findViewById(R.id.ppimage_id);
        profile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A new PhotoViewAttacher is made on each tap of the picture, which turns on pinch
                // and double-tap zoom for it.
                PhotoViewAttacher pAttacher = new PhotoViewAttacher(profile);
                pAttacher.update();
            }
        });

        ProgressBar pb_z_image = (ProgressBar) main_dialog.findViewById(R.id.pb_zoom_image);
        profile.setImageDrawable(img_timeline_post.getDrawable()); //view is ImageView
        img_change_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // The window is sized to fill the screen after the content view is set, before show.
        main_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        main_dialog.show();
    }

    /**
     * A recycled holder releases its player here, and onBindViewHolder releases the player of a
     * holder that is bound again without being recycled. Between them every created player is
     * released.
     */
    @Override
    public void onViewRecycled(@NonNull HolderView holder) {
        super.onViewRecycled(holder);
        // A holder put aside for reuse lets its player go.
        if (holder.player != null) {
            holder.player.release();
            holder.player = null;
        }
    }

    /**
     * A null record at the position is reported as the loading type.
     */
    @Override
    public int getItemViewType(int position) {
        return recordListFilter.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    private void showLoadingView(LoadingViewHolder viewHolder, int position) {
    }

    /**
     * Holds the progressBar view of a loading row.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        private ProgressBar progressBar;

        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Told which record was tapped when the user taps a whole row, outside the inner controls.
     */
    public interface TimelineAdapterListner {
        void onPostSelected(TimelinePostPojo.Record record);
    }

    /**
     * Looks up every row view once at creation. Listeners that depend on the record are set in
     * onBindViewHolder; the two below depend only on the holder.
     */
    public class HolderView extends RecyclerView.ViewHolder {
        private TextView tv_timeline_username, tv_timeline_datetime, tv_like_count, tv_timeline_data, tv_followers_count, tv_show_follow_unfollow,
                tv_show_like_unlike, tv_comment_count, tv_remove_post, tv_timeline_tagname, tv_progress_count;
        private ImageView id_currentCross, img_timeline_post, img_post_like, img_video_zoom, img_send_write_comment, img_video_play_pause, img_post_user_follow, img_play_pause_audio;
        private CircleImageView img_timeline_prof;
        private LinearLayout ll_post_like_count, ll_post_comment_count, ll_like_count, ll_post_user_follow, ll_comment_count, ll_followers_count, ll_head_audio_file, ll_postliked_user_list;

        private CardView cd_write_comment;
        private EditText et_write_comment;
        private ProgressBar circularProgressbar;
        private AdView ad_view;
        private View adContainer;
        private RelativeLayout rl_main_progressbar;
        private TextView tv_share_count;
        private RecyclerView rv_post_liked_users;
        private VideoView video_timeline_post;
        /**
         * Player of the current bind. Owned by this holder and released on the next bind or on
         * recycling.
         */
        private MediaPlayer player;

        public HolderView(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.adMobView);
            circularProgressbar = (ProgressBar) itemView.findViewById(R.id.circularProgressbar);
            tv_progress_count = (TextView) itemView.findViewById(R.id.tv_progress_count);
            rl_main_progressbar = (RelativeLayout) itemView.findViewById(R.id.rl_main_progressbar);
            tv_timeline_tagname = (TextView) itemView.findViewById(R.id.tv_timeline_tagname);
            tv_timeline_username = (TextView) itemView.findViewById(R.id.tv_timeline_username);
            tv_timeline_datetime = (TextView) itemView.findViewById(R.id.tv_timeline_datetime);
            tv_like_count = (TextView) itemView.findViewById(R.id.tv_like_count);
            tv_timeline_data = (TextView) itemView.findViewById(R.id.tv_timeline_data);
            tv_followers_count = (TextView) itemView.findViewById(R.id.tv_followers_count);
            tv_show_follow_unfollow = (TextView) itemView.findViewById(R.id.tv_show_follow_unfollow);
            tv_show_like_unlike = (TextView) itemView.findViewById(R.id.tv_show_like_unlike);
            tv_comment_count = (TextView) itemView.findViewById(R.id.tv_comment_count);
            tv_remove_post = (TextView) itemView.findViewById(R.id.tv_remove_post);
            img_timeline_prof = (CircleImageView) itemView.findViewById(R.id.img_timeline_prof);
            video_timeline_post = (VideoView) itemView.findViewById(R.id.video_timeline_post);

            ll_post_like_count = (LinearLayout) itemView.findViewById(R.id.ll_post_like_count);
            ll_post_comment_count = (LinearLayout) itemView.findViewById(R.id.ll_post_comment_count);
            ll_like_count = (LinearLayout) itemView.findViewById(R.id.ll_like_count);
            ll_post_user_follow = (LinearLayout) itemView.findViewById(R.id.ll_post_user_follow);
            ll_comment_count = (LinearLayout) itemView.findViewById(R.id.ll_comment_count);
            ll_followers_count = (LinearLayout) itemView.findViewById(R.id.ll_followers_count);
            ll_head_audio_file = (LinearLayout) itemView.findViewById(R.id.ll_head_audio_file);

            img_timeline_post = (ImageView) itemView.findViewById(R.id.img_timeline_post);
            img_play_pause_audio = (ImageView) itemView.findViewById(R.id.img_play_pause_audio);

            img_video_zoom = (ImageView) itemView.findViewById(R.id.img_video_zoom);
            img_video_play_pause = (ImageView) itemView.findViewById(R.id.img_video_play_pause);
            img_post_like = (ImageView) itemView.findViewById(R.id.img_post_like);
            img_post_user_follow = (ImageView) itemView.findViewById(R.id.img_post_user_follow);

            cd_write_comment = (CardView) itemView.findViewById(R.id.cd_write_comment);
            et_write_comment = (EditText) itemView.findViewById(R.id.et_write_comment);
            ad_view = (AdView) itemView.findViewById(R.id.ad_view);
            img_send_write_comment = (ImageView) itemView.findViewById(R.id.img_send_write_comment);


            et_write_comment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int count, int i2) {
                    Log.e("count=>", "" + count + charSequence);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    Log.e("onText=>", "" + i2 + charSequence);
                    // The send button is shown only while the comment field holds text, so an
                    // empty comment cannot be sent.
                    if (charSequence.toString().isEmpty()) {
                        img_send_write_comment.setVisibility(View.GONE);
                    } else {
                        img_send_write_comment.setVisibility(View.VISIBLE);
                    }

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Log.e("AfterText=>", "" + editable);
                }
            });

            // This listener is set once per holder, not on each bind, and it finds its record by
            // the holder's current position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, and the record comes from recordListFilter.
                    timelineAdapterListner.onPostSelected(recordListFilter.get(getAdapterPosition()));
                    //send all details of posts
                }
            });
        }
    }

    /**
     * Downloads one post file. Its parameters are URL, file name and file type, and its progress
     * is a percent string. It shows the row's progress layout before starting and hides it with a
     * result toast when done.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private RelativeLayout rl_main_progressbar;
        private ProgressBar circularProgressbar;
        private TextView tv_progress_count;
        /**
         * Set on any exception in doInBackground and read in onPostExecute to pick the toast.
         */
        private boolean failed = false;
        /**
         * Kept as a field so the catch block can delete a partly written file.
         */
        private File target;

        public DownloadFileFromURL(RelativeLayout rl_main_progressbar, ProgressBar circularProgressbar, TextView tv_progress_count) {
            this.rl_main_progressbar = rl_main_progressbar;
            this.circularProgressbar = circularProgressbar;
            this.tv_progress_count = tv_progress_count;
        }

        /**
         * Before starting background thread
         * Show the progress layout
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rl_main_progressbar.setVisibility(View.VISIBLE);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                String get_app_name = context.getString(R.string.app_name);
                get_app_name = get_app_name.replace(" ", "");

                String main_dest_path = "";
                String file_name = f_url[1];
                String file_type = f_url[2];
                // The file type chooses the subfolder: " Images", " Video" or " Audio" after the
                // app name without spaces. Any other type leaves the name empty, so the file goes
                // into a folder path ending in "/" under the app folder.
                if (file_type.equals("1") || file_type.equals("2")) {
                    main_dest_path = get_app_name + " Images";
                } else if (file_type.equals("3") || file_type.equals("4")) {
                    main_dest_path = get_app_name + " Video";

                } else if (file_type.equals("5") || file_type.equals("6")) {

                    main_dest_path = get_app_name + " Audio";
                }
                Log.e("img_url_convert=>", f_url[0]);
                String dest_path = Environment.getExternalStorageDirectory().toString() + "/" + get_app_name + "/" + main_dest_path;
                Log.e("root_path=>", dest_path);
                File directory = new File(dest_path);
                // mkdirs creates both the app folder and the subfolder when either is missing.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                // This connection supplies only the content length. The data is read through
                // url.openStream, which opens a second connection.
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int lenghtOfFile = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream
                System.out.println(dest_path);


                target = new File(dest_path + "/" + file_name);
                OutputStream output = new FileOutputStream(target);

                // Data is copied in 1024-byte chunks, and progress is published after each chunk.
                // The percent is worked out in long arithmetic: 512 of 2048 bytes gives 25.
                byte data[] = new byte[1024];
                long total = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // views are updated on the UI thread in onProgressUpdate
                    publishProgress("" + (int) ((total * 100) / lenghtOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                    System.out.println(count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // Any failure in the download is caught here and remembered for onPostExecute.
                // A file left half written would be taken for the downloaded one when the row is bound.
                failed = true;
                // String.valueOf turns a null exception message into the text "null" for the log.
                Log.e("Error: ", String.valueOf(e.getMessage()));
                if (target != null) {
                    target.delete();
                }
            }

            // The result is unused. Success is judged by the failed flag alone.
            return null;
        }

        /**
         * After completing background task
         * Hide the progress layout
         **/
        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the download ends or fails, so the toast and layout
            // change are made from there.
            if (failed) {
                Toast.makeText(context, "Error to download", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.atp_downloaded, Toast.LENGTH_SHORT).show();
            }
            rl_main_progressbar.setVisibility(View.GONE);

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // The percent comes back as the string published in doInBackground and is shown on the
            // circular bar and as text, such as "25%".
            int percent = Integer.parseInt(progress[0]);
            circularProgressbar.setProgress(percent);
            tv_progress_count.setText(percent + "%");
        }

    }


    /**
     * Builds and shows a non-cancelable horizontal progress dialog from 0 to 100 with the
     * custom_progressbar drawable, and keeps it in pDialog.
     */
    private void showProgress() {
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Downloading file. Please wait...");
        pDialog.setIndeterminate(false);
        pDialog.setMax(100);
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCancelable(false);
        Drawable drawable = context.getResources().getDrawable(R.drawable.custom_progressbar);
        pDialog.setProgressDrawable(drawable);

        pDialog.show();

    }
}
