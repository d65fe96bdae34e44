/*
 * Lets the user either edit an existing group's name and picture, or create a new group from a
 * name, a member list and an optional picture. The choice rests on members_user_id: when that
 * intent extra is empty the screen edits group_id, otherwise it creates a group. A picture comes
 * from the camera or gallery through selectImage and onActivityResult, then goes to cropDialog,
 * which saves the crop to the media store and records its file path in mediaPath. In edit mode the
 * crop is uploaded at once by uploadMediaFile, while in create mode the checkmark handler reads
 * mediaPath to pick createNewGroup or createGroupWithoutImage. Every successful save opens
 * MainActivity with nav_id "2" and finishes this screen.
 */
package bravabex.nailed.them;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;
import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import network.CallingWebService;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pojoClasses.RegistrationPojo;
import pojoClasses.ServerResponse;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Implements View.OnClickListener so the picture and the checkmark button share the single onClick
 * dispatcher below, which switches on the view id.
 */
public class CreateGroupProfile extends AppCompatActivity implements View.OnClickListener {
    private CallingWebService cw;
    private Preferences pf;
    /**
     * Holds the platform API level; it is read only by the StrictMode check in onCreate.
     */
    private int SDK_INT;
    private ProgressBar pbar_group_profile;
    private SmoothCheckBox scheck_group_prof;
    private CircleImageView img_group_profile;
    private View group_root_view;
    private EmojiconEditText emojicon_et_group_name;
    private ImageView emoji_img_goup_prof,img_checkmark_button;
    private EmojIconActions emojIcon;
    /**
     * members_user_id doubles as the mode flag: empty means edit an existing group. profile_image
     * is a server-relative path that is appended to the web service base address when loading the
     * picture and reused as a file name when re-uploading.
     */
    private String members_user_id="",profile_image="";
    /**
     * Set only when the change-image icon is tapped inside the zoom dialog, so the upload callback
     * can close that dialog after the server answers.
     */
    private Dialog Globel_dialog;
    private String userid="";
    private String group_id="";
    private String group_name="";
    /**
     * Records whether Picasso loaded the current group picture; onClick uses it to choose between
     * the zoom view and the image picker.
     */
    private Boolean image_true=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group_profile);
        this.setTitle("Group profile");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SDK_INT = android.os.Build.VERSION.SDK_INT;
        if (SDK_INT > 8)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        cw=new CallingWebService();
        pf=new Preferences();

        // Four string extras configure the screen; group_id, group_name and profile_image describe
        // an existing group, and members_user_id carries the members for a new one.
        Intent intent=getIntent();
        members_user_id=intent.getStringExtra("members_user_id");
        group_id=intent.getStringExtra("group_id");
        group_name=intent.getStringExtra("group_name");
        profile_image=intent.getStringExtra("profile_image");

        HashMap<String,String> map=pf.getUserDetails(getApplicationContext());
        // The logged-in user id comes from stored preferences under the "u_id" key and is sent
        // with every request below.
        userid=map.get("u_id");

        pbar_group_profile=(ProgressBar)findViewById(R.id.pbar_group_profile);
        scheck_group_prof=(SmoothCheckBox)findViewById(R.id.scheck_group_prof);
        // The check box is forced checked and made non-clickable, so it acts only as a status
        // mark; uploadMediaFile makes it visible after a successful picture upload.
        scheck_group_prof.setChecked(true);
        scheck_group_prof.setClickable(false);
        img_group_profile=(CircleImageView) findViewById(R.id.img_group_profile);
        img_checkmark_button=(ImageView) findViewById(R.id.img_checkmark_button);
        group_root_view= findViewById(R.id.group_root_view);
        emojicon_et_group_name=(EmojiconEditText)findViewById(R.id.emojicon_et_group_name);
        emoji_img_goup_prof=(ImageView)findViewById(R.id.emoji_img_goup_prof);

        img_group_profile.setOnClickListener(this);
        img_checkmark_button.setOnClickListener(this);

        // Binds the emoji popup to the root view and the name field, with emoji_img_goup_prof as
        // the toggle whose icon switches between the keyboard and smiley drawables.
        emojIcon = new EmojIconActions(this,group_root_view, emojicon_et_group_name,emoji_img_goup_prof);
        emojIcon.ShowEmojIcon();
        emojIcon.setIconsIds(R.drawable.ic_action_keyboard, R.drawable.smiley);

        emojIcon.setKeyboardListener(new EmojIconActions.KeyboardListener() {
            @Override
            public void onKeyboardOpen() {
                Log.e("keyboard_status", "Keyboard opened!");
            }

            @Override
            public void onKeyboardClose() {
                Log.e("keyboard_status", "Keyboard closed");
            }
        });

        emojicon_et_group_name.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("count=>",""+count+s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("onText=>",""+count+s);
                String text = s.toString();
                // Only the checkmark's look changes here, dimmed for an empty name and solid
                // otherwise; onClick re-checks for an empty name on its own.
                if (text.isEmpty()) {
                    img_checkmark_button.setImageResource(R.drawable.check_circle_light);
                }
                else {
                    img_checkmark_button.setImageResource(R.drawable.check_circle);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.e("AfterText=>",""+s);

            }
        });


        // Must run after the views are bound, since it writes into the name field and the picture
        // view.
        showGroupProfile();
    }

    /**
     * Fills the name field and loads the picture from the base address plus profile_image. Memory
     * and network caches are bypassed because uploadMediaFile reuses the existing file name, so a
     * cached copy could hide a freshly replaced picture.
     */
    private void showGroupProfile() {
        String image_url=cw.CommonWebApi+""+profile_image;
        Log.e("profile_pic=>",image_url);
        emojicon_et_group_name.setText(group_name);
        Picasso.with(getApplicationContext()).load(image_url).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE).placeholder(getResources().getDrawable(R.drawable.user_prof))
                .error(getResources().getDrawable(R.drawable.user_prof))
                .into(img_group_profile, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // Success enables the zoom view; on error the placeholder stays and a tap
                        // on the picture opens the picker instead.
                        image_true=true;
                    }

                    @Override
                    public void onError() {
                        image_true=false;

                    }
                });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Makes the action bar's up arrow behave exactly like the back key.
        onBackPressed();
        return true;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.img_group_profile:
                // Request codes 1 (camera) and 2 (gallery) must match the cases handled in
                // onActivityResult.
                if(image_true){
                    zoomGroupProfImage();
                }
                else
                    selectImage(1,2);

                break;
            case R.id.img_checkmark_button:

                // An empty name stops both edit and create, shows an inline error and moves focus
                // back to the field.
                if(emojicon_et_group_name.getText().toString().isEmpty()){
                    emojicon_et_group_name.setError("Enter group name");
                    emojicon_et_group_name.requestFocus();
                }
                else if(cw.isNetworkAvailable(getApplicationContext())){

                    // In edit mode only the name is sent here, because a new picture was already
                    // uploaded when its crop was confirmed.
                    if (members_user_id.isEmpty()){
                        editGroupName();
                    }
                    else {
                        // The progress dialog opened here is dismissed by the callbacks of
                        // whichever create call follows.
                        cw.showPrgressDialoge(CreateGroupProfile.this);

                        // mediaPath stays empty until a crop is confirmed, so it tells whether the
                        // new group has a picture.
                        if (mediaPath.isEmpty()){
                            createGroupWithoutImage();
                        }
                        else {
                            createNewGroup();
                        }

                    }

                }
                else {
                    Toast.makeText(getApplicationContext(),R.string.no_internet,Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Sends group_id, the user id and the current name text. A msg of "1" returns to MainActivity,
     * "0" or "2" shows a failure toast, and any other value only dismisses the progress dialog.
     */
    private void editGroupName() {

        cw.showPrgressDialoge(CreateGroupProfile.this);
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<RegistrationPojo> loginCall = apiService.groupNameChange(group_id,userid,emojicon_et_group_name.getText().toString());
        loginCall.enqueue(new retrofit2.Callback<RegistrationPojo>() {
            @Override
            public void onResponse(Call<RegistrationPojo> call, Response<RegistrationPojo> response) {
                cw.progressDialogeDissmiss();
                // A missing body, for example on a non-2xx reply, goes through onFailure so the
                // user sees the same error toast as for a network failure.
                if (response.body() == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String msg=response.body().getMsg();
                Log.e("msg=>",msg);
                if (msg.equals("1")){
                    Intent intent=new Intent(getApplicationContext(),MainActivity.class);
                    intent.putExtra("nav_id","2");
                    startActivity(intent);
                    finish();
                }
                else if (msg.equals("0")){
                    Toast.makeText(getApplicationContext(),"Unable to update",Toast.LENGTH_SHORT).show();
                }
                else if (msg.equals("2")){
                    Toast.makeText(getApplicationContext(),"Unable to update",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RegistrationPojo> call, Throwable t) {

                cw.progressDialogeDissmiss();
                Toast.makeText(getApplicationContext(),"Error",Toast.LENGTH_SHORT).show();
                Log.e("fail=>",t+" err");

            }

        });
    }

    /**
     * Shows the current picture full screen, copying the drawable already loaded into
     * img_group_profile instead of fetching it again.
     */
    private void zoomGroupProfImage() {

        final Dialog main_dialog = new Dialog(CreateGroupProfile.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        main_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        main_dialog.setContentView(R.layout.zoom_image);
        main_dialog.setCanceledOnTouchOutside(false);

        final ImageView img_change=(ImageView) main_dialog.findViewById(R.id.img_change_id);
        // The change icon is hidden while the dialog is built and shown again just before display,
        // further down.
        img_change.setVisibility(View.INVISIBLE);

        TextView txt_pname_id=(TextView)main_dialog.findViewById(R.id.txt_pname_id);
        txt_pname_id.setText(group_name);
        ImageView img_dismiss_id=(ImageView) main_dialog.findViewById(R.id.img_dismiss_id);

        img_dismiss_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_dialog.dismiss();
            }
        });

        final ImageView profile=(ImageView)main_dialog.findViewById(R.id.ppimage_id);
        profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap attaches a PhotoViewAttacher to the picture so it can be pinch-zoomed.
                PhotoViewAttacher photoAttacher= new PhotoViewAttacher(profile);
                photoAttacher.update();
            }
        });

        final ProgressBar bar=(ProgressBar)main_dialog.findViewById(R.id.pb_zoom_image);

        img_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores this dialog so the upload response can close it once the replacement
                // picture has been sent.
                Globel_dialog=main_dialog;
                selectImage(1,2);
            }
        });

        bar.setVisibility(View.GONE);
        img_change.setVisibility(View.VISIBLE);
        profile.setImageDrawable(img_group_profile.getDrawable());
        main_dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        main_dialog.show();
    }

    /**
     * Creates a group without a picture from the user id, the entered name and members_user_id;
     * the progress dialog was already opened by onClick.
     */
    private void createGroupWithoutImage() {

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<RegistrationPojo> loginCall = apiService.createNewGroupNoImage(
        userid,
        emojicon_et_group_name.getText().toString(),
        members_user_id);
        loginCall.enqueue(new retrofit2.Callback<RegistrationPojo>() {
            @Override
            public void onResponse(Call<RegistrationPojo> call, Response<RegistrationPojo> response) {
               cw.progressDialogeDissmiss();
                if (response.body() == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String msg=response.body().getMsg();
                // Only a msg of "1" counts as success; any other value, or a failed call, shows
                // the same error toast.
                if (msg.equals("1")){
                    Intent intent=new Intent(getApplicationContext(),MainActivity.class);
                    intent.putExtra("nav_id","2");
                    startActivity(intent);
                    finish();
                }
                else {
                    Toast.makeText(CreateGroupProfile.this, "Creating group error", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RegistrationPojo> call, Throwable t) {

               cw.progressDialogeDissmiss();
                Toast.makeText(CreateGroupProfile.this, "Creating group error", Toast.LENGTH_SHORT).show();

            }

        });

    }

    /**
     * Uploads the cropped file at mediaPath as a multipart "file" part, with its generated name,
     * the user id, the group name and the members as plain-text parts.
     */
    private void createNewGroup() {

        File file;

        Calendar timeStamp = Calendar.getInstance();
        // "hh" is the 12-hour field, so a picture taken at 15:05:09 gets "030509" as its time part
        // in the name.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_hhmmss");
        String filename_ts="IMG_GROUP_" + df.format(timeStamp.getTime()) + ".jpg";
        Log.e("filename_ts=>",filename_ts);

        Log.e("media__mediaPath=>",mediaPath);
        file = new File(mediaPath);
        RequestBody uri = RequestBody.create(MediaType.parse("*/*"), file);
        MultipartBody.Part uriToMultipart=  MultipartBody.Part.createFormData("file",
                filename_ts.replace(" ", ""), uri);

        RequestBody ImageToUri = RequestBody.create(
                MediaType.parse("text/plain"), filename_ts.replace(" ", ""));

        RequestBody u_id = RequestBody.create(
                MediaType.parse("text/plain"), userid);

        RequestBody group_name = RequestBody.create(
                MediaType.parse("text/plain"), emojicon_et_group_name.getText().toString());

        RequestBody members = RequestBody.create(
                MediaType.parse("text/plain"), members_user_id);

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<RegistrationPojo> loginCall = apiService.createNewGroup(uriToMultipart,
                ImageToUri,
                u_id,
                group_name,
                members);
        loginCall.enqueue(new retrofit2.Callback<RegistrationPojo>() {
            @Override
            public void onResponse(Call<RegistrationPojo> call, Response<RegistrationPojo> response) {

                // Here the progress dialog is dismissed only after the null check, because the
                // null path reaches onFailure, which dismisses it itself.
                RegistrationPojo registrationPojo = response.body();
                if (registrationPojo == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                cw.progressDialogeDissmiss();
                if (registrationPojo.getMsg().equals("1")) {

                    Intent intent=new Intent(getApplicationContext(),MainActivity.class);
                    intent.putExtra("nav_id","2");
                    startActivity(intent);
                    finish();
                }
                else {
                    Toast.makeText(CreateGroupProfile.this, "Error to create group", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<RegistrationPojo> call, Throwable t) {
                cw.progressDialogeDissmiss();

                Toast.makeText(CreateGroupProfile.this, "Error to create group", Toast.LENGTH_SHORT).show();
                Log.e("Group creating error=>", t+"");

            }
        });
    }

    /*....................Image upload code.......................*/
    // codes for camera selection
    private  Uri imageUri;
    /**
     * Opens a bottom sheet with camera, gallery and cancel buttons; the two request codes are
     * passed through to startActivityForResult.
     */
    public void selectImage(final int CAMERA_REQUEST, final int GALLERY_REQUEST) {

        View v = getLayoutInflater().inflate(R.layout.dialoge_camera_gallery, null);

        final BottomSheetDialog dialog = new BottomSheetDialog(CreateGroupProfile.this);
        dialog.setContentView(v);

        ImageButton btn_camera = (ImageButton)v.findViewById(R.id.btn_camera);
        ImageButton btn_gallery = (ImageButton) v.findViewById(R.id.btn_gallery);
        ImageButton btn_cancel = (ImageButton) v.findViewById(R.id.btn_cancel);

        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fades the tapped button from 30% to full opacity over four seconds as touch
                // feedback while the sheet closes.
                Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                animation1.setDuration(4000);
                v.startAnimation(animation1);
                dialog.dismiss();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Intent camerastart = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes its photo to temp.jpg in the external storage root.
                    // Because EXTRA_OUTPUT is set the result intent need not carry a Uri, so
                    // imageUri is kept for ImageToUploadAfterClicked.
                    File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");

                    camerastart.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    camerastart.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    imageUri = Uri.fromFile(file);
                    startActivityForResult(camerastart, CAMERA_REQUEST);
                }

                else {
                    Intent camerastart = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                    camerastart.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    camerastart.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                    imageUri = Uri.fromFile(file);
                    startActivityForResult(camerastart, CAMERA_REQUEST);
                }

                dialog.dismiss();
            }
        });

        btn_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                animation1.setDuration(4000);
                v.startAnimation(animation1);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // ACTION_PICK on the external images collection returns the chosen picture's
                    // content Uri in the result intent's data.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, GALLERY_REQUEST);
                }
                else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, GALLERY_REQUEST);
                }

                dialog.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    // code for image result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored; code 1 is the camera result and code 2 the
        // gallery result.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    ImageToUploadAfterClicked();
                    break;
                case 2:
                    ImageToUploadAfterPickedFromGallery(data);
                    break;
            }
        }
    }

    public void ImageToUploadAfterClicked() {
              try {
                // Crops the photo the camera wrote to the Uri saved in selectImage; any exception
                // is only logged.
                cropDialog("0",imageUri);
            } catch (Exception e) {
                  e.printStackTrace();
            }

    }

    public void ImageToUploadAfterPickedFromGallery(Intent data) {

        if (data.getData() != null) {
            try {
                // The gallery Uri replaces imageUri before cropping, so later steps see the picked
                // image rather than an earlier camera file.
                imageUri = data.getData();
                cropDialog("0",imageUri);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the full source bitmap for the open crop dialog; every rotation is computed from it,
     * not from the last rotated result.
     */
    private Bitmap CommonRotateBitmap;
    /**
     * Absolute rotation in degrees, stepped by 90; after 360 the next tap gives 450, which is
     * reset to 90, so the cycle is 90, 180, 270, 360, 90.
     */
    float angle = 0;
    /**
     * Mode "0", the only value passed here, locks the crop frame to a 1:1 square with the image
     * fitted to the view.
     */
    private void cropDialog(String mode,Uri uri) {

        final Dialog dialog_main = new Dialog(CreateGroupProfile.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog_main.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_main.setContentView(R.layout.dialoge_crop);
        dialog_main.setCanceledOnTouchOutside(false);

        // Cleared first so that a failed load leaves it null and the crop view is left without an
        // image.
        CommonRotateBitmap=null;
        final CropImageView mCropImageView = (CropImageView) dialog_main.findViewById(R.id.CropImageView_dialog);
        final ProgressBar progressBar_crop_profile=(ProgressBar)dialog_main.findViewById(R.id.progressBar_crop_profile);

        if(mode.equals("0")) {
            mCropImageView.setScaleType(CropImageView.ScaleType.FIT_CENTER);
            mCropImageView.setFixedAspectRatio(true);
            mCropImageView.setAspectRatio(1, 1);
        }

        // Loading can fail with IOException, or with OutOfMemoryError for a very large picture;
        // both are only logged, so the dialog still opens.
        try {
            CommonRotateBitmap=MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (CommonRotateBitmap!=null)
            mCropImageView.setImageBitmap(CommonRotateBitmap);

        ImageButton ibtn_compress_done = (ImageButton) dialog_main.findViewById(R.id.ibtn_compress_done);
        ImageButton ibtn_rotate_right  = (ImageButton) dialog_main.findViewById(R.id.ibtn_rotate_right);
        ImageButton ibtn_crop_cancel   = (ImageButton) dialog_main.findViewById(R.id.ibtn_crop_cancel);

        ibtn_compress_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Asks for confirmation before the crop is applied; the dialog cannot be cancelled
                // by touch or back, only by its buttons.
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateGroupProfile.this);
                builder.setMessage(getString(R.string.ca_set_this_image));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int getIndex) {

                        // Crops whatever the view currently shows, rotation included, scaled to
                        // the crop view's width and height.
                        Bitmap bm = mCropImageView.getCroppedImage(mCropImageView.getWidth(), mCropImageView.getHeight());
                        progressBar_crop_profile.setVisibility(View.VISIBLE);

                        img_group_profile.setImageBitmap(bm);
                        // call converter to get local path to pass
                        Uri CommonUriFile = getImageUri(bm);
                        Log.e("CommonUriFile=>", "" + CommonUriFile);
                        // The media store returns a content Uri, but the upload code needs a file
                        // path, so the DATA column of that row is queried. The result goes to the
                        // shared mediaPath that onClick reads.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Cursor cursor = getApplicationContext().getContentResolver().query(CommonUriFile, filePathColumn, null, null, null);

                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        mediaPath = cursor.getString(columnIndex);

                        progressBar_crop_profile.setVisibility(View.GONE);

                        // Edit mode uploads right away; create mode keeps mediaPath until the
                        // checkmark is pressed.
                        if (members_user_id.isEmpty())
                        uploadMediaFile(mediaPath);

                        // Closes both the confirmation and the crop dialog, returning to the
                        // profile screen.
                        dialog.dismiss();
                        dialog_main.dismiss();
                    }
                });

                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int getIndex) {

                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.setCancelable(false);
                alertDialog.show();

            }
        });

        ibtn_rotate_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    angle += 90;
                    if (angle > 360) {
                        angle = 90;
                    }
                    // Rotating from the unchanged source by the absolute angle keeps repeated taps
                    // from degrading the image; only the view gets the rotated copy.
                    Bitmap rotatedBitmap = rotateImage(CommonRotateBitmap, angle);
                    mCropImageView.setImageBitmap(rotatedBitmap);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private Bitmap rotateImage(Bitmap source, float angle) {

                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                // With filtering on, a 90 or 270 degree turn swaps the output's width and height.
                return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            }
        });

        ibtn_crop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_main.dismiss();
            }
        });

        dialog_main.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        dialog_main.show();
    }

    /**
     * Empty until a crop is confirmed; once set it points to the saved crop's file on the device.
     */
    private String mediaPath="";
    /**
     * Uploads the picture at path for group_id. With no existing picture it uses a fresh
     * timestamped name; otherwise it reuses the second "/" segment of profile_image, so "x/y.jpg"
     * gives "y.jpg".
     */
    private void uploadMediaFile(String path) {
        cw.showPrgressDialoge(CreateGroupProfile.this);

        String file_name="";

        if (profile_image.trim().length()==0){

            Calendar timeStamp = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_hhmmss");
            String filename_ts="IMG_GROUP_" + df.format(timeStamp.getTime()) + ".jpg";
            file_name=filename_ts.replace(" ", "");
            Log.e("filename_ts=>",filename_ts);
        }
        else {
            file_name=profile_image.split("/")[1];

        }

        Log.e("media__mediaPath=>",path);

        File file = new File(path);

        MultipartBody.Part file_up = MultipartBody.Part.createFormData("file",
                file_name, RequestBody.create(MediaType.parse("*/*"), file));

        RequestBody file_name_body = RequestBody.create(
                MediaType.parse("text/plain"), file_name);

        RequestBody group_id_body = RequestBody.create(
                MediaType.parse("text/plain"), group_id);

        RequestBody user_id_body = RequestBody.create(
                MediaType.parse("text/plain"), userid);

        // The inline bar is shown alongside the progress dialog, and both are hidden in either
        // callback.
        pbar_group_profile.setVisibility(View.VISIBLE);

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<ServerResponse> loginCall = apiService.groupImageChange(file_up,
                file_name_body,
                group_id_body,
                user_id_body);

        loginCall.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {

                cw.progressDialogeDissmiss();
                ServerResponse serverResponse = response.body();
                pbar_group_profile.setVisibility(View.GONE);
                Log.e("serverResponse=>",""+serverResponse);
                if (serverResponse != null) {

                    // A non-null answer closes the zoom dialog if the upload started there;
                    // Globel_dialog is not cleared afterwards.
                    if (Globel_dialog != null){
                        Globel_dialog.dismiss();
                    }

                    // Either way the server's message is shown, but only success reveals the check
                    // mark.
                    if (serverResponse.getSuccess()) {
                        scheck_group_prof.setVisibility(View.VISIBLE);
                        Toast.makeText(getApplicationContext(), serverResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(getApplicationContext(), serverResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else {
                    Log.e("Response", "" + response);
                }

            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                cw.progressDialogeDissmiss();
                pbar_group_profile.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Writes the bitmap into the media store under the title "Title" and parses the returned
     * string into a content Uri, which cropDialog then resolves to a file path.
     */
    private Uri getImageUri(Bitmap finalBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getApplication().getContentResolver(), finalBitmap, "Title", null);
        return Uri.parse(path);
    }
/*....................Image upload code.......................*/
}
