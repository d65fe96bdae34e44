/*
 * Shows the signed-in user's own profile and lets them replace its picture. onCreateView reads the
 * user id from Preferences, loads the picture from a server URL built from that id, and fetches
 * the counts and contact details through Retrofit into the text views. The change icon and the
 * zoom dialog both open a camera/gallery bottom sheet; onActivityResult sends the result to
 * cropDialog, which shows a square crop with rotation. On confirm, the cropped bitmap is written
 * to MediaStore, its file path is looked up, and it is uploaded as IMG_<id>_PROFILE.jpg. The
 * fields userid, imageUri, ImageName and Globel_dialog carry state between these steps, so their
 * order matters.
 */
package bravabex.nailed.them;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import network.CallingWebService;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pojoClasses.SelfUserProfilePojo;
import pojoClasses.ServerResponse;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Implements View.OnClickListener itself, so the single onClick switch on view id handles all five
 * tappable views wired up in onCreateView.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {
    private CircleImageView img_login_user_profile;
    /**
     * CommonRotateBitmap holds the bitmap decoded from the chosen image and is the source that
     * every rotation starts from; final_rotated_bitmap_image keeps the latest rotated copy.
     */
    private Bitmap final_rotated_bitmap_image, CommonRotateBitmap;
    /**
     * Absolute rotation in degrees applied to CommonRotateBitmap. It is a field and cropDialog
     * does not reset it, so a new crop dialog continues from the last value.
     */
    float angle = 0;
    private String mediaPath = "";
    /**
     * ImageName is set in onActivityResult before any crop or upload. The upload methods send it
     * both as the multipart file name and as a separate text part.
     */
    private String ImageName = "", mMediaString = "";
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    private Preferences pref;
    private int SDK_INT;
    /**
     * For the camera, this is set to the temp.jpg file Uri before capture starts, and the result
     * is read back from here rather than from the returned intent. For the gallery, it is
     * overwritten with the picked content Uri.
     */
    private Uri imageUri;
    /**
     * Read from preferences in onCreateView. Every image file name and every extra passed to the
     * follower and post screens is built from it.
     */
    private String userid = "";
    /**
     * Holds the zoom dialog when the picker was started from it, so that uploadMediaFile can close
     * it after a response with a body.
     */
    private Dialog Globel_dialog;
    private ImageView img_profile_change;
    private ProgressBar progressBar_profile;
    private TextView tv_self_user_post, tv_self_user_follower, tv_self_user_following, tv_selfuser_nailedit_id,
            tv_selfuser_fullname, tv_selfuser_mobile, tv_selfuser_emailid, tv_selfuser_address;
    /**
     * Shown checked and made unclickable in onCreateView, so it acts as a display-only indicator;
     * uploads make it visible on success.
     */
    private SmoothCheckBox profile_smooth_check;
    /**
     * Shared helper for the network check, the progress dialog, the connectivity toast and the
     * CommonWebApi base URL.
     */
    private CallingWebService cw;
    private LinearLayout ll_profile_post, ll_profile_follower, ll_profile_following;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        getActivity().setTitle("Profile");
        pref = new Preferences();
        SDK_INT = Build.VERSION.SDK_INT;
        // On API levels above 8, installs a thread policy built with permitAll and a VM policy
        // built with no options, replacing any policies set earlier in the process.
        if (SDK_INT > 8) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }
        cw = new CallingWebService();
        progressBar_profile = (ProgressBar) view.findViewById(R.id.progressBar_profile);
        profile_smooth_check = (SmoothCheckBox) view.findViewById(R.id.profile_smooth_check);
        // Checked and non-clickable, so the user cannot toggle it.
        profile_smooth_check.setChecked(true);
        profile_smooth_check.setClickable(false);
        HashMap<String, String> url = pref.getUserDetails(getActivity());
        // userid must be set here before showProfileImage runs, because the picture URL and the
        // upload file name both embed it.
        userid = url.get("u_id");

        tv_self_user_post = (TextView) view.findViewById(R.id.tv_self_user_post);
        tv_self_user_follower = (TextView) view.findViewById(R.id.tv_self_user_follower);
        tv_self_user_following = (TextView) view.findViewById(R.id.tv_self_user_following);
        tv_selfuser_nailedit_id = (TextView) view.findViewById(R.id.tv_selfuser_nailedit_id);
        tv_selfuser_fullname = (TextView) view.findViewById(R.id.tv_selfuser_fullname);
        tv_selfuser_mobile = (TextView) view.findViewById(R.id.tv_selfuser_mobile);
        tv_selfuser_emailid = (TextView) view.findViewById(R.id.tv_selfuser_emailid);
        tv_selfuser_address = (TextView) view.findViewById(R.id.tv_selfuser_address);

        img_profile_change = (ImageView) view.findViewById(R.id.img_profile_change);
        img_login_user_profile = (CircleImageView) view.findViewById(R.id.img_login_user_profile);

        ll_profile_post = (LinearLayout) view.findViewById(R.id.ll_profile_post);
        ll_profile_follower = (LinearLayout) view.findViewById(R.id.ll_profile_follower);
        ll_profile_following = (LinearLayout) view.findViewById(R.id.ll_profile_following);

        img_login_user_profile.setOnClickListener(this);
        img_profile_change.setOnClickListener(this);
        ll_profile_post.setOnClickListener(this);
        ll_profile_follower.setOnClickListener(this);
        ll_profile_following.setOnClickListener(this);
        // The picture load and the details request run independently; only the details request is
        // gated on the network check.
        showProfileImage();
        checkInternet();

        return view;
    }

    private void checkInternet() {
        // Details are requested only when a network is available. Otherwise a toast is shown and
        // the text views keep their layout defaults.
        if (cw.isNetworkAvailable(getActivity())) {
            showSelfUserProf();
        } else {
            cw.showInternetToast(getActivity());
        }
    }

    private void showProfileImage() {
        // The file name follows a fixed pattern; for example, userid "42" gives
        // "IMG_42_PROFILE.jpg" under CommonWebApi + "uploaded_files/", the same name the upload
        // sends.
        String ImageName = "IMG_" + userid + "_PROFILE.jpg";
        String processUrl = cw.CommonWebApi + "uploaded_files/" + ImageName;
        Log.e("profile_pic=>", processUrl);
        progressBar_profile.setVisibility(View.VISIBLE);
        // The memory and network cache are both bypassed because an upload reuses the same URL; a
        // cached copy would keep showing the old picture.
        Picasso.with(getActivity()).load(processUrl)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(getResources().getDrawable(R.drawable.user_prof))
                .error(getResources().getDrawable(R.drawable.user_prof))
                .into(img_login_user_profile, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar_profile.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progressBar_profile.setVisibility(View.GONE);
                    }
                });
    }

    private void showSelfUserProf() {
        // The progress dialog shown here is dismissed in both onResponse and onFailure, so each
        // path of the async call closes it.
        cw.showPrgressDialoge(getActivity());

        HashMap<String, String> url = pref.getUserDetails(getActivity());
        // Local copy read again from preferences; it shadows the userid field inside this method.
        final String userid = url.get("u_id");

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<SelfUserProfilePojo> call = apiService.getSelfUserProf(userid);
        call.enqueue(new retrofit2.Callback<SelfUserProfilePojo>() {
            @Override
            public void onResponse(Call<SelfUserProfilePojo> call, Response<SelfUserProfilePojo> response) {
                cw.progressDialogeDissmiss();
                SelfUserProfilePojo obj = response.body();
                // A missing body, as with an error status, is routed to onFailure with a message
                // such as "HTTP 500", so the failure path handles both cases.
                if (obj == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String responseCode = obj.getMsg();
                // Only msg "1" fills the views, and only from the first record; any other value
                // leaves them as they were.
                if (responseCode.equals("1")) {
                    List<SelfUserProfilePojo.Record> recordList = obj.getRecords();
                    tv_self_user_post.setText(recordList.get(0).getPosts());
                    tv_self_user_follower.setText(recordList.get(0).getFollowersStatus());
                    tv_self_user_following.setText(recordList.get(0).getFollowingStatus());
                    tv_selfuser_nailedit_id.setText(recordList.get(0).getNaileditId());
                    tv_selfuser_fullname.setText(recordList.get(0).getFullname());
                    tv_selfuser_mobile.setText(recordList.get(0).getMobileno());
                    tv_selfuser_emailid.setText(recordList.get(0).getEmailid());
                    // Shows the address as "City, State, Country", e.g. "Pune, Maharashtra,
                    // India".
                    tv_selfuser_address.setText(recordList.get(0).getCity() + ", " + recordList.get(0).getState() + ", " + recordList.get(0).getCountry());
                }
            }

            @Override
            public void onFailure(Call<SelfUserProfilePojo> call, Throwable t) {
                // Log error here since request failed
                cw.progressDialogeDissmiss();
                // A failure is only logged; the views keep their previous text.
                Log.e("login_fail=>", t + " err");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed picker results are ignored. ImageName is set only on RESULT_OK,
        // before the crop dialog can start an upload.
        if (resultCode == Activity.RESULT_OK) {
            ImageName = "IMG_" + userid + "_PROFILE.jpg";
            switch (requestCode) {
                // Request code 1 is the camera and 2 the gallery; selectImage(1, 2) passes them in
                // that order as CAMERA_REQUEST and GALLERY_REQUEST.
                case 1: {
                    // The camera writes to the file given as EXTRA_OUTPUT, so only the name is
                    // passed and the image comes from imageUri.
                    ImageToUploadAfterClicked(ImageName);
                }
                break;
                case 2: {
                    // The gallery returns the chosen image as the intent's data Uri.
                    ImageToUploadAfterPickedFromGallery(ImageName, intent);
                }
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                    }

                }
            }
        }
    }

    /**
     * Resolves a content Uri to a filesystem path through the MediaStore DATA column. It stores
     * that path in mediaPath and shows the decoded file in the profile view.
     */
    private void fileCursor(Uri CommonUriFile) {
        Log.e("CommonUriFile=>", "" + CommonUriFile);
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(CommonUriFile, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        mediaPath = cursor.getString(columnIndex);
        img_login_user_profile.setImageBitmap(BitmapFactory.decodeFile(mediaPath));
        cursor.close();
    }

    /**
     * The caller chooses the request codes. Both callers pass (1, 2), which matches the cases in
     * onActivityResult.
     */
    public void selectImage(final int CAMERA_REQUEST, final int GALLERY_REQUEST) {
        View mbottomSheet = getLayoutInflater().inflate(R.layout.dialoge_camera_gallery, null);
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(mbottomSheet);
        ImageButton ibtn_camera = (ImageButton) mbottomSheet.findViewById(R.id.btn_camera);
        ImageButton ibtn_gallery = (ImageButton) mbottomSheet.findViewById(R.id.btn_gallery);
        ImageButton ibtn_cancel = (ImageButton) mbottomSheet.findViewById(R.id.btn_cancel);

        ibtn_camera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fades the tapped button from 30% to full opacity over 4000 ms as touch feedback.
                Animation anim = new AlphaAnimation(0.3f, 1.0f);
                anim.setDuration(4000);
                v.startAnimation(anim);
                dialog.dismiss();
                if (Build.VERSION.SDK_INT >= 23) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The full-size capture goes to temp.jpg in the external storage root. The
                    // same Uri is kept in imageUri because onActivityResult reads the photo from
                    // there.
                    File f = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                    imageUri = Uri.fromFile(f);
                    startActivityForResult(intent, CAMERA_REQUEST);
                } else {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File f = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                    imageUri = Uri.fromFile(f);
                    startActivityForResult(intent, CAMERA_REQUEST);
                }
                dialog.dismiss();
            }
        });
        ibtn_gallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Animation anim = new AlphaAnimation(0.3f, 1.0f);
                anim.setDuration(4000);
                v.startAnimation(anim);

                if (Build.VERSION.SDK_INT >= 23) {
                    // Picks from external image storage; the chosen item comes back as a content
                    // Uri in the result's data.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, GALLERY_REQUEST);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, GALLERY_REQUEST);
                }
                dialog.dismiss();
            }
        });
        ibtn_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the sheet; no activity is started and no state changes.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void uploadMediaFile(String ImagePath) {
        cw.showPrgressDialoge(getActivity());
        File file = new File(ImagePath);

        RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", ImageName, requestFile);
        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), ImageName);
        progressBar_profile.setVisibility(View.VISIBLE);
        ApiInterface getResponse = ApiClient.getClient().create(ApiInterface.class);
        Call<ServerResponse> call = getResponse.uploadFile(body, name);
        call.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                cw.progressDialogeDissmiss();
                ServerResponse serverResponse = response.body();
                progressBar_profile.setVisibility(View.GONE);
                Log.e("serverResponse=>", "" + serverResponse);
                // A missing body is only logged, and the zoom dialog stays open; a body closes it
                // whether or not the server reports success.
                if (serverResponse != null) {
                    // only set when the picker was opened from the zoom dialog
                    if (Globel_dialog != null) {
                        Globel_dialog.dismiss();
                    }
                    // The check mark appears only when the server reports success; the server's
                    // message is toasted in both cases.
                    if (serverResponse.getSuccess()) {
                        profile_smooth_check.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), serverResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), serverResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e("Response", "" + serverResponse);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                cw.progressDialogeDissmiss();
                progressBar_profile.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Sends the same request as uploadMediaFile but takes a File. It shows only the inline
     * progress bar, with no progress dialog, and never touches Globel_dialog.
     */
    private void uploadCroppedUrl(File file) {

        RequestBody requestFile = RequestBody.create(MediaType.parse("*/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", ImageName, requestFile);
        RequestBody name = RequestBody.create(MediaType.parse("text/plain"), ImageName);
        progressBar_profile.setVisibility(View.VISIBLE);

        ApiInterface getResponse = ApiClient.getClient().create(ApiInterface.class);
        Call<ServerResponse> call = getResponse.uploadFile(body, name);
        call.enqueue(new retrofit2.Callback<ServerResponse>() {
            @Override
            public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
                ServerResponse serverResponse = response.body();
                progressBar_profile.setVisibility(View.GONE);
                Log.e("serverResponse=>", "" + serverResponse);
                if (serverResponse != null) {
                    if (serverResponse.getSuccess()) {
                        profile_smooth_check.setVisibility(View.VISIBLE);
                        Toast.makeText(getActivity(), serverResponse.getMessage(), Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getActivity(), serverResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e("Response", "" + serverResponse);
                }
            }

            @Override
            public void onFailure(Call<ServerResponse> call, Throwable t) {
                progressBar_profile.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Returns its argument unchanged. A crop dialog opens only when the result intent carries a
     * data Uri; otherwise nothing happens.
     */
    public String ImageToUploadAfterPickedFromGallery(String imagePath, Intent data) {
        if (data.getData() != null) {
            try {
                imageUri = data.getData();
                String photo_type = "0";
                cropDialog(photo_type, imageUri);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return imagePath;
    }

    /**
     * Relies on imageUri having been set when the camera was launched. Exceptions are printed and
     * swallowed, so a failure simply leaves no crop dialog.
     */
    public String ImageToUploadAfterClicked(String ImageCameraPath) {
        try {
            String photo_type = "0";
            cropDialog(photo_type, imageUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ImageCameraPath;
    }

    /**
     * Both callers pass "0", which fixes a 1:1 aspect ratio fit to the center, so the crop is
     * always square.
     */
    private void cropDialog(String photo_type, Uri image_uri) {

        final Dialog dialog_main = new Dialog(getActivity(),
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog_main.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_main.setContentView(R.layout.dialoge_crop);
        dialog_main.setCanceledOnTouchOutside(false);
        // Cleared before decoding, so that a failed decode leaves the crop view empty instead of
        // showing the previous image.
        CommonRotateBitmap = null;
        final CropImageView CropImageView_dialog = (CropImageView) dialog_main.findViewById(R.id.CropImageView_dialog);
        final ProgressBar progressBar_crop_profile = (ProgressBar) dialog_main.findViewById(R.id.progressBar_crop_profile);
        if (photo_type.equals("0")) {
            CropImageView_dialog.setScaleType(CropImageView.ScaleType.FIT_CENTER);
            CropImageView_dialog.setFixedAspectRatio(true);
            CropImageView_dialog.setAspectRatio(1, 1);
        }
        try {
            // An IOException or OutOfMemoryError while decoding leaves the bitmap null, and the
            // crop view then gets no image.
            CommonRotateBitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), image_uri);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (CommonRotateBitmap != null) {
            CropImageView_dialog.setImageBitmap(CommonRotateBitmap);
        }
        ImageButton ibtn_done = (ImageButton) dialog_main.findViewById(R.id.ibtn_compress_done);
        ImageButton ibtn_rotate_right = (ImageButton) dialog_main.findViewById(R.id.ibtn_rotate_right);
        ImageButton ibtn_crop_cancel = (ImageButton) dialog_main.findViewById(R.id.ibtn_crop_cancel);

        ibtn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done asks for confirmation first. Only OK crops and uploads, and Cancel keeps
                // the crop dialog open for more edits.
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage(getString(R.string.ca_set_this_image));
                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Requests the cropped result at the crop view's current on-screen width
                        // and height.
                        final Bitmap croppedBitmap =
                                CropImageView_dialog.getCroppedImage(CropImageView_dialog.getWidth(), CropImageView_dialog.getHeight());
                        progressBar_crop_profile.setVisibility(View.VISIBLE);
                        // The cropped bitmap is shown right away, before the upload finishes.
                        img_login_user_profile.setImageBitmap(croppedBitmap);
                        // uploadMediaFile needs a filesystem path. The bitmap is therefore
                        // inserted into MediaStore, and its DATA column is queried to turn the
                        // returned content Uri into a path.
                        Uri CommonUriFile = getImageUri(croppedBitmap);
                        Log.e("CommonUriFile=>", "" + CommonUriFile);
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getActivity().getContentResolver().query(CommonUriFile, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String profile_pic_path = cursor.getString(columnIndex);

                        progressBar_crop_profile.setVisibility(View.GONE);

                        // The upload is started before the dialogs close; its own progress dialog
                        // then takes over.
                        uploadMediaFile(profile_pic_path);
                        dialog.dismiss();
                        dialog_main.dismiss();
                    }
                });
                alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = alert.create();
                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        });


        ibtn_rotate_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Steps the angle 90, 180, 270, 360 and then back to 90, so each tap adds a
                    // quarter turn.
                    angle += 90;
                    if (angle > 360) {
                        angle = 90;
                    }

                    /** Rotate image by using method; rotateImage. */
                    Bitmap bitmap_rotated = rotateImage(CommonRotateBitmap, angle);
                    final_rotated_bitmap_image = bitmap_rotated;
                    CropImageView_dialog.setImageBitmap(bitmap_rotated);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A quarter or three-quarter turn swaps the bitmap's width and height; createBitmap
            // with filtering true smooths the resampled pixels.
            private Bitmap rotateImage(Bitmap bitmap, float angle) {
                Matrix matrix = new Matrix();
                matrix.postRotate(angle);
                return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        });

        ibtn_crop_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the crop dialog without uploading; the profile view keeps its current
                // picture.
                dialog_main.dismiss();
            }
        });
        dialog_main.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog_main.show();
    }

    /**
     * Compresses the bitmap to JPEG at quality 100 into a byte stream, then inserts the bitmap
     * into the MediaStore images table under the title "Title" and parses the returned Uri string.
     */
    private Uri getImageUri(Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * processUrl is only logged. The dialog shows the drawable already in the profile view, so the
     * server is not asked for the picture again.
     */
    private void zoomImage(String mtitle) {
        String ImageName = "IMG_" + userid + "_PROFILE.jpg";
        String processUrl = cw.CommonWebApi + "uploaded_files/" + ImageName;

        final Dialog main_dialog = new Dialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        main_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        main_dialog.setContentView(R.layout.zoom_image);
        main_dialog.setCanceledOnTouchOutside(false);
        final ImageView img_change_id = (ImageView) main_dialog.findViewById(R.id.img_change_id);
        // Hidden while the dialog is built and made visible again just before show, so the change
        // icon is visible once the dialog appears.
        img_change_id.setVisibility(View.INVISIBLE);
        TextView txt_pname_id = (TextView) main_dialog.findViewById(R.id.txt_pname_id);
        txt_pname_id.setText(mtitle);
        ImageView img_dismiss_id = (ImageView) main_dialog.findViewById(R.id.img_dismiss_id);
        img_dismiss_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_dialog.dismiss();
            }
        });
        final ImageView ppimage_id = (ImageView) main_dialog.findViewById(R.id.ppimage_id);
        ppimage_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoViewAttacher pAttacher;
                // Each tap attaches a new PhotoViewAttacher to the full-size image, which enables
                // pinch-zoom and panning on it.
                pAttacher = new PhotoViewAttacher(ppimage_id);
                pAttacher.update();
            }
        });
        Log.e("ZoomImage=>", processUrl);
        final ProgressBar pb_zoom_image = (ProgressBar) main_dialog.findViewById(R.id.pb_zoom_image);
        img_change_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remembers this dialog before opening the picker, so that a later upload response
                // with a body can close it.
                Globel_dialog = main_dialog;
                selectImage(1, 2);
            }
        });

        pb_zoom_image.setVisibility(View.GONE);
        img_change_id.setVisibility(View.VISIBLE);
        ppimage_id.setImageDrawable(img_login_user_profile.getDrawable());
        main_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        main_dialog.show();
    }

    @Override
    public void onClick(View v) {
        // The follower row passes "1" and the following row passes "0" as the "ffollower" extra;
        // the other two ids open the picker and the zoom dialog.
        switch (v.getId()) {
            case R.id.img_profile_change:
                selectImage(1, 2);
                break;
            case R.id.img_login_user_profile:
                zoomImage("Profile");
                break;
            case R.id.ll_profile_post:
                ffollower_posts();
                break;
            case R.id.ll_profile_follower:
                following_method("1");
                break;
            case R.id.ll_profile_following:
                following_method("0");
                break;
        }
    }

    /**
     * Passes the signed-in user's own id as "other_user_id", so the list opens for this user, with
     * s selecting followers or following.
     */
    private void following_method(String s) {
        Intent following_intent = new Intent(getActivity(), FollowingFollowers.class);
        following_intent.putExtra("other_user_id", userid);
        following_intent.putExtra("ffollower", s);
        startActivity(following_intent);
    }

    /**
     * Opens the posts timeline with the signed-in user's own id as "other_user_id".
     */
    private void ffollower_posts() {
        Intent follower_post_intent = new Intent(getActivity(), FfollowerTimelineActivity.class);
        follower_post_intent.putExtra("other_user_id", userid);
        startActivity(follower_post_intent);
    }
}
