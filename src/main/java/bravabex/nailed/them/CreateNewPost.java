/*
 * Builds a post screen where the user attaches one photo, video or audio clip, writes text, picks
 * a tag and sends the post to the server through Retrofit. Each attach row launches a picker or
 * recorder with a request code from 1 to 6. onActivityResult stores the same digit in filetype,
 * then sends photos to a crop dialog and other media to fileCursor, and each of these ends by
 * setting mediaPath. uploadFile reads mediaPath, filetype, the message, tagname and userid to
 * choose between a multipart media upload and a text-only call. Tags are requested in onCreate and
 * fill the spinner when the reply arrives.
 */
package bravabex.nailed.them;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import network.CallingWebService;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pojoClasses.AllTagsPojo;
import pojoClasses.ServerResponse;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the single click listener for the attach rows, the upload button, the audio play button,
 * the preview image and the message field, and onClick dispatches by view id. A click on the
 * preview image matches no case and does nothing.
 */
public class CreateNewPost  extends AppCompatActivity implements View.OnClickListener{
    /**
     * Target file of the camera capture. It is kept in a field because the request 1 result is
     * read from here, not from the returned intent.
     */
    private Uri imageUri;
    /**
     * Full-size bitmap loaded by cropDialog and reset to null at the start of each dialog. Every
     * rotation is computed from this original.
     */
    private Bitmap CommonRotateBitmap;
    private int SDK_INT;
    /**
     * Projection used by getFileId to read only the media row id.
     */
    String[] mediaColumns = { MediaStore.Video.Media._ID };
    Preferences pref;
    /**
     * Filesystem path of the chosen or cropped media. Empty means nothing has been resolved yet,
     * which uploadFile checks before sending.
     */
    String mediaPath = "";
    /**
     * Media kind, equal to the request code that produced it: 1 camera photo, 2 gallery photo, 3
     * gallery video, 4 recorded video, 5 picked audio, 6 recorded audio. 0 means no media. The
     * value is sent to the server as is.
     */
    String filetype = "0";
    String userid = "";
    /**
     * Tag sent with the post. It stays #All unless the user picks a real entry in the spinner.
     */
    String tagname = "#All";
    /**
     * Absolute rotation in degrees for the crop dialog, cycling 90, 180, 270, 360 and then back to
     * 90.
     */
    float angle = 0;
    private ImageView img_posted_file,img_newpost_play_pause_audio;
    private LinearLayout ll_camera_image,ll_gallery_image,ll_video_video,ll_video_record,ll_select_audio,ll_record_audio,ll_create_audio_file;
    private Button btn_upload_post;
    private EditText et_post_msg;
    private CallingWebService cw;
    /**
     * Plays the attached audio. fileCursor sets its data source and prepares it, and mediaPlayer
     * toggles between play and pause.
     */
    MediaPlayer player = new MediaPlayer();
    Spinner spinner_tags;

    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private static final String APP_ID = "ca-app-pub-0000000000000000~0000000000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_new_post);

        cw = new CallingWebService();

        setTitle("Create Post");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MobileAds.initialize(this, APP_ID);

        // The seconds timestamp and the formatted date built here are only logged.
        Long tsLong = System.currentTimeMillis()/1000;
        String stringTS = tsLong.toString();


        Calendar c = Calendar.getInstance();
        String formattedDate = new SimpleDateFormat("yyyyMMdd_hhmmssa").format(c.getTime());
        Log.e("timestamp_filename=>","Current Date : " + formattedDate+"___"+stringTS);



        SDK_INT = Build.VERSION.SDK_INT;
        if (SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

        }

        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        pref=new Preferences();
        HashMap<String, String> user = pref.getUserDetails(getApplicationContext());
        // The user id saved in preferences goes with every tag and post request. A missing u_id
        // entry leaves it null.
        userid = user.get("u_id");

