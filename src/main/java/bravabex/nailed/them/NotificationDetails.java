/*
 * Shows one post that a notification points to and lets the viewer act on it. onCreate reads the
 * post's tmp_id from the launching intent and the user's u_id from preferences, then checkInternet
 * calls NotifyDetails, which fetches the post with Retrofit. When the server answers "1",
 * showDetails fills the card from the first record, shows image, video or audio by file type, and
 * wires the like, comment, download, remove and zoom handlers. Those handlers call removeYourPost,
 * updateLikeMethod, zoomImage or DownloadFileFromURL, and the audio player made in showDetails is
 * kept in audioPlayer so onDestroy can release it.
 */
package bravabex.nailed.them;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;

import network.CallingWebService;

import pojoClasses.NotifyDetailsPojo;
import pojoClasses.RegistrationPojo;
import pojoClasses.UpdateLikePojo;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Screen for a single post. The view fields are bound once in onCreate; the handlers set in
 * showDetails read them and the record list that showDetails captures.
 */
public class NotificationDetails extends AppCompatActivity {
    private TextView tv_timeline_username, tv_timeline_datetime, tv_timeline_tagname, tv_remove_post, tv_progress_count, tv_show_like_unlike, tv_show_follow_unfollow, tv_followers_count, tv_like_count, tv_comment_count;
    private CardView cv_timeline_post;
    private LinearLayout llaudio, ll_head_audio_file, ll_post_comment_count, ll_post_like_count, ll_post_user_follow, ll_like_count, ll_comment_count, ll_followers_count, ll_timeline_post;
    private RelativeLayout rl_main_progressbar, rl_post_body;
    private CircleImageView img_timeline_prof;
    private VideoView video_timeline_post;
    /**
     * u_id and request_accepted are replaced in onCreate from the saved user details; tmp_id is
     * replaced by the intent extra, which is the post id sent to the details request.
     */
    private String u_id = "", tmp_id = "", request_accepted = "";
    private EmojiconTextView tv_timeline_data;
    private ImageView img_play_pause_audio, img_timeline_post, img_video_play_pause, img_video_zoom, img_post_like, img_post_user_follow;
    private ProgressBar progressBar, circularProgressbar;
    private Preferences pref;
    private CallingWebService cw;
    /** The post's player, released when the screen is destroyed. */
    private MediaPlayer audioPlayer;

