/*
 * Shows another user's profile. The other user's id and handle come from the launching Intent, the
 * profile picture is loaded from a URL built from that id, and a Retrofit call fetches counts,
 * name, location and follow flags whose callback fills the views and styles the follow button. The
 * follow button's visible text is the shared state that decides whether a tap follows at once or
 * asks before unfollowing. Each change is posted with "1" or "0", and the button is restyled
 * locally without waiting for the reply. Taps on the posts, following and follower panels and on
 * the message button open other activities with the other user's id.
 */
package bravabex.nailed.them;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;

import network.CallingWebService;

import pojoClasses.OtherUserProfPojo;
import pojoClasses.UpdateLikePojo;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One onClick serves every registered view by switching on its id; a view whose id matches no
 * case, such as the profile image, does nothing when tapped.
 */
public class OtherUserProfile extends AppCompatActivity implements View.OnClickListener {

    // An object to interect with network request.
    private CallingWebService cw;

    // An object to interact with preference.
    private Preferences pref;

    // Google Admob interstitial ad object.
    private InterstitialAd interstitialAd;

    /**
     * other_user_id and nailedit_id come from Intent extras and are null if the launcher omitted
     * them; fullname stays empty until the profile response sets it, so chatActivity called
     * earlier passes an empty name.
     */
    private String login_user_id = "", other_user_id = "", nailedit_id = "", fullname="";
    private CircleImageView img_login_user_profile;
    private LinearLayout ll_other_user_posts, ll_other_user_following, ll_other_user_follower;
    private TextView tv_other_nailedit_name, tv_other_nailedit_village, tv_other_nailedit_city, tv_other_nailedit_id
            , tv_other_user_post, tv_other_user_following, tv_other_user_follower;
    /**
     * The message button is shown only by the profile callback; until then its visibility is
     * whatever the layout declares.
     */
    private Button btn_other_user_follow, btn_other_user_message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user_profile);
        setTitle("Profile");
        // The Up arrow enabled here is handled in onSupportNavigateUp, which routes it to the
        // normal back behaviour.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        // other_user_id drives the picture URL, every request and every extra passed to the next
        // screen, so a missing extra propagates as null everywhere.
        other_user_id = intent.getStringExtra("other_user_id");
        nailedit_id = intent.getStringExtra("nailedit_id");

        // Preference object initialization.
        pref = new Preferences();

        //  CallingWebService class object initialization.
        cw = new CallingWebService();

        // Resource layout xml id with java object.
        img_login_user_profile = (CircleImageView) findViewById(R.id.img_login_user_profile);
        ll_other_user_posts = (LinearLayout) findViewById(R.id.ll_other_user_posts);
        ll_other_user_following = (LinearLayout) findViewById(R.id.ll_other_user_following);
        ll_other_user_follower = (LinearLayout) findViewById(R.id.ll_other_user_follower);
        tv_other_nailedit_name = (TextView) findViewById(R.id.tv_other_nailedit_name);
        tv_other_nailedit_village = (TextView) findViewById(R.id.tv_other_nailedit_village);
        tv_other_nailedit_city = (TextView) findViewById(R.id.tv_other_nailedit_city);
        tv_other_nailedit_id = (TextView) findViewById(R.id.tv_other_nailedit_id);
        tv_other_user_post = (TextView) findViewById(R.id.tv_other_user_post);
        tv_other_user_following = (TextView) findViewById(R.id.tv_other_user_following);
        tv_other_user_follower = (TextView) findViewById(R.id.tv_other_user_follower);
        btn_other_user_follow = (Button) findViewById(R.id.btn_other_user_follow);
        btn_other_user_message = (Button) findViewById(R.id.btn_other_user_message);
        ll_other_user_posts.setOnClickListener(this);
        ll_other_user_following.setOnClickListener(this);
        ll_other_user_follower.setOnClickListener(this);
        img_login_user_profile.setOnClickListener(this);
        btn_other_user_follow.setOnClickListener(this);
        btn_other_user_message.setOnClickListener(this);
        // The handle is shown straight from the Intent, before any network reply, while the rest
        // of the header waits for the profile request.
        tv_other_nailedit_id.setText(nailedit_id);

        // Method to show other user profile pic.
        showUserPic();

        // Method to check internet connectivity; loads the profile if connected, otherwise shows a toast.
        checkInternet();
    }

    // Method to check Internet Connectivity.
    private void checkInternet() {
        // The loader is shown only when a request will actually be sent, because only that
        // request's callbacks dismiss it; offline, just a toast appears.
        if (cw.isNetworkAvailable(getApplicationContext())) {
            // Showing loader to the user.
            cw.showPrgressDialoge(this);

            // Method to get particular other user profile data.
            showOtherUserProf();
        } else {
            cw.showInternetToast(getApplicationContext());
        }
    }

    // Method to show interstitial ad.
    private void showInterstitialAd() {

        Log.e("pro_id=>", Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));

        // Initialization of Google Admob SDK
        MobileAds.initialize(this, getString(R.string.AdMob_ApplicaionId));

        // The ad is shown from onAdLoaded as soon as loading finishes, not kept for a later
        // moment.
        interstitialAd = new InterstitialAd(getApplicationContext());

        interstitialAd.setAdUnitId(getString(R.string.ad_unit_id_interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading image advertisement
        interstitialAd.loadAd(adRequest);

        // Setting Ad Listener
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The isLoaded check keeps show from being called on an ad that has not finished
                // loading.
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the support library the Up press is handled, after it has behaved
        // like the back key.
        onBackPressed();
        return true;
    }

    // Method to show user pic.
    private void showUserPic() {
        // For other_user_id "42" this gives "IMG_42_PROFILE.jpg", and the full URL becomes
        // CommonWebApi + "uploaded_files/IMG_42_PROFILE.jpg"; the file name depends only on the
        // id.
        String img_name = "IMG_" + other_user_id + "_PROFILE.jpg";
        String prof_pic = CallingWebService.CommonWebApi + "uploaded_files/" + img_name;
        Log.e("profile_pic=>", prof_pic);


        // Because the file name never changes for a user, memory and network caches are bypassed
        // so a newly uploaded picture is fetched each time; the default avatar is shown while
        // loading and stays if the download fails.
        Picasso.with(this).load(prof_pic).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE).placeholder(R.drawable.user_prof).error(R.drawable.user_prof)
                .into(img_login_user_profile, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    // Method to get particular other user profile data.
    private void showOtherUserProf() {
        // Getting Preference.
        HashMap<String, String> hashMap = pref.getUserDetails(getApplicationContext());
        // The logged-in user's id is read from preferences under "u_id" and sent with the other
        // user's id so the server can report the follow flags between the two.
        String login_user_id = hashMap.get("u_id");

        // Defining Retrofit
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        // Defining the method
        Call<OtherUserProfPojo> call = apiService.getOtherUserProf(login_user_id, other_user_id);

        // Calling the method
        call.enqueue(new retrofit2.Callback<OtherUserProfPojo>() {
            // This method will call if we got a response successfully
            @Override
            public void onResponse(Call<OtherUserProfPojo> call, Response<OtherUserProfPojo> response) {
                // Dismiss loader from the app.
                cw.progressDialogeDissmiss();

                // Storing all data into pojo class
                OtherUserProfPojo pojo = response.body();
                // A null body arises from a non-success status or an empty reply; passing it to
                // onFailure with, for example, "HTTP 500" gives the same loader dismissal, log and
                // toast as a network error.
                if (pojo == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }

                // Views are filled only when msg is "1"; any other value leaves the layout
                // defaults in place and shows nothing to the user.
                if (pojo.getMsg().equals("1")){ 
                    // Storing record list from pojo
                    List<OtherUserProfPojo.Record> records = pojo.getRecords();

                    // Only the first record is read, so this path needs the list to hold at least
                    // one entry.
                    tv_other_user_post.setText(records.get(0).getPosts());
                    tv_other_user_following.setText(records.get(0).getFollowingStatus());
                    tv_other_user_follower.setText(records.get(0).getFollowersStatus());
                    fullname = records.get(0).getFullname();
                    tv_other_nailedit_name.setText(records.get(0).getFullname());
                    tv_other_nailedit_village.setText(records.get(0).getVillage() + " " + records.get(0).getTehsil());
                    tv_other_nailedit_city.setText(records.get(0).getCity() + " " + records.get(0).getState()
                    + " " + records.get(0).getCountry());
                    // SelfFollowingStatus "1" gives the "Following" style; the message button
                    // appears only when SelfFollowersStatus is also "1". The text set here is what
                    // followUpdate later compares against.
                    if (records.get(0).getSelfFollowingStatus().equals("1")){

                        if (records.get(0).getSelfFollowersStatus().equals("1")){
                            btn_other_user_message.setVisibility(View.VISIBLE);
                        }

                        btn_other_user_follow.setText("Following");
                        btn_other_user_follow.setBackgroundResource(R.drawable.rounded_white_tanspernt);
                        btn_other_user_follow.setTextColor(Color.parseColor("#565758"));
                    } else {
                        btn_other_user_follow.setText("Follow");
                        btn_other_user_follow.setBackgroundResource(R.drawable.rounded_tanspernt);
                        btn_other_user_follow.setTextColor(Color.parseColor("#fdfdfd"));
                    }
                }
            }

            // This method will call if we got error in response
            @Override
            public void onFailure(Call<OtherUserProfPojo> call, Throwable t) {
                // Dismiss loader from the app.
                cw.progressDialogeDissmiss();

                // Reached both from transport errors and from the null-body path in onResponse, so
                // both cases end with the same toast.
                Log.e("login_fail=>", t + " err");
                Toast.makeText(OtherUserProfile.this, R.string.li_login_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    // Click listeners are defined here.
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_other_user_posts:
                ffollower_posts();
                break;

                case R.id.ll_other_user_following:
                // The flag tells FollowingFollowers which list to show: "0" from the following
                // panel, "1" from the follower panel, read under the "ffollower" key.
                following_method("0");
                break;

                case R.id.ll_other_user_follower:
                following_method("1");
                break;

                case R.id.btn_other_user_follow:
                followUpdate();
                break;

                case R.id.btn_other_user_message:
                chatActivity();
                break;
        }
    }

    /**
     * "from" is always "2" and "group_index" always "0" from this screen; PersonalChat receives
     * them as fixed strings alongside the chat partner's id, handle and name.
     */
    private void chatActivity() {
        Intent i = new Intent(getApplicationContext(), PersonalChat.class);
        i.putExtra("chat_user_id", other_user_id);
        i.putExtra("user_nailedit_id", nailedit_id);
        i.putExtra("fullname", fullname);
        i.putExtra("from", "2");
        i.putExtra("group_index", "0");
        startActivity(i);
    }

    // Method to show who following whom.
    private void following_method(String ffollower) {
        Intent i = new Intent(getApplicationContext(), FollowingFollowers.class);
        i.putExtra("other_user_id", other_user_id);
        i.putExtra("ffollower", ffollower);
        startActivity(i);
    }

    // Method to show Other user posts on FfollowerTimeLine activity.
    private void ffollower_posts() {
        Intent i = new Intent(getApplicationContext(), FfollowerTimelineActivity.class);
        i.putExtra("other_user_id", other_user_id);
        startActivity(i);
    }

    // Method for Follow unfollow of particular other user.
    private void followUpdate() {
        // Follows directly; asks for confirmation before unfollowing.
        if (cw.isNetworkAvailable(getApplicationContext())){
            // The decision rests on the exact text "Follow" set by the profile callback or by a
            // previous tap; the button is switched to "Following" right after the request is
            // queued, before the server answers.
            if (btn_other_user_follow.getText().toString().equals("Follow")) {
                methodFollowUnfollow(other_user_id, "1");
                btn_other_user_follow.setBackgroundResource(R.drawable.rounded_white_tanspernt);
                btn_other_user_follow.setText("Following");
                btn_other_user_follow.setTextColor(Color.parseColor("#565758"));
            } else {
                // Unfollowing needs confirmation: only the positive button sends "0", and the
                // dialog names the user by handle.
                AlertDialog.Builder alert_logOut = new AlertDialog.Builder(OtherUserProfile.this);
                alert_logOut.setTitle(R.string.su_unfollow);
                alert_logOut.setMessage(getString(R.string.su_sure_to_unfollow) + " @"+nailedit_id);
                alert_logOut.setPositiveButton(R.string.su_unfollow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        methodFollowUnfollow(other_user_id, "0");

                        // As with following, the style flips back to "Follow" at once and is not
                        // reverted if the request later fails.
                        btn_other_user_follow.setBackgroundResource(R.drawable.rounded_tanspernt);
                        btn_other_user_follow.setText("Follow");
                        btn_other_user_follow.setTextColor(Color.parseColor("#fdfdfd"));
                    }
                });
                alert_logOut.setNegativeButton(R.string.ma_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert_logOut.setIcon(R.drawable.thumb_down_outline);
                AlertDialog alert = alert_logOut.create();
                // Being cancelable lets back or an outside tap close the dialog without sending
                // anything, like the cancel button.
                alert.setCancelable(true);
                alert.show();
            }
        }else {
            // Offline, the button keeps its current text and style and no request is sent.
            cw.showInternetToast(getApplicationContext());
        }
    }

    // Method to do follow or unfollow.
    private void methodFollowUnfollow(String other_user_id, String s) {
        // The loader is shown per request and dismissed in either callback, so each follow or
        // unfollow tap blocks the screen until the server answers.
        cw.showPrgressDialoge(this);
        // Getting preference.
        HashMap<String, String> hashMap = pref.getUserDetails(OtherUserProfile.this);
        String login_user_id = hashMap.get("u_id");
        // Defining Retrofit
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        // Defining the method
        Call<UpdateLikePojo> call = apiService.followUnfollow(login_user_id, other_user_id, s);

        // Calling the method
        call.enqueue(new retrofit2.Callback<UpdateLikePojo>() {
            // This method will call if we got a response successfully
            @Override
            public void onResponse(Call<UpdateLikePojo> call, Response<UpdateLikePojo> response) {
                // Dismiss loader from the app.
                cw.progressDialogeDissmiss();

                // Same null-body handling as the profile request: the loader is dismissed and the
                // generic error toast is shown through onFailure.
                if (response.body() == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String rs = response.body().getMsg();
                Log.e("msg=>", rs);
                // "1" needs no action because the button was already updated; "2" and "3" give the
                // same toast; any other code is only logged. In every case the button keeps its
                // new state.
                if (rs.equals("1")) {

                } else if (rs.equals("2")){
                    Toast.makeText(getApplicationContext(), "Unable to update follow status", Toast.LENGTH_SHORT).show();
                } else if (rs.equals("3")){
                    Toast.makeText(getApplicationContext(), "Unable to update follow status", Toast.LENGTH_SHORT).show();
                }
            }

            // This method will call if we got error in response
            @Override
            public void onFailure(Call<UpdateLikePojo> call, Throwable t) {
                // Dismiss loader from the app.
                cw.progressDialogeDissmiss();

                // Only a short toast is shown; the button is not restored to its state before the
                // tap.
                Toast.makeText(getApplicationContext(),"Error",Toast.LENGTH_SHORT).show();
                Log.e("fail=>", t+" err");
            }
        });
    }
}