        spinner_tags=(Spinner) findViewById(R.id.spinner_tags);
        img_posted_file=(ImageView) findViewById(R.id.img_posted_file);
        ll_camera_image=(LinearLayout)findViewById(R.id.ll_camera_image);
        ll_gallery_image=(LinearLayout)findViewById(R.id.ll_gallery_image);
        ll_video_video=(LinearLayout)findViewById(R.id.ll_video_video);
        ll_video_record=(LinearLayout)findViewById(R.id.ll_video_record);
        ll_select_audio=(LinearLayout)findViewById(R.id.ll_select_audio);
        ll_record_audio=(LinearLayout)findViewById(R.id.ll_record_audio);
        ll_create_audio_file=(LinearLayout) findViewById(R.id.ll_create_audio_file);
        btn_upload_post=(Button)findViewById(R.id.btn_upload_post);
        img_newpost_play_pause_audio=(ImageView)findViewById(R.id.img_newpost_play_pause_audio);


        img_posted_file.setOnClickListener(this);
        ll_camera_image.setOnClickListener(this);
        ll_gallery_image.setOnClickListener(this);
        ll_video_video.setOnClickListener(this);
        ll_video_record.setOnClickListener(this);
        ll_select_audio.setOnClickListener(this);
        ll_record_audio.setOnClickListener(this);
        btn_upload_post.setOnClickListener(this);
        img_newpost_play_pause_audio.setOnClickListener(this);