    /**
     * Both base URLs are fixed when the activity object is built, before onCreate runs; profile
     * pictures are read from the uploaded_files folder under the common API root, post files
     * straight from the root.
     */
    String root_profile_url = cw.CommonWebApi + "uploaded_files/", main_url = cw.CommonWebApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);
        this.setTitle("Notification Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        cw = new CallingWebService();
        pref = new Preferences();

        // The notification id must arrive as the "tmp_id" extra; it is the only key NotifyDetails
        // sends besides the user id.
        tmp_id = getIntent().getStringExtra("tmp_id");
        cv_timeline_post = (CardView) findViewById(R.id.cv_timeline_post);
        ll_head_audio_file = (LinearLayout) findViewById(R.id.ll_head_audio_file);
        llaudio = (LinearLayout) findViewById(R.id.llaudio);
        ll_post_like_count = (LinearLayout) findViewById(R.id.ll_post_like_count);
        ll_post_comment_count = (LinearLayout) findViewById(R.id.ll_post_comment_count);
        ll_post_user_follow = (LinearLayout) findViewById(R.id.ll_post_user_follow);
        ll_like_count = (LinearLayout) findViewById(R.id.ll_like_count);
        ll_comment_count = (LinearLayout) findViewById(R.id.ll_comment_count);
        ll_followers_count = (LinearLayout) findViewById(R.id.ll_followers_count);
        ll_timeline_post = (LinearLayout) findViewById(R.id.ll_timeline_post);
        img_timeline_prof = (CircleImageView) findViewById(R.id.img_timeline_prof);
        tv_timeline_username = (TextView) findViewById(R.id.tv_timeline_username);
        tv_remove_post = (TextView) findViewById(R.id.tv_remove_post);
        tv_timeline_datetime = (TextView) findViewById(R.id.tv_timeline_datetime);
        tv_timeline_tagname = (TextView) findViewById(R.id.tv_timeline_tagname);
        tv_progress_count = (TextView) findViewById(R.id.tv_progress_count);
        tv_show_like_unlike = (TextView) findViewById(R.id.tv_show_like_unlike);
        tv_show_follow_unfollow = (TextView) findViewById(R.id.tv_show_follow_unfollow);
        tv_like_count = (TextView) findViewById(R.id.tv_like_count);
        tv_comment_count = (TextView) findViewById(R.id.tv_comment_count);
        tv_followers_count = (TextView) findViewById(R.id.tv_followers_count);
        tv_timeline_data = (EmojiconTextView) findViewById(R.id.tv_timeline_data);
        img_timeline_post = (ImageView) findViewById(R.id.img_timeline_post);
        img_video_play_pause = (ImageView) findViewById(R.id.img_video_play_pause);
        img_video_zoom = (ImageView) findViewById(R.id.img_video_zoom);
        img_play_pause_audio = (ImageView) findViewById(R.id.img_play_pause_audio);
        img_post_like = (ImageView) findViewById(R.id.img_post_like);
        img_post_user_follow = (ImageView) findViewById(R.id.img_post_user_follow);
        video_timeline_post = (VideoView) findViewById(R.id.video_timeline_post);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        circularProgressbar = (ProgressBar) findViewById(R.id.circularProgressbar);
        rl_main_progressbar = (RelativeLayout) findViewById(R.id.rl_main_progressbar);
        rl_post_body = (RelativeLayout) findViewById(R.id.rl_post_body);

        // The stored user details supply the id sent with every request on this screen; they must
        // be read before checkInternet starts the fetch.
        HashMap<String, String> user = pref.getUserDetails(getApplicationContext());
        u_id = user.get("u_id");
        request_accepted = user.get("request_accepted");
        // Loading starts only after all views are bound, because the response callback writes into
        // them.
        checkInternet();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // audioPlayer stays null when showDetails never ran, such as when offline, when the
        // request failed or when the server answered other than "1".
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * When offline only a toast is shown and nothing retries, so the card stays hidden until the
     * screen is opened again.
     */
    private void checkInternet() {
        if (cw.isNetworkAvailable(getApplicationContext())) {
            NotifyDetails();
        } else {
            cw.showInternetToast(getApplicationContext());
        }
    }

    /**
     * Requests the post for tmp_id and the current user. The progress dialog is dismissed on every
     * path: directly for a parsed body, and through onFailure otherwise.
     */
    private void NotifyDetails() {
        cw.showPrgressDialoge(NotificationDetails.this);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<NotifyDetailsPojo> call3 = apiService.getNotifyDetails(tmp_id, u_id);
        call3.enqueue(new retrofit2.Callback<NotifyDetailsPojo>() {
            @Override
            public void onResponse(Call<NotifyDetailsPojo> call, retrofit2.Response<NotifyDetailsPojo> response) {
                // A null body, as Retrofit gives for a non-2xx reply, is passed to onFailure so
                // the dialog is closed and the error toast shown.
                NotifyDetailsPojo nd = response.body();
                if (nd == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String msg = nd.getMsg();
                List<NotifyDetailsPojo.RecordsBean> records = nd.getRecords();
                cw.progressDialogeDissmiss();
                // "1" means records were returned; "2" and "3" only toast, and any other value
                // leaves the screen blank with the dialog closed.
                if (msg.equals("1")) {
                    // The card is made visible before it is filled, so its views already exist
                    // when showDetails sets their visibility.
                    cv_timeline_post.setVisibility(View.VISIBLE);
                    showDetails(records);
                } else if (msg.equals("2")) {
                    Toast.makeText(getApplicationContext(), "No details", Toast.LENGTH_LONG).show();
                } else if (msg.equals("3")) {
                    Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<NotifyDetailsPojo> call, Throwable t) {
                cw.progressDialogeDissmiss();
                Toast.makeText(getApplicationContext(), "Error to Update", Toast.LENGTH_SHORT).show();
                Log.e("fail=>", t + " err");
            }
        });
    }

    /**
     * Fills the card from the first record only and installs all handlers; the list must hold at
     * least one record. The captured record is later edited by the like handler, so later reads in
     * other handlers see the new like status.
     */
    private void showDetails(final List<NotifyDetailsPojo.RecordsBean> recordsBeans) {
        final MediaController mcp = new MediaController(getApplicationContext());
        // One-element arrays let the anonymous listeners change these flags, since captured locals
        // must be effectively final.
        final boolean[] video_playing = {false};
        String fullname = recordsBeans.get(0).getFullname();
        String file_type = recordsBeans.get(0).getFile_type();
        // file_type is a numeric string; it is parsed here only for the remove-button test below.
        int file_type_int = Integer.parseInt(file_type);
        String like_status = recordsBeans.get(0).getLoginuser_like_status();
        // A player is made for every post type, even when only audio uses it, and is stored in
        // audioPlayer so onDestroy releases it.
        final MediaPlayer mediaPlayer = new MediaPlayer();
        final boolean[] audio_ready = {false};
        audioPlayer = mediaPlayer;

        String post_img = recordsBeans.get(0).getPosted_file_name();
        // The profile picture name is built from the poster's user id: for user id 42 the URL ends
        // in uploaded_files/IMG_42_PROFILE.jpg.
        String prof = "IMG_" + recordsBeans.get(0).getUser_id() + "_PROFILE.jpg";
        String profurl = root_profile_url + "" + prof;
        // The avatar is scaled to 35 by 35 pixels; the user_prof drawable shows while loading and
        // stays if the load fails, so both callbacks are empty.
        Picasso.with(getApplicationContext()).load(profurl).resize(35, 35).placeholder(R.drawable.user_prof).error(R.drawable.user_prof).into(img_timeline_prof, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError() {

            }
        });

        // Tapping the post image opens it full screen with the post's nailedit id as the caption.
        img_timeline_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nailedit_id=recordsBeans.get(0).getNailedit_id();
                zoomImage(img_timeline_post,nailedit_id);
            }
        });

        String post_date = recordsBeans.get(0).getPost_datetime();
        String user_id = recordsBeans.get(0).getUser_id();
        // The post time is expected as "YYYY-MM-DD hh:mm:ss": the space splits date from time,
        // then "-" and ":" split the parts. A value without a space throws on date_time[1].
        String[] date_time = post_date.split(" ");
        String[] date = date_time[0].split("-");
        String[] time = date_time[1].split(":");
        tv_timeline_username.setText(recordsBeans.get(0).getNailedit_id());
        // Reorders the parts to day-month-year and drops seconds, so "YYYY-MM-DD hh:mm:ss" shows
        // as "DD-MM-YYYY at hh:mm".
        tv_timeline_datetime.setText(date[2] + "-" + date[1] + "-" + date[0] + " at " + time[0] + ":" + time[1]);
        tv_timeline_tagname.setText("To :- " + recordsBeans.get(0).getTag_name());

