/*
 * Shows a chat's messages in a RecyclerView and picks a sender, one-to-one receiver or group
 * receiver row by comparing each record's sender id with the logged-in user id read from
 * preferences. onBindViewHolder fills a row by the record's file type code: plain text, an image
 * loaded with Picasso, or a video or audio file played from a local copy under external storage
 * when one exists and from the server URL otherwise. The download button runs DownloadFileFromURL,
 * which writes into the same per-type folders that binding checks, so a downloaded video or audio
 * file is played locally on later binds. getFilter replaces recordListFilter, the list every
 * position lookup reads, while recordList keeps the full set.
 */
package AdapterClasses;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import bravabex.nailed.them.PersonalChat;
import bravabex.nailed.them.R;
import bravabex.nailed.them.ZoomVideoActivity;

import hani.momanii.supernova_emoji_library.Helper.EmojiconTextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import network.CallingWebService;

import pojoClasses.ChatMessagePojo;

import preference.Preferences;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AdapterChatMessage extends RecyclerView.Adapter<AdapterChatMessage.HolderView> implements Filterable {

    /**
     * Records the caller marks as selected. A row whose record is contained here, by equals, gets
     * the selected background. The list object is kept as passed, so the caller's later changes
     * show on the next bind.
     */
    public ArrayList<ChatMessagePojo.Record> selected_usersList;
    /**
     * The list on screen: getItemCount, getItemViewType, binding and row clicks all index into it.
     * It starts as the same object as recordList and is replaced by publishResults.
     */
    public ArrayList<ChatMessagePojo.Record> recordListFilter;
    CallingWebService cw = new CallingWebService();
    /**
     * Server base. A record's relative chat file path is appended to it to form the remote URL for
     * images, video, audio, downloads and the zoomed video.
     */
    String main_url = cw.CommonWebApi;
    Preferences pref;
    /**
     * Full set of records, kept so an empty query can restore every row; filtering reads it but
     * never changes it.
     */
    private ArrayList<ChatMessagePojo.Record> recordList;
    private ChatMessageAdapterListner chatMessageAdapterListner;
    private Context context;
    private String today;
    /**
     * Logged-in user id from the preferences key u_id; getItemViewType compares it with each
     * record's sender id.
     */
    private String userid = "";
    private String group_index = "";
    /**
     * 0 picks the one-to-one receiver layout and any other value the group layout, but only values
     * above 0 also fill in the sender name.
     */
    int int_group_index = 0;


    public AdapterChatMessage(Context context, List<ChatMessagePojo.Record> recordList,
                              List<ChatMessagePojo.Record> selected_usersList, String group_index,
                              ChatMessageAdapterListner chatMessageAdapterListner) {

        this.context = context;
        // Both lists must be ArrayLists; a cast throws ClassCastException for any other List
        // implementation.
        this.recordList = (ArrayList<ChatMessagePojo.Record>) recordList;
        this.recordListFilter = this.recordList;
        this.selected_usersList = (ArrayList<ChatMessagePojo.Record>) selected_usersList;
        this.group_index = group_index;
        // parseInt throws NumberFormatException if group_index is not a whole number, so
        // construction fails.
        this.int_group_index = Integer.parseInt(group_index);
        this.chatMessageAdapterListner = chatMessageAdapterListner;
        this.pref = new Preferences();
        // Holds today's whole date as "yyyy-MM-dd", compared with the same format in getTimeStamp.
        this.today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());

        HashMap<String, String> profileInfo = pref.getUserDetails(context);
        userid = profileInfo.get("u_id");

    }

    /**
     * viewType comes from getItemViewType: 1 inflates the sender layout, 0 the one-to-one receiver
     * layout, and any other value (2 in practice) the group receiver layout.
     */
    @Override
    public AdapterChatMessage.HolderView onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
          view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_sender_layout, parent, false);
        }else if (viewType==0){
           view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_receiver_layout, parent, false);
        }else{
           view = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_group_receiver_layout, parent, false);
        }
        return new HolderView(view);
    }


    /**
     * Resets the row's player, selection background, sender name and texts, then shows or hides
     * the share views by file type code, and finally sets listeners that capture this record,
     * holder and player. Holders are reused, so the type branches set the visibility of their own
     * views, and the listeners are replaced on every bind so no earlier record's actions stay
     * attached.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(final AdapterChatMessage.HolderView holder, final int position) {


        // One-element array so the touch listener can flip it. It only tracks whether a touch hid
        // the overlay, not the VideoView's real state, and starts false on each bind.
        final boolean[] video_playing = {false};

        // Calling for single record
        final ChatMessagePojo.Record allRecords = recordListFilter.get(position);
        // A new player is made on every bind. Only the audio branch gives it a data source, and
        // the audio play button's listener keeps a reference to it. The holder's player of its
        // last bind is released first, so a row that is bound again stops its old one and shows
        // play.
        if (holder.mediaPlayer != null) {
            holder.mediaPlayer.release();
            holder.img_share_play_pause_audio.setImageResource(R.drawable.play_circle);
        }
        final MediaPlayer mediaPlayer = new MediaPlayer();
        // Turns true once the player is prepared, directly for a local file or from onPrepared for
        // a stream; the audio button ignores play taps until then.
        final boolean[] audio_ready = {false};
        holder.mediaPlayer = mediaPlayer;
        // Relative server path of the shared file; main_url + dir_url is its remote URL.
        String dir_url = allRecords.getChatFile();


        // change the color if item selected
        if (selected_usersList.contains(recordListFilter.get(position))) {
            holder.ll_main_chat_layout.setBackgroundResource(R.color.list_item_selected_state);
        } else {
            holder.ll_main_chat_layout.setBackgroundResource(0);
        }

        // Only group chats name the sender: a record flagged "1" as admin shows "Admin", any other
        // shows its own id field.
        if (int_group_index > 0) {

            if (allRecords.getIsAdmin().equals("1")) {
                holder.tv_sender_name.setText("Admin");
            } else {
                holder.tv_sender_name.setText(allRecords.getNaileditId());
            }
        }
        // Both text views get the message; the type branches below decide which one is shown, the
        // plain view for text rows and the caption view under media.
        holder.tv_message_chat.setText(allRecords.getChatMessage());
        holder.emoji_tv_share_caption.setText(allRecords.getChatMessage());
        holder.tv_msg_chat_datetime.setText(getTimeStamp(allRecords.getMessageDatetime()));


        // MESSAGE TYPE
        if (allRecords.getFileType().equals("6")) {

            // Text rows wrap their content while media rows use match-parent params, so the params
            // are set on every bind in case a reused row carries the other kind.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            holder.ll_message_and_datetime.setLayoutParams(layoutParams);

            holder.tv_message_chat.setText(allRecords.getChatMessage());
            holder.tv_msg_chat_datetime.setText(getTimeStamp(allRecords.getMessageDatetime()));

            holder.ll_message_and_datetime.setVisibility(View.VISIBLE);
            holder.tv_message_chat.setVisibility(View.VISIBLE);

            // SHARE FILE LAYOUT
            holder.img_share_chat_file.setVisibility(View.GONE);
            holder.emoji_tv_share_caption.setVisibility(View.GONE);
            holder.video_share_chat_file.setVisibility(View.GONE);
            holder.img_share_video_play_pause.setVisibility(View.GONE);
            holder.img_share_video_zoom.setVisibility(View.GONE);
            holder.ll_share_head_audio_file.setVisibility(View.GONE);
            holder.img_share_file_download.setVisibility(View.GONE);

        }

        // Image Condition
        else if (allRecords.getFileType().equals("0") || allRecords.getFileType().equals("1")) {

            holder.tv_message_chat.setVisibility(View.GONE);
            holder.emoji_tv_share_caption.setVisibility(View.VISIBLE);

            // SHARE FILE LAYOUT
            holder.video_share_chat_file.setVisibility(View.GONE);
            holder.img_share_video_play_pause.setVisibility(View.GONE);
            holder.img_share_video_zoom.setVisibility(View.GONE);
            holder.ll_share_head_audio_file.setVisibility(View.GONE);

            // Images are always loaded from the server, even after a download. The image, the
            // download button and the full-size layout are shown only in onSuccess; onError hides
            // the image view.
            Picasso.with(context).load(cw.CommonWebApi + dir_url).into(holder.img_share_chat_file, new Callback() {
                @Override
                public void onSuccess() {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                    holder.ll_message_and_datetime.setLayoutParams(layoutParams);
                    holder.ll_message_and_datetime.setVisibility(View.VISIBLE);
                    holder.img_share_chat_file.setVisibility(View.VISIBLE);
                    holder.img_share_file_download.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    holder.img_share_chat_file.setVisibility(View.GONE);
                }
            });
        }
        // Video Condition
        else if (allRecords.getFileType().equals("2") || allRecords.getFileType().equals("3")) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            holder.ll_message_and_datetime.setLayoutParams(layoutParams);

            holder.tv_message_chat.setVisibility(View.GONE);
            holder.emoji_tv_share_caption.setVisibility(View.VISIBLE);

            // SHARE FILE LAYOUT
            holder.img_share_chat_file.setVisibility(View.GONE);
            holder.video_share_chat_file.setVisibility(View.VISIBLE);
            holder.img_share_video_play_pause.setVisibility(View.VISIBLE);
            holder.img_share_video_zoom.setVisibility(View.VISIBLE);
            holder.ll_message_and_datetime.setVisibility(View.VISIBLE);
            holder.ll_share_head_audio_file.setVisibility(View.GONE);
            holder.img_share_file_download.setVisibility(View.VISIBLE);


            // DIR FOR VIDEO
            String sub_dirName = context.getString(R.string.app_name).replace(" ", "");
            String sub_dir = Environment.getExternalStorageDirectory().toString() + "/" + sub_dirName + "/" + sub_dirName + " Video";
            // split("/")[1] takes the segment between the first and second slash, so
            // "files/clip.mp4" gives "clip.mp4"; a path with no slash has no such element and
            // throws ArrayIndexOutOfBoundsException.
            String mobile_path = sub_dir + "/" + recordListFilter.get(position).getChatFile().split("/")[1];
            Log.e("MOBILE_PATH=>", mobile_path);

            File file = new File(mobile_path);

            // An existing local file is played from its path; otherwise the VideoView streams the
            // server URL.
            if (file.exists()) {
                String pathName = file.getAbsolutePath();
                Uri video_uri = Uri.parse(pathName);
                holder.video_share_chat_file.setVideoURI(video_uri);
            } else {
                Uri video_uri = Uri.parse(main_url + dir_url);
                holder.video_share_chat_file.setVideoURI(video_uri);
            }

            // Positions the video at 1000 ms, one second in, before any play.
            holder.video_share_chat_file.seekTo(1000);
            holder.video_share_chat_file.requestFocus();

        }
        // Audio Condition
        else if (allRecords.getFileType().equals("4") || allRecords.getFileType().equals("5")) {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1f);
            holder.ll_message_and_datetime.setLayoutParams(layoutParams);

            holder.tv_message_chat.setVisibility(View.GONE);
            // SHARE FILE AUDIO
            holder.emoji_tv_share_caption.setVisibility(View.VISIBLE);
            holder.img_share_chat_file.setVisibility(View.GONE);
            holder.video_share_chat_file.setVisibility(View.GONE);
            holder.img_share_video_play_pause.setVisibility(View.GONE);
            holder.img_share_video_zoom.setVisibility(View.GONE);
            holder.ll_share_head_audio_file.setVisibility(View.VISIBLE);
            holder.img_share_file_download.setVisibility(View.VISIBLE);
            holder.ll_message_and_datetime.setVisibility(View.VISIBLE);

            // DIR FOR AUDIO
            String sub_dirName = context.getString(R.string.app_name).replace(" ", "");
            String sub_dir = Environment.getExternalStorageDirectory().toString() + "/" + sub_dirName + "/" + sub_dirName + " Audio";
            String mobile_audio = sub_dir + "/" + recordListFilter.get(position).getChatFile().split("/")[1];
            Log.e("mobile_audio_path=>", mobile_audio);

            File file = new File(mobile_audio);


            try {
                // A local file is prepared synchronously during binding; a stream from the server
                // is prepared in the background, and play starts the player only once it is
                // ready. If setDataSource or prepare throws IOException, the trace is printed and
                // the player stays unprepared.
                if (file.exists()) {
                    Log.e("exist_audio=>", "available");
                    mediaPlayer.setDataSource(file.getAbsolutePath());
                    mediaPlayer.prepare();
                    audio_ready[0] = true;
                } else {
                    mediaPlayer.setDataSource(main_url + dir_url);
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            audio_ready[0] = true;
                        }
                    });
                    mediaPlayer.prepareAsync();
                }

            } catch (IOException e1) {
                e1.printStackTrace();
            }

        }
        // Any other file type only shows its date
        else {
            // Only the media date view is set here; the other views keep the visibility the reused
            // row last had.
            holder.tv_img_video_datetime.setVisibility(View.VISIBLE);
            holder.tv_img_video_datetime.setText(getTimeStamp(allRecords.getMessageDatetime()));
        }

        // DOWNLOAD BUTTON CLICKED
        holder.img_share_file_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.acm_chat_download_title);
                builder.setMessage(context.getString(R.string.acm_chat_download_message));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                        String image_url = main_url + allRecords.getChatFile();
                        String[] split_url = allRecords.getChatFile().split("/");
                        String file_type = allRecords.getFileType();
                        holder.rl_share_progressbar.setVisibility(View.VISIBLE);
                        // Arguments go in the order doInBackground reads them: full URL, file name
                        // (split_url[1], the same name binding looks for) and type code. Each
                        // confirmation starts a new task.
                        new DownloadFileFromURL(holder.rl_share_progressbar, holder.pb_share_download, holder.tv_share_pb_count).execute(image_url, split_url[1], file_type);

                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(true);
                alertDialog.show();

            }
        });

        // SHARE VIDEO
        holder.video_share_chat_file.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {

                if (video_playing[0]) {
                    holder.img_share_video_play_pause.setVisibility(View.VISIBLE);
                    video_playing[0] = false;
                } else {

                    holder.img_share_video_play_pause.setVisibility(View.GONE);
                    video_playing[0] = true;

                }
                return false;
            }
        });

        holder.img_share_video_play_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Chooses by the VideoView's actual playing state, not by video_playing, and swaps
                // the icon to match.
                if (holder.video_share_chat_file.isPlaying()) {
                    holder.video_share_chat_file.pause();
                    holder.img_share_video_play_pause.setImageResource(R.drawable.play_circle);
                } else {
                    holder.video_share_chat_file.start();
                    holder.img_share_video_play_pause.setImageResource(R.drawable.pause_circle);
                }

            }
        });

        holder.video_share_chat_file.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                // Resets the icon to play when the video ends, so the next tap starts it again.
                holder.img_share_video_play_pause.setImageResource(R.drawable.play_circle);

            }
        });

        // SHARE AUDIO
        holder.img_share_play_pause_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Built only for the log below; playback uses the source set during binding.
                String audio_file_path = cw.CommonWebApi + allRecords.getChatFile();


                // A tap while playing pauses. Otherwise the player starts only if audio_ready is
                // true, so taps before a stream finishes preparing do nothing.
                if (mediaPlayer.isPlaying()) {
                    holder.img_share_play_pause_audio.setImageResource(R.drawable.play_circle);
                    mediaPlayer.pause();
                } else if (audio_ready[0]) {

                    mediaPlayer.start();

                    // Set on each start; it turns the icon back to play when the track ends.
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            holder.img_share_play_pause_audio.setImageResource(R.drawable.play_circle);
                        }
                    });

                    Log.e("audio_file_path=>", audio_file_path);
                    holder.img_share_play_pause_audio.setImageResource(R.drawable.pause_circle);
                }

            }
        });

        // SHARE IMAGE
        holder.img_share_chat_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String nailedit_id = allRecords.getNaileditId();
                // Opens the zoom dialog with the drawable already in the row and the record's id
                // field as the caption.
                zoomImage(holder.img_share_chat_file, nailedit_id);

            }
        });

        // FOR VIDEO ZOOM
        holder.img_share_video_zoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                clickPushAnimation(view);

                // Always the server URL, even when a local copy of the video exists.
                String vidoe_url = main_url + allRecords.getChatFile();
                String nailed_id = allRecords.getNaileditId();
                Log.e("video_url=>", vidoe_url);


                Intent intent = new Intent(context, ZoomVideoActivity.class);
                intent.putExtra("VideoUrl", vidoe_url);
                intent.putExtra("nailedit_id", nailed_id);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
                // Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        });


    }

    /**
     * Fades the view from 30% to full opacity over 2000 ms, then leaves it as it was.
     */
    private void clickPushAnimation(View view) {
        AlphaAnimation buttonClick = new AlphaAnimation(0.3F, 1.0F);
        buttonClick.setDuration(2000);
        view.startAnimation(buttonClick);
    }

    /**
     * Returns 1 when the logged-in user sent the record; otherwise 0 in a one-to-one chat (group
     * index 0) and 2 in a group. For example userid "7", sender "9" and group index "3" give 2.
     */
    @Override
    public int getItemViewType(int position) {

        ChatMessagePojo.Record allRecords = recordListFilter.get(position);
        String senderId = allRecords.getSenderId();


        if (userid.equals(senderId)) {
            return 1;
        } else {

            if (int_group_index == 0) {
                return 0;
            } else {
                return 2;
            }
        }


    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so a query with no match shows no rows.
        return recordListFilter.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter on each call; toString is called on the constraint, so a null query throws.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String charString = constraint.toString();
                // An empty query restores the full list. Otherwise rows whose message contains the
                // query, ignoring case, are kept. This runs on a worker thread, so it only builds
                // the result; publishResults swaps it in.
                ArrayList<ChatMessagePojo.Record> result;
                if (charString.isEmpty()) {
                    result = recordList;
                } else {
                    ArrayList<ChatMessagePojo.Record> filteredList = new ArrayList<>();
                    for (ChatMessagePojo.Record row : recordList) {

                        // Both sides are lowercased, so the query "Hi" keeps the message "oh hi
                        // there". Each row's message must be non-null.
                        if (row.getChatMessage().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            // Runs on the UI thread, swaps the displayed list and redraws every row. After an
            // empty query recordListFilter is again the same object as recordList.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                recordListFilter = (ArrayList<ChatMessagePojo.Record>) results.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Looks up every row view once; a view missing from the inflated layout stays null. The row
     * click reports the record at the holder's current adapter position, read from the filtered
     * list at click time.
     */
    public class HolderView extends RecyclerView.ViewHolder {

        // Receiver, Sender And Group Text View
        private EmojiconTextView tv_message_chat, emoji_tv_share_caption;
        private TextView tv_msg_chat_datetime, tv_img_video_datetime, tv_sender_name;
        private ImageView img_message_chat, img_share_file_download, img_share_chat_file, img_share_video_play_pause, img_share_video_zoom;
        private VideoView video_message_chat, video_share_chat_file;
        private LinearLayout ll_message_and_datetime, ll_main_chat_layout;
        private ImageView img_share_play_pause_audio;
        private LinearLayout ll_share_head_audio_file, ll_share_audio;
        private RelativeLayout rl_share_progressbar;
        private ProgressBar pb_share_download;
        private TextView tv_share_pb_count;
        /**
         * Player made by this holder's latest bind; the next bind releases it before making a new
         * one.
         */
        private MediaPlayer mediaPlayer;


        public HolderView(View itemView) {
            super(itemView);

            tv_message_chat = itemView.findViewById(R.id.tv_message_chat);
            emoji_tv_share_caption = itemView.findViewById(R.id.emoji_tv_share_caption);
            tv_msg_chat_datetime = itemView.findViewById(R.id.tv_msg_chat_datetime);
            tv_img_video_datetime = itemView.findViewById(R.id.tv_img_video_datetime);
            tv_sender_name = itemView.findViewById(R.id.tv_sender_name);
            img_message_chat = itemView.findViewById(R.id.img_message_chat);
            img_share_file_download = itemView.findViewById(R.id.img_share_file_download);
            img_share_chat_file = itemView.findViewById(R.id.img_share_chat_file);
            img_share_video_play_pause = itemView.findViewById(R.id.img_share_video_play_pause);
            img_share_video_zoom = itemView.findViewById(R.id.img_share_video_zoom);
            img_share_play_pause_audio = itemView.findViewById(R.id.img_share_play_pause_audio);
            video_message_chat = itemView.findViewById(R.id.video_message_chat);
            video_share_chat_file = itemView.findViewById(R.id.video_share_chat_file);
            ll_message_and_datetime = itemView.findViewById(R.id.ll_message_and_datetime);
            ll_main_chat_layout = itemView.findViewById(R.id.ll_main_chat_layout);
            ll_share_head_audio_file = itemView.findViewById(R.id.ll_share_head_audio_file);
            ll_share_audio = itemView.findViewById(R.id.ll_share_audio);
            rl_share_progressbar = itemView.findViewById(R.id.rl_share_progressbar);
            pb_share_download = itemView.findViewById(R.id.pb_share_download);
            tv_share_pb_count = itemView.findViewById(R.id.tv_share_pb_count);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    chatMessageAdapterListner.onPostSelected(recordListFilter.get(getAdapterPosition()));
                }
            });


        }

    }

    /**
     * Input must match "yyyy-MM-dd HH:mm:ss", and on ParseException the result is an empty string.
     * Output is "hh:mm a" when the date is today's, otherwise "dd LLL, hh:mm a".
     */
    public String getTimeStamp(String s) {


        String outputTimeStamp = "";

        // Parsing and the today string both use the default time zone and locale, so the
        // comparison is in local time.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


        try {
            Date date = dateFormat.parse(s);

            DateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
            String aDateString = dateFormat1.format(date);

            DateFormat outputFormat;
            // The whole date is compared, so the same day number of another month is not today.
            if (aDateString.equals(today)) {
                outputFormat = new SimpleDateFormat("hh:mm a");
            } else {
                // hh is the 12-hour hour, a the AM/PM marker, and LLL the abbreviated stand-alone
                // month name in the default locale.
                outputFormat = new SimpleDateFormat("dd LLL, hh:mm a");
            }

            outputTimeStamp = outputFormat.format(date);


        } catch (ParseException e) {
            e.printStackTrace();
        }


        return outputTimeStamp;
    }

    /**
     * Shows a full-screen dialog holding the row's drawable, not a fresh server load, so it shows
     * whatever Picasso last put in the row. PersonalChat.RefreshFlag is set to "1" before the
     * dialog opens.
     */
    private void zoomImage(final ImageView icon, String name) {

        PersonalChat.RefreshFlag = "1";

        final Dialog main_dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        main_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        main_dialog.setContentView(R.layout.zoom_image);
        // Touches outside do not close the dialog; only the dismiss icon does.
        main_dialog.setCanceledOnTouchOutside(false);

        final ImageView img_change_id = main_dialog.findViewById(R.id.img_change_id);
        img_change_id.setVisibility(View.INVISIBLE);

        TextView txt_pname_id = main_dialog.findViewById(R.id.txt_pname_id);
        txt_pname_id.setText(name);

        ImageView img_dismiss_id = main_dialog.findViewById(R.id.img_dismiss_id);
        img_dismiss_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main_dialog.dismiss();
            }
        });

        final ImageView profile = main_dialog.findViewById(R.id.ppimage_id);
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap attaches a new PhotoViewAttacher to the image and updates it, turning
                // on the library's zoom gestures.
                new PhotoViewAttacher(profile).update();
            }
        });

        final ProgressBar pb_zoom_image = main_dialog.findViewById(R.id.pb_zoom_image);
        profile.setImageDrawable(icon.getDrawable());
        img_change_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // Set after setContentView so the dialog window fills the screen.
        main_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        main_dialog.show();


    }

    /**
     * Downloads one file into external storage / app name without spaces / a folder chosen by type
     * code, shows percent progress in the row's bar and text, and ends with a toast. Types map as
     * at bind: 0 and 1 to Images, 2 and 3 to Video, 4 and 5 to Audio, and any other type goes
     * straight into the app folder.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {

        private RelativeLayout rl_main_progressbar;
        private ProgressBar circularProgressbar;
        private TextView tv_progress_count;
        /**
         * Set by doInBackground on any exception and read by onPostExecute, which runs after it on
         * the UI thread.
         */
        private boolean failed;
        /**
         * File being written, kept as a field so the catch block can delete it.
         */
        private File target;

        public DownloadFileFromURL(RelativeLayout rl_main_progressbar, ProgressBar progressBar, TextView tv_progress_count) {
            this.rl_main_progressbar = rl_main_progressbar;
            this.circularProgressbar = progressBar;
            this.tv_progress_count = tv_progress_count;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            rl_main_progressbar.setVisibility(View.VISIBLE);
        }

        /**
         * Arguments are, in order: the full file URL, the file name to save as, and the file type
         * code. This runs off the main thread; any exception is logged, marks the task failed and
         * removes the file begun, and the task still returns null.
         */
        @Override
        protected String doInBackground(String... fd_url) {

            int count;
            try {

                String sub_dirName = context.getString(R.string.app_name).replace(" ", "");
                String sub_dir = "";
                String fp = fd_url[1];

                String fp_ext = fd_url[2];
                if (fp_ext.equals("0") || fp_ext.equals("1")) {
                    sub_dir = sub_dirName + " Images";
                } else if (fp_ext.equals("2") || fp_ext.equals("3")) {
                    sub_dir = sub_dirName + " Video";
                } else if (fp_ext.equals("4") || fp_ext.equals("5")) {
                    sub_dir = sub_dirName + " Audio";
                } else {
                    sub_dir = "";
                }

                Log.e("img_url_convert=>", fd_url[0]);
                String root_path = Environment.getExternalStorageDirectory().toString() + "/" + sub_dirName + "/" + sub_dir;
                Log.e("root_path=>", root_path);
                File directory = new File(root_path);

                if (!directory.exists()) {
                    // mkdirs creates the app folder and the type folder together. Its result is
                    // not checked, so a failure shows up as an exception when the output stream
                    // opens.
                    directory.mkdirs();
                }

                URL url = new URL(fd_url[0]);

                // This connection only supplies the content length; url.openStream opens a second
                // connection for the bytes.
                URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                System.out.println(root_path);

                // Output stream
                target = new File(root_path + "/" + fp);
                OutputStream output = new FileOutputStream(target);

                // Copies in 1024-byte chunks through an 8192-byte buffered input.
                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {

                    // Percent is total*100/length in long arithmetic before the int cast, so 512
                    // of 2048 bytes gives 25; publishProgress hands it to onProgressUpdate on the
                    // UI thread.
                    total += count;

                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress(String.valueOf((int) ((total * 100) / lenghtOfFile)));

                    output.write(data, 0, count);
                    System.out.println(count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
                // A file left half written would be taken for the downloaded one when the row is bound.
                failed = true;
                if (target != null) {
                    target.delete();
                }
            }

            // The result is unused; onPostExecute decides by the failed flag.
            return null;
        }

        // After completing background task
        @Override
        protected void onPostExecute(String file_url) {

            // Picks the toast by outcome and hides the progress overlay in both cases.
            if (failed) {
                Toast.makeText(context, "Error to download", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.atp_downloaded, Toast.LENGTH_SHORT).show();
            }
            rl_main_progressbar.setVisibility(View.GONE);
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // The percent arrives as text and is parsed back to an int for the bar; the text view
            // shows it with a "%" sign.
            circularProgressbar.setProgress(Integer.parseInt(progress[0]));
            tv_progress_count.setText(progress[0] + "%");
        }
    }


    /**
     * Receives the record of a tapped row from HolderView's click listener, taken from the
     * filtered list.
     */
    public interface ChatMessageAdapterListner {
        void onPostSelected(ChatMessagePojo.Record allChatMessage);
    }


}