        et_post_msg=(EditText)findViewById(R.id.et_post_msg);
        et_post_msg.setOnClickListener(this);
        // Tags are fetched as soon as the views are wired, so the spinner stays empty until the
        // reply arrives.
        checkInternet();

    }

    /**
     * Without a connection, only a toast is shown and the spinner is never filled, which leaves
     * tagname at #All.
     */
    private void checkInternet(){
        if (cw.isNetworkAvailable(getApplicationContext())){
            getAllTags();
        }else {
            cw.showInternetToast(this);
        }
    }


    /**
     * Loads the tag list asynchronously. Retrofit on Android delivers the callbacks on the main
     * thread, so the spinner and toasts can be touched directly.
     */
    private void getAllTags(){
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<AllTagsPojo> call = apiService.getAllTags(userid);
        call.enqueue(new Callback<AllTagsPojo>() {
            @Override
            public void onResponse(Call<AllTagsPojo> call, Response<AllTagsPojo> response) {
                final AllTagsPojo offerPojo = response.body();
                if (offerPojo == null) {
                    // A missing body, such as the one from a non-2xx reply, is routed into
                    // onFailure with the status code. For example, a 500 reply logs an exception
                    // reading HTTP 500.
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String msg = offerPojo.getMsg();
                List<AllTagsPojo.Record> offerlist = offerPojo.getRecords();

                // The server signals success with msg 1. A placeholder goes in at index 0 so the
                // spinner has a neutral first entry, so three tags give an adapter of four items.
                if (msg.equals("1")){
                   List<String> tags = new ArrayList<>();
                    tags.add("# Tag");
                    for (int i = 0; i < offerlist.size(); i++) {
                        tags.add(offerlist.get(i).getTagName());
                    }

                    showTagsSpinner(tags);

                }else {
                    Toast.makeText(CreateNewPost.this,"No Tag available",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AllTagsPojo> call, Throwable t) {
                Toast.makeText(CreateNewPost.this,"No data",Toast.LENGTH_SHORT).show();
                Log.e("fail=>",t+" err");
            }
        });
    }

    private void showTagsSpinner(List<String> tags) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tags);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_tags.setAdapter(dataAdapter);
        spinner_tags.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder and is ignored. The spinner selects 0 when it is
                // bound, which leaves #All, and choosing the placeholder after a real tag keeps
                // that earlier tag.
                if (i != 0){
                    tagname = spinner_tags.getItemAtPosition(i).toString();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }



    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    /**
     * Resolves the media row id of a video URI and asks the media store for its micro thumbnail.
     * The result is a bitmap, not a path.
     */
    public Bitmap getThumbnailPathForLocalFile(Activity context, Uri fileUri) {
        long fileId = getFileId(context, fileUri);
        return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
                fileId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
    }

    /**
     * Reads the _ID column of the first row, and an empty result gives 0. The id is read with
     * getInt, so it is narrowed to int before being widened back to long. managedQuery hands the
     * cursor to the activity to manage, so it is not closed here.
     */
    public long getFileId(Activity context, Uri fileUri) {
        Cursor cursor = context.managedQuery(fileUri, mediaColumns, null, null, null);
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            return cursor.getInt(columnIndex);
        }
        return 0;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.ll_camera_image:
                   cameraImage();
                   break;
            case R.id.ll_gallery_image:
                   selectGalleryImage();
                   break;
            case R.id.ll_video_video:
                selectVideoGallery();
                   break;
            case R.id.ll_video_record:
                recordVideo();
                   break;
            case R.id.ll_select_audio:
                selectAudio();
                   break;
            case R.id.ll_record_audio:
                recordAudio();
                   break;
            case R.id.btn_upload_post:
                uploadFile();
                   break;
            case R.id.img_newpost_play_pause_audio:
                   mediaPlayer();
                   break;
            case R.id.et_post_msg:
                // From its first tap onward, the message field shows its text cursor.
                et_post_msg.setCursorVisible(true);
                   break;
        }
    }

    /**
     * Pausing swaps the icon to play. Starting swaps it to pause and registers a completion
     * listener that restores the play icon when the clip ends.
     */
    private void mediaPlayer(){

        if (player.isPlaying()){
            img_newpost_play_pause_audio.setImageResource(R.drawable.play_circle);
            player.pause();
        }else {
            player.start();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    img_newpost_play_pause_audio.setImageResource(R.drawable.play_circle);
                }
            });
            Log.e("duration=>",player.getDuration()+"");
            img_newpost_play_pause_audio.setImageResource(R.drawable.pause_circle);
        }
    }

    private void recordAudio(){
        // Asks a recorder app for a new clip, whose URI comes back under request 6.
        startActivityForResult(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION), 6);
    }

    private void selectAudio(){
        // Any app that returns audio content may answer, and the result arrives under request 5.
        Intent chooseAudio = new Intent();
        chooseAudio.setType("audio/*");
        chooseAudio.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(chooseAudio, 5);
    }

    private void  selectVideoGallery(){
        // The picked video returns under request 3.
        Intent videoIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(videoIntent, 3);
    }

    private void selectGalleryImage(){
        // The picked photo returns under request 2 and then goes through the crop dialog.
        Intent getImageFromGallery = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(getImageFromGallery, 2);
    }
    private void  cameraImage(){
        // The camera writes its full-size photo to temp.jpg at the external storage root,
        // replacing any earlier one.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(android.os.Environment.getExternalStorageDirectory(),  "temp.jpg");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(file));
        imageUri=Uri.fromFile(file);
        startActivityForResult(intent, 1);
    }

    private void recordVideo(){
        Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Starts only when some app can handle video capture. Otherwise the tap does nothing.
        if (takeVideoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takeVideoIntent, 4);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 1 && resultCode == RESULT_OK) {
                filetype = "1";
                try {

                    // The first argument is not 0, so the crop area is left free instead of being
                    // locked to a square.
                    cropDialog("1",imageUri);
                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }
            else if (requestCode == 2 && resultCode == RESULT_OK) {
                if(data!=null)
                {
                    // mediaPath is not cleared here, so a path from an earlier pick stays in place
                    // until a crop is confirmed.
                    filetype = "2";
                    Uri selectedImage = data.getData();
                    try {

                        cropDialog("1",selectedImage);

                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }

                }
            }
            else if (requestCode == 3 && resultCode == RESULT_OK) {
                if(data!=null)
                {
                    filetype = "3";
                    Uri selectedImageUri = data.getData();
                    fileCursor(selectedImageUri);
                }
            }else if (requestCode == 4 && resultCode == RESULT_OK) {
                if(data!=null)
                {
                    filetype = "4";
                    Uri selectedImageUri = data.getData();
                    fileCursor(selectedImageUri);
                }
            }else  if (requestCode == 5 && resultCode == RESULT_OK) {
                if(data!=null)
                {
                    filetype = "5";
                    Uri selectedImageUri = data.getData();
                    fileCursor(selectedImageUri);
                }
            }else if (requestCode == 6 && resultCode == RESULT_OK) {
                if(data!=null)
                {
                    filetype = "6";
                    Uri selectedImageUri = data.getData();
                    fileCursor(selectedImageUri);
                }
            }
        } catch (Exception e) {
            Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads the DATA column of the returned URI to get a filesystem path, then updates the preview
     * by filetype. Video types show a mini thumbnail built from that path. Audio types load the
     * player from the URI and show the audio row in place of the image.
     */
    private void fileCursor(Uri selectedImageUri){
        Log.e("CommonUriFile=>",selectedImageUri+ "");

        String[] filePathColumn = { MediaStore.Images.Media.DATA };

        // Get the cursor
        Cursor cursor = getContentResolver().query(selectedImageUri,  filePathColumn, null, null, null);

        // The result of moveToFirst is not checked, so an empty cursor makes getString throw. That
        // exception reaches the catch in onActivityResult.
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);

        mediaPath = cursor.getString(columnIndex);

        if (filetype.equals("1") || filetype.equals("2")){

            Bitmap preview_bitmap = BitmapFactory.decodeFile(mediaPath);
            img_posted_file.setImageBitmap(preview_bitmap);
            img_posted_file.setVisibility(View.VISIBLE);

            ll_create_audio_file.setVisibility(View.GONE);

        }else if (filetype.equals("3") || filetype.equals("4")){

            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mediaPath,
                    MediaStore.Images.Thumbnails.MINI_KIND);

            img_posted_file.setImageBitmap(bitmap);
            img_posted_file.setVisibility(View.VISIBLE);

            ll_create_audio_file.setVisibility(View.GONE);

        }else if (filetype.equals("5") || filetype.equals("6")){
            try {
                player.setDataSource(getApplicationContext(), selectedImageUri);
                // prepare runs synchronously on the main thread. An IOException is only printed,
                // and the audio row is still shown.
                player.prepare();
            } catch (IOException e) {
                e.printStackTrace();
            }

            img_posted_file.setVisibility(View.GONE);
            ll_create_audio_file.setVisibility(View.VISIBLE);
        }
        cursor.close();
    }

    private void uploadFile(){
        if (cw.isNetworkAvailable(this)){
            // A media post is sent when either a path or a non-"0" filetype is present, and the
            // message text then goes along as its caption. A filetype without a path (a crop
            // that was cancelled) asks for a file. The text-only endpoint is used only when
            // neither is set, and an empty message is refused with a toast.
            if (mediaPath.isEmpty() && !filetype.equals("0")) {
                Toast.makeText(this, R.string.pc_choose_file, Toast.LENGTH_SHORT).show();
            } else if (!mediaPath.isEmpty() || !filetype.equals("0") ){
                cw.showPrgressDialoge(this);
                uploadMediaFile();
            }else if (!et_post_msg.getText().toString().isEmpty()){
                cw.showPrgressDialoge(this);
                 uploadTextFile();
            }
            else {
                Toast.makeText(this,"Please write your post",Toast.LENGTH_SHORT).show();
            }
        }else {
            cw.showInternetToast(this);
        }
    }

    /**
     * Sends the file as multipart form data together with plain-text parts for the name, user,
     * message, filetype, tag and type.
     */
    private void uploadMediaFile() {


        Calendar c = Calendar.getInstance();
        // hh is a 12-hour clock with no AM/PM marker, so names formed at 03:15:00 and at 15:15:00
        // on the same day are identical.
        String ts = new SimpleDateFormat("yyyyMMdd_hhmmss").format(c.getTime());
        String filename = getString(R.string.app_name)+"_"+ts;

        Log.e("filename_ts=>",filename);

        Log.e("media__mediaPath=>",mediaPath);

        File file = new File(mediaPath);

        String myStringFilename = file.getName();
        // The extension keeps its dot: clip.mp4 gives .mp4. A name with no dot makes lastIndexOf
        // return -1, and substring then throws.
        String Extension = myStringFilename.substring(myStringFilename.lastIndexOf("."),myStringFilename.length());

        // create RequestBody instance from file
        RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), file);
        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", filename.replace(" ","")+Extension, requestFile);

        RequestBody file_name = RequestBody.create(MediaType.parse("text/plain"),filename.replace(" ","")+Extension);
        RequestBody userideename = RequestBody.create(MediaType.parse("text/plain"),userid);
        RequestBody postmsg = RequestBody.create(MediaType.parse("text/plain"),et_post_msg.getText().toString());
        RequestBody file_type = RequestBody.create(MediaType.parse("text/plain"),filetype);
        RequestBody tagName = RequestBody.create(MediaType.parse("text/plain"),tagname);
        // A fixed type of 0, the same value the text-only call sends.
        RequestBody type = RequestBody.create(MediaType.parse("text/plain"),"0");


        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<ServerResponse> call = apiService.uploadFile(body,file_name,userideename,postmsg,file_type,tagName,type);
        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse serverResponse = response.body();

                // The progress dialog is dismissed before the body is checked, so it closes on
                // every reply.
                cw.progressDialogeDissmiss();

                Log.e("serverResponse=>",serverResponse+"");
                if (serverResponse != null) {

                    if (serverResponse.getSuccess()) {

                        // On success, the main screen opens with an empty nav_id and this screen
                        // finishes, so back does not return to the draft.
                        Intent nav = new Intent(getApplicationContext(), MainActivity.class);
                        nav.putExtra("nav_id","");
                        startActivity(nav);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), serverResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A missing body is only logged, and the user stays on this screen with no
                    // message.
                    Log.e("Response", "" + serverResponse);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                cw.progressDialogeDissmiss();
                // A transport failure closes the dialog and is only logged, with no toast.
                Log.e("upload_error=>",t+ "");
            }
        });

    }

    /**
     * Posts the message text alone with the tag and the fixed type 0. Reply handling mirrors
     * uploadMediaFile, and a failure closes the dialog silently.
     */
    private void uploadTextFile() {

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<ServerResponse> call = apiService.uploadTextPost(userid,et_post_msg.getText().toString(),tagname,"0");
        call.enqueue(new Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                cw.progressDialogeDissmiss();
                ServerResponse serverResponse = response.body();
                Log.e("serverResponse=>",serverResponse+"");
                if (serverResponse != null) {

                    if (serverResponse.getSuccess()) {

                        Intent nav = new Intent(getApplicationContext(), MainActivity.class);
                        nav.putExtra("nav_id","");
                        startActivity(nav);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), serverResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e("Response", "" + serverResponse);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                cw.progressDialogeDissmiss();
            }
        });

    }


    /**
     * Shows a full-screen crop dialog for the image at the given URI. A first argument of 0 locks
     * a square, fit-centre crop, and any other value leaves the crop free. Confirming crops the
     * image, saves it to the media store and stores its file path in mediaPath. Cancelling leaves
     * mediaPath as it was.
     */
    private void cropDialog(final String proposal_id, final Uri CommonImageUri) {

        angle = 0;

        final Dialog dialog_main = new Dialog(this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog_main.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_main.setContentView(R.layout.dialoge_crop);
        dialog_main.setCanceledOnTouchOutside(false);
        CommonRotateBitmap=null;

        final CropImageView mCropImageView = (CropImageView) dialog_main.findViewById(R.id.CropImageView_dialog);
        final ProgressBar progressBar_crop_profile = (ProgressBar) dialog_main.findViewById(R.id.progressBar_crop_profile);

        if(proposal_id.equals("0")){

            mCropImageView.setScaleType(CropImageView.ScaleType.FIT_CENTER);
            mCropImageView.setFixedAspectRatio(true);
            mCropImageView.setAspectRatio(1,1);
        }
        try {


            // Loads the full-size image. On IOException or OutOfMemoryError the bitmap stays null
            // and the crop view is left empty.
            CommonRotateBitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), CommonImageUri);



        } catch (IOException e) {
            e.printStackTrace();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (CommonRotateBitmap != null) {
            mCropImageView.setImageBitmap(CommonRotateBitmap);

        }


        final ImageButton ibtn_compress_done = (ImageButton) dialog_main.findViewById(R.id.ibtn_compress_done);
        final ImageButton ibtn_rotate_right = (ImageButton) dialog_main.findViewById(R.id.ibtn_rotate_right);
        final ImageButton ibtn_rotate_cancel = (ImageButton) dialog_main.findViewById(R.id.ibtn_crop_cancel);

        ibtn_compress_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(CreateNewPost.this);
                builder.setMessage(getString(R.string.ca_set_this_image));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {

                        // The crop output is scaled to the view's current width and height, not to
                        // the source resolution.
                        Bitmap cropped = mCropImageView.getCroppedImage(mCropImageView.getWidth(), mCropImageView.getHeight());

                        img_posted_file.setVisibility(View.VISIBLE);
                        progressBar_crop_profile.setVisibility(View.VISIBLE);
                        img_posted_file.setImageBitmap(cropped);

                        // The cropped bitmap is saved as a new media store image, so its DATA path
                        // can be uploaded like any other file.
                        Uri selectedImageUri = getImageUri(cropped);

                        Log.e("CommonUriFile=>",selectedImageUri+ "");

                        String[] filePathColumn = { MediaStore.Images.Media.DATA };

                        // Get the cursor
                        Cursor cursor = getApplicationContext().getContentResolver().query(selectedImageUri,  filePathColumn, null, null, null);

                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        cursor.getString(columnIndex);
                        mediaPath = cursor.getString(columnIndex);

                        progressBar_crop_profile.setVisibility(View.GONE);
                        dialog.dismiss();
                        dialog_main.dismiss();

                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.setCancelable(false);
                alert.show();

            }
        });

        ibtn_rotate_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Each tap adds 90, and once the angle passes 360 the next tap wraps to 90,
                    // giving 90, 180, 270, 360, 90. Rotation always starts from the original
                    // bitmap, so the angle is absolute. If loading failed, the null source throws,
                    // and the exception is caught and printed.
                    angle = angle + 90;
                    if (angle > 360){
                        angle = 90;
                    }


                    Bitmap b =rotateImage(CommonRotateBitmap, angle);
                    mCropImageView.setImageBitmap(b);
                }catch (OutOfMemoryError e){
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Builds a rotated, filtered copy. For 90 and 270 degrees the width and height swap.
            private Bitmap rotateImage(Bitmap source, float angle) {
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                        matrix, true);
            }
        });

        ibtn_rotate_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes the dialog without touching mediaPath.
                dialog_main.dismiss();

            }
        });



        // Stretches the dialog window to fill the screen before it is shown.
        dialog_main.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog_main.show();



    }

    /**
     * insertImage writes the bitmap as a new gallery entry titled Title and returns its content
     * URI as a string. If the insert fails, that string is null and Uri.parse throws.
     */
    private Uri getImageUri(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getApplicationContext().getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


}