//For image file type
        String file_url = cw.CommonWebApi + post_img;
        Log.e("Video Url=>", file_url);
        // Types 1 and 2 are images, 3 and 4 video, 5 and 6 audio; 0 and any other value show only
        // the text.
        if (file_type.equals("1") || file_type.equals("2")) {
            img_video_play_pause.setVisibility(View.GONE);
            img_video_zoom.setVisibility(View.GONE);
            video_timeline_post.setVisibility(View.GONE);
            ll_head_audio_file.setVisibility(View.GONE);
            // The image view is made visible only after Picasso has loaded the picture, and hidden
            // if loading fails, so a broken link leaves no empty box.
            Picasso.with(getApplicationContext()).load(cw.CommonWebApi + post_img).into(img_timeline_post, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    img_timeline_post.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    img_timeline_post.setVisibility(View.GONE);
                }
            });

//For video file type
        } else if (file_type.equals("3") || file_type.equals("4")) {
            // The app name without spaces names the storage folder, so "My App" gives "MyApp/MyApp
            // Video".
            String AppName = getApplicationContext().getString(R.string.app_name).replace(" ", "");
            String root_path = Environment.getExternalStorageDirectory().toString() + "/" + AppName + "/" + AppName + " Video";
            // The local name is the second "/" segment of the posted file name, so
            // "videos/clip.mp4" becomes "clip.mp4"; a name with no "/" throws here. It is the same
            // name and folder DownloadFileFromURL saves to.
            String mobile_path = root_path + "/" + recordsBeans.get(0).getPosted_file_name().split("/")[1];
            Log.e("MOBILE_PATH=>", mobile_path);
            File videoFile = new File(mobile_path);
            // A copy saved earlier by the download action is played from storage; otherwise the
            // video streams from the server.
            if (videoFile.exists()) {
                Uri vidstr_org = Uri.parse(videoFile.getAbsolutePath());
                video_timeline_post.setVideoURI(vidstr_org);
            } else {
                Uri vidstr_org = Uri.parse(main_url + post_img);
                video_timeline_post.setVideoURI(vidstr_org);
            }

            ll_head_audio_file.setVisibility(View.GONE);
            img_timeline_post.setVisibility(View.GONE);
            video_timeline_post.setVisibility(View.VISIBLE);
            img_video_zoom.setVisibility(View.VISIBLE);
            img_video_play_pause.setVisibility(View.VISIBLE);
            // The post body is set to 700 pixels high so the video area has room.
            rl_post_body.getLayoutParams().height = 700;
            // Seeking to the one-second mark shows a frame as a still preview before the user
            // presses play.
            video_timeline_post.seekTo(1000);
            video_timeline_post.requestFocus();

//For audio file type
        } else if (file_type.equals("5") || file_type.equals("6")) {
            String AppName = getApplicationContext().getString(R.string.app_name).replace(" ", "");
            String audio_path_main = Environment.getExternalStorageDirectory().toString() + "/" + AppName + "/" + AppName + " Audio";
            // Uses the same second-segment rule as the video path, in the Audio folder that
            // DownloadFileFromURL fills for types 5 and 6.
            String mobile_audio_path = audio_path_main + "/" + recordsBeans.get(0).getPosted_file_name().split("/")[1];
            Log.e("mobile_audio_path=>", mobile_audio_path);
            File file = new File(mobile_audio_path);

            img_video_play_pause.setVisibility(View.GONE);
            img_video_zoom.setVisibility(View.GONE);
            img_timeline_post.setVisibility(View.GONE);
            video_timeline_post.setVisibility(View.GONE);
            // Only the audio row is shown for audio posts; the image and video views are hidden.
            ll_head_audio_file.setVisibility(View.VISIBLE);
            try {
                // A local file is prepared at once. A server URL is prepared off the UI thread,
                // and the play button starts the player only once it is ready. If setting the
                // source or preparing throws IOException, the error is only printed.
                if (file.exists()) {
                    Log.e("exist_audio=>", "available");
                    mediaPlayer.setDataSource(file.getAbsolutePath());
                    mediaPlayer.prepare();
                    audio_ready[0] = true;
                } else {
                    mediaPlayer.setDataSource(main_url + post_img);
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            audio_ready[0] = true;
                        }
                    });
                    mediaPlayer.prepareAsync();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else if (file_type.equals("0")) {
            // Text-only posts hide every media view, leaving just the text and the counters.
            img_video_play_pause.setVisibility(View.GONE);
            img_video_zoom.setVisibility(View.GONE);
            img_timeline_post.setVisibility(View.GONE);
            video_timeline_post.setVisibility(View.GONE);
            ll_head_audio_file.setVisibility(View.GONE);
        } else {
            img_video_play_pause.setVisibility(View.GONE);
            img_video_zoom.setVisibility(View.GONE);
            img_timeline_post.setVisibility(View.GONE);
            video_timeline_post.setVisibility(View.GONE);
            ll_head_audio_file.setVisibility(View.GONE);
        }

        // Each touch flips the play button's visibility, so it hides on one tap and returns on the
        // next. video_playing counts taps, not real playback, and returning false lets the touch
        // still reach the VideoView.
        video_timeline_post.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (video_playing[0]) {
                    img_video_play_pause.setVisibility(View.VISIBLE);
                    video_playing[0] = false;
                } else {
                    img_video_play_pause.setVisibility(View.GONE);
                    video_playing[0] = true;
                }
                return false;
            }
        });

        // The icon follows the real VideoView state: it pauses when playing and starts otherwise.
        img_video_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (video_timeline_post.isPlaying()) {
                    video_timeline_post.pause();
                    img_video_play_pause.setImageResource(R.drawable.play_circle);
                } else {
                    video_timeline_post.start();
                    img_video_play_pause.setImageResource(R.drawable.pause_circle);
                }
            }
        });

        // On completion the icon is reset to play so the next press starts the video again.
        video_timeline_post.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                img_video_play_pause.setImageResource(R.drawable.play_circle);
            }
        });

        tv_timeline_data.setText(recordsBeans.get(0).getPost_comment());
        Log.e("Log_like=>", recordsBeans.get(0).getLoginuser_like_status());

        String isfollow_or;
        // " Other" is used for zero or one like and " Others" above that, so 3 likes read "3
        // Others".
        if (recordsBeans.get(0).getLike_count() <= 1) {
            isfollow_or = " Other";
        } else {
            isfollow_or = " Others";
        }

        // When the viewer has liked the post the text reads, for 2 likes, "You and 2 Others". The
        // tag set here is the state the like handler reads later, so both branches must keep
        // tagging.
        if (recordsBeans.get(0).getLoginuser_like_status().equals("1")) {
            tv_like_count.setText("You and " + recordsBeans.get(0).getLike_count() + isfollow_or);
            img_post_like.setImageResource(R.drawable.thumb_up);
            img_post_like.setTag("liked");
            tv_show_like_unlike.setText("Liked");
        } else {
            tv_like_count.setText(recordsBeans.get(0).getLike_count() + isfollow_or);
            img_post_like.setImageResource(R.drawable.thumb_up_outline);
            img_post_like.setTag("unlike");
            tv_show_like_unlike.setText("Like");
        }

        // A shared_count of exactly "1" shows the shared state; any other value shows the plain
        // share icon, and the tag records which one is shown.
        if (recordsBeans.get(0).getShared_count().equals("1")) {
            img_post_user_follow.setImageResource(R.drawable.share_red);
            img_post_user_follow.setTag("shared");
            tv_show_follow_unfollow.setText("Shared");
        } else {
            img_post_user_follow.setImageResource(R.drawable.share_outline);
            img_post_user_follow.setTag("share");
            tv_show_follow_unfollow.setText("Share");
        }

        // One or more comments show the count, for example "4 Comments"; zero or less shows "No
        // comments".
        if (recordsBeans.get(0).getComment_count() >= 1) {
            tv_comment_count.setText(recordsBeans.get(0).getComment_count() + " Comments");
        } else {
            tv_comment_count.setText("No comments");
        }

        // The menu button is hidden only for a text post (type below 1) that someone else wrote,
        // where the menu would have nothing to offer; for media posts everyone can download, and
        // owners can also remove.
        if (!u_id.equals(user_id) && file_type_int < 1) {
            tv_remove_post.setVisibility(View.INVISIBLE);
        } else {
            tv_remove_post.setVisibility(View.VISIBLE);
        }

        // Builds the menu each time it is opened so the remove entry follows the current owner
        // check.
        tv_remove_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPushAnimation(view);
                final String tmp_id = recordsBeans.get(0).getTmp_id();
                PopupMenu popupMenu = new PopupMenu(NotificationDetails.this, tv_remove_post);
                // Items are added by plain title, and the switch below matches those same titles,
                // so a change to one must change the other.
                popupMenu.getMenu().add("Download post");
                if (recordsBeans.get(0).getUser_id().equals(u_id)) {
                    popupMenu.getMenu().add("Remove post");
                }
                // Items from uploaded_post_menu are added after these; any whose titles match no
                // case reach the default and return false.
                popupMenu.getMenuInflater().inflate(R.menu.uploaded_post_menu, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        String menuVal = menuItem.getTitle().toString();
                        // Every menu action needs the network; offline, a toast is shown and the
                        // item is reported as not handled.
                        if (cw.isNetworkAvailable(getApplicationContext())) {
                            switch (menuVal) {
                                case "Remove post":
                                    // Removal is confirmed first; only the OK button calls
                                    // removeYourPost with the post's tmp_id.
                                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationDetails.this);
                                    alertDialog.setTitle(R.string.atp_remove_post_title);
                                    alertDialog.setMessage(getApplicationContext().getString(R.string.atp_remove_post_msg));
                                    alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            removeYourPost(tmp_id);
                                        }
                                    });
                                    alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });

                                    AlertDialog alert = alertDialog.create();
                                    alert.setCancelable(true);
                                    alert.show();
                                    return true;

                                case "Download post":
                                    // The download gets the full URL, the file name (second "/"
                                    // segment) and the type that decides the target folder. The
                                    // progress layout is shown here and again in onPreExecute.
                                    String str_report = main_url + recordsBeans.get(0).getPosted_file_name();
                                    String[] split_posted_name = recordsBeans.get(0).getPosted_file_name().split("/");
                                    String file_type = recordsBeans.get(0).getFile_type();
                                    rl_main_progressbar.setVisibility(View.VISIBLE);
                                    new DownloadFileFromURL(rl_main_progressbar, circularProgressbar, tv_progress_count).execute(str_report, split_posted_name[1], file_type);
                                    return true;

                                default:
                                    break;
                            }
                            return false;
                        } else {
                            cw.showInternetToast(NotificationDetails.this);
                            return false;

                        }
                    }
                });
                popupMenu.show();
            }
        });

        // Opens the video full screen in ZoomVideoActivity with the same URL the video would
        // stream from and the nailedit id as a caption.
        img_video_zoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPushAnimation(view);
                final String selectedUrl = main_url + recordsBeans.get(0).getPosted_file_name();
                String nailedit_id = recordsBeans.get(0).getNailedit_id();
                Intent i = new Intent(getApplicationContext(), ZoomVideoActivity.class);
                i.putExtra("VideoUrl", selectedUrl);
                i.putExtra("nailedit_id", nailedit_id);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });

        // Pauses when playing; otherwise starts only once audio_ready is set, so taps before an
        // async prepare finishes do nothing.
        img_play_pause_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String audio_file_path = cw.CommonWebApi + recordsBeans.get(0).getPosted_file_name();
                if (mediaPlayer.isPlaying()) {
                    img_play_pause_audio.setImageResource(R.drawable.play_circle);
                    mediaPlayer.pause();
                } else if (audio_ready[0]) {
                    mediaPlayer.start();
                    // On completion the icon goes back to play; the player is then in its
                    // completed state, which start accepts to play from the beginning.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            img_play_pause_audio.setImageResource(R.drawable.play_circle);
                        }
                    });
                    Log.e("audio_file_path=>", audio_file_path);
                    img_play_pause_audio.setImageResource(R.drawable.pause_circle);
                }
            }
        });

        // Flips the like state at once in the view and in the stored record, then sends it. The
        // tag, not the server reply, decides which way the flip goes.
        ll_post_like_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickPushAnimation(view);
                if (cw.isNetworkAvailable(NotificationDetails.this)) {
                    String isfollow_or;
                    // Same one-versus-many rule as the first render, based on the count from the
                    // server, which this handler does not change.
                    if (recordsBeans.get(0).getLike_count() <= 1) {
                        isfollow_or = " Other";
                    } else {
                        isfollow_or = " Others";
                    }

                    String select_tmpid = recordsBeans.get(0).getTmp_id();
                    String like_status;

                    // An "unlike" tag means the viewer has not liked it yet, so this press likes
                    // and sends "1"; otherwise it unlikes and sends "0".
                    if (img_post_like.getTag().equals("unlike")) {
                        tv_like_count.setText("You and " + recordsBeans.get(0).getLike_count() + isfollow_or);
                        img_post_like.setImageResource(R.drawable.thumb_up);
                        like_status = "1";
                        img_post_like.setTag("liked");
                        tv_show_like_unlike.setText("Liked");
                        // The record is updated so the liked-users handler below sees the new
                        // state without a reload.
                        recordsBeans.get(0).setLoginuser_like_status("1");
                    } else {
                        tv_like_count.setText(recordsBeans.get(0).getLike_count() + isfollow_or);
                        img_post_like.setImageResource(R.drawable.thumb_up_outline);
                        like_status = "0";
                        img_post_like.setTag("unlike");
                        tv_show_like_unlike.setText("Like");
                        recordsBeans.get(0).setLoginuser_like_status("0");
                    }

                    updateLikeMethod(select_tmpid, like_status, img_post_like);

                } else {
                    cw.showInternetToast(NotificationDetails.this);
                }
            }
        });

        // The comment counter and the comment row both open PostCommentByUsers with this post's
        // tmp_id.
        ll_post_comment_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cw.isNetworkAvailable(NotificationDetails.this)) {
                    String tmpid = recordsBeans.get(0).getTmp_id();
                    Intent intent = new Intent(getApplicationContext(), PostCommentByUsers.class);
                    intent.putExtra("tmp_id", tmpid);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    cw.showInternetToast(NotificationDetails.this);
                }
            }
        });

        ll_like_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cw.isNetworkAvailable(NotificationDetails.this)) {
                    // The liker list opens only when there is at least one like or the viewer has
                    // liked it; with no likes and no like of their own a toast is shown.
                    if ((recordsBeans.get(0).getLike_count() <= 0) && !(recordsBeans.get(0).getLoginuser_like_status().equals("1"))) {
                        Toast.makeText(getApplicationContext(), "No liked by user", Toast.LENGTH_SHORT).show();

                    } else {
                        String tmpid = recordsBeans.get(0).getTmp_id();
                        Intent intent = new Intent(getApplicationContext(), PostLikedUsers.class);
                        intent.putExtra("tmp_id", tmpid);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                } else {
                    cw.showInternetToast(NotificationDetails.this);
                }
            }
        });

        ll_comment_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cw.isNetworkAvailable(NotificationDetails.this)) {
                    String tmpid = recordsBeans.get(0).getTmp_id();
                    Intent intent = new Intent(getApplicationContext(), PostCommentByUsers.class);
                    intent.putExtra("tmp_id", tmpid);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    cw.showInternetToast(NotificationDetails.this);
                }
            }
        });
    }

    /**
     * Fades the view from 30% to full opacity over 2000 ms as tap feedback; the view is left fully
     * opaque afterwards.
     */
    private void clickPushAnimation(View v) {
        Animation anim = new AlphaAnimation(0.3f, 1.0f);
        anim.setDuration(2000);
        v.startAnimation(anim);
    }

    /**
     * Asks the server to delete the post for the saved user. The user id is read from preferences
     * again here, not from the u_id field.
     */
    private void removeYourPost(String tmp_id) {
        HashMap<String, String> user = pref.getUserDetails(getApplicationContext());
        String uid = user.get("u_id");
        cw.showPrgressDialoge(NotificationDetails.this);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<RegistrationPojo> call3 = apiService.removeTimelinePost(tmp_id, uid);
        call3.enqueue(new retrofit2.Callback<RegistrationPojo>() {
            @Override
            public void onResponse(Call<RegistrationPojo> call, retrofit2.Response<RegistrationPojo> response) {
                // The dialog is closed before the body is checked, so it is also closed when a
                // null body is passed on to onFailure.
                cw.progressDialogeDissmiss();
                RegistrationPojo regPojo = response.body();
                if (regPojo == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String msg = regPojo.getMsg();
                Log.e("msg=>", msg);
                // "1" closes this screen, since the post it shows is gone; "0" shows a toast, and
                // any other reply only logs.
                if (msg.equals("1")) {
                    finish();
                } else if (msg.equals("0")) {
                    Toast.makeText(getApplicationContext(), "Unable to remove", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RegistrationPojo> call, Throwable t) {
                cw.progressDialogeDissmiss();
                Toast.makeText(getApplicationContext(), "Error to remove", Toast.LENGTH_SHORT).show();
                Log.e("fail=>", t + " err");
            }
        });
    }

    /**
     * Shows the pending-request title and message in a dialog that only OK can close, since back
     * and outside taps are disabled.
     */
    private void showRequestMethod() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(NotificationDetails.this);
        alertDialog.setTitle(getApplicationContext().getString(R.string.ma_request_pending_title));
        alertDialog.setMessage(getApplicationContext().getString(R.string.ma_request_pending_msg));
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Sends the new like status for one post. It also refreshes the u_id field from preferences
     * before building the request.
     */
    private void updateLikeMethod(String select_tmpid, String like_status, final ImageView img_like) {
        HashMap<String, String> user = pref.getUserDetails(getApplicationContext());
        u_id = user.get("u_id");
        cw.showPrgressDialoge(NotificationDetails.this);

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<UpdateLikePojo> call = apiService.updateLikeStatus(u_id, select_tmpid, like_status);
        call.enqueue(new retrofit2.Callback<UpdateLikePojo>() {
            @Override
            public void onResponse(Call<UpdateLikePojo> call, retrofit2.Response<UpdateLikePojo> response) {
                // The dialog is closed first so every branch below, including the null-body
                // hand-off, leaves it closed.
                cw.progressDialogeDissmiss();
                UpdateLikePojo regPojo = response.body();
                if (regPojo == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String msg = regPojo.getMsg();
                Log.e("msg=>", msg);
                // "1" needs no action because the view already shows the new state; "2" and "3"
                // only toast, and the view is not changed here.
                if (msg.equals("1")) {

                } else if (msg.equals("2")) {
                    Toast.makeText(getApplicationContext(), "Unable to update like", Toast.LENGTH_SHORT).show();
                } else if (msg.equals("3")) {
                    Toast.makeText(getApplicationContext(), "Unable to update like.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<UpdateLikePojo> call, Throwable t) {
                cw.progressDialogeDissmiss();
                Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                Log.e("fail=>", t + " err");
            }
        });
    }


    /**
     * Shows the post picture in a full-screen dialog by copying the drawable already loaded into
     * the timeline view, so no new download is made; if that view holds nothing the dialog is
     * blank.
     */
    private void zoomImage(ImageView imageView, String nailedit_id) {
        final Dialog main_dialog = new Dialog(NotificationDetails.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        main_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        main_dialog.setContentView(R.layout.zoom_image);
        // The dialog stays open on outside touches; only the dismiss icon closes it.
        main_dialog.setCanceledOnTouchOutside(false);

        ImageView img_change_id = (ImageView) main_dialog.findViewById(R.id.img_change_id);
        // The change-picture icon from the shared zoom layout is hidden and given an empty
        // listener on this screen.
        img_change_id.setVisibility(View.INVISIBLE);
        TextView txt_pname_id = (TextView) main_dialog.findViewById(R.id.txt_pname_id);
        txt_pname_id.setText(nailedit_id);

        ImageView img_dismiss_id = (ImageView) main_dialog.findViewById(R.id.img_dismiss_id);
        img_dismiss_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main_dialog.dismiss();
            }
        });

        final ImageView img = (ImageView) main_dialog.findViewById(R.id.ppimage_id);
        // Pinch zoom is attached to the image on the first tap, not when the dialog opens; each
        // later tap attaches again and refreshes it.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PhotoViewAttacher photoView = new PhotoViewAttacher(img);
                photoView.update();

            }
        });

        final ProgressBar progress_bar = (ProgressBar) main_dialog.findViewById(R.id.pb_zoom_image);

        img.setImageDrawable(imageView.getDrawable());

        img_change_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // The window is stretched to fill the screen after the content is set, so the layout uses
        // the whole display.
        main_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        main_dialog.show();
    }

    /**
     * Downloads one post file into external storage. execute expects three strings: the URL, the
     * file name to save as, and the file type that picks the folder. It is an inner class so it
     * can use the activity's context for strings and toasts.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /** Set when doInBackground fails, so onPostExecute reports the error instead. */
        private boolean failed;
        /**
         * The file being written, kept as a field so the catch block can delete a partial copy.
         */
        private File target;
        private RelativeLayout rl_main_progressbar;
        private ProgressBar circularProgressbar;
        private TextView tv_progress_count;

        /**
         * The caller hands in the progress layout, bar and percent label so the task updates the
         * same views the activity shows.
         */
        public DownloadFileFromURL(RelativeLayout rl_main_progressbar, ProgressBar circularProgressbar, TextView tv_progress_count) {
            this.rl_main_progressbar = rl_main_progressbar;
            this.circularProgressbar = circularProgressbar;
            this.tv_progress_count = tv_progress_count;
        }

        /**
         * Shows the progress layout before downloading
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
            // count holds the bytes returned by each read; -1 ends the loop.
            int count;
            String root_path = "";
            try {
                String AppName = getApplicationContext().getString(R.string.app_name).replace(" ", "");
                String code_name = f_url[1];
                String file_type = f_url[2];
                // Images go to "<App> Images", video to "<App> Video" and audio to "<App> Audio";
                // any other type leaves root_path empty, so the file lands in the app folder
                // itself.
                if (file_type.equals("1") || file_type.equals("2")) {
                    root_path = AppName + " Images";
                } else if (file_type.equals("3") || file_type.equals("4")) {
                    root_path = AppName + " Video";
                } else if (file_type.equals("5") || file_type.equals("6")) {
                    root_path = AppName + " Audio";
                }
                Log.e("img_url_convert=>", f_url[0]);
                String store_folder = Environment.getExternalStorageDirectory().toString() + "/" + AppName + "/" + root_path;
                Log.e("root_path=>", store_folder);
                File fDir = new File(store_folder);
                // Missing folders, including the app folder, are created first so the
                // FileOutputStream below can open the target.
                if (!fDir.exists()) {
                    fDir.mkdirs();
                }
                // The first connection is used only to learn the content length; the bytes are
                // read from the stream that openStream opens.
                URL url = new URL(f_url[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // content length is used for the 0-100% progress
                int lenghtOfFile = conection.getContentLength();
                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                System.out.println(store_folder);
                // Output stream
                target = new File(store_folder + "/" + code_name);
                OutputStream output = new FileOutputStream(target);
                byte data[] = new byte[1024];
                long total = 0;

                // Percent is total bytes times 100 over the content length: after 1024 of 4096
                // bytes it is 25. The text is sent through publishProgress so onProgressUpdate
                // sets it on the UI thread.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    circularProgressbar.setProgress(((int) ((total * 100) / lenghtOfFile)));
                    publishProgress(((int) ((total * 100) / lenghtOfFile) + "%"));
                    // Each chunk is written with the count actually read, since the last read
                    // usually fills less than the 1024-byte buffer.
                    output.write(data, 0, count);
                    System.out.println(count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // Any exception ends the copy; onPostExecute then shows an error toast. A file
                // left half written would be taken for the downloaded one when the post is shown.
                failed = true;
                Log.e("Error: ", String.valueOf(e.getMessage()));
                if (target != null) {
                    target.delete();
                }
            }

            // The result is never used; success or failure is carried by the failed field.
            return null;
        }

        /**
         * Shows the progress percentage on the UI thread
         */
        protected void onProgressUpdate(String... progress) {
            // Runs on the UI thread with the string given to publishProgress, such as "25%".
            tv_progress_count.setText(progress[0]);
        }

        /**
         * After completing background task
         * **/
        @Override
        protected void onPostExecute(String file_url) {
            // The toast depends only on the failed flag set in doInBackground; in both cases the
            // progress layout is then hidden.
            if (failed) {
                Toast.makeText(getApplicationContext(), "Error to download", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), R.string.atp_downloaded, Toast.LENGTH_SHORT).show();
            }
            rl_main_progressbar.setVisibility(View.GONE);
        }
    }
}
