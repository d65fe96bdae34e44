/*
 * Registers a new user in three stages: a form, a one-time code sent by the server, and a final
 * registration request. On start it loads the city list. Picking a city loads its tehsils, and
 * picking a tehsil loads its villages; each pick is stored in fields that validation and the
 * registration call read later. The Register button runs validation, which requests a code. A
 * successful reply stores the code in Received_OTP and opens the code dialog with a 30-second
 * resend countdown. Entering the matching code, or receiving a message that contains it, calls
 * AutoRegister, which submits the form; on success it saves the returned user and opens
 * MainActivity as a fresh task.
 */
package bravabex.nailed.them;

import AdapterClasses.AdapterCityStateCountry;
import AdapterClasses.AdapterTehsil;
import AdapterClasses.AdapterVillage;

import Interface.SmsListener;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.goodiebag.pinview.Pinview;

import java.util.ArrayList;
import java.util.List;

import network.CallingWebService;

import pojoClasses.CityStateCountryPojo;
import pojoClasses.RegLoginPojo;
import pojoClasses.RegistrationPojo;
import pojoClasses.SendOtp;
import pojoClasses.TehsilPojo;
import pojoClasses.VillagePojo;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity is its own click listener for the city popup anchor, the Register button, the
 * combined city field and the terms link. It is also the touch listener for the three location
 * fields, where onTouch returns false so touches continue to each field's normal handling.
 */
public class UserRegistration extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    private CheckBox checkBox;
    private TextView tv_term_condition, tv_resend_otp_timer;
    private AutoCompleteTextView actv_state_country, actv_tehsil, actv_village;
    private RadioGroup radio_gender;
    private RadioButton radio_male;
    private EditText et_fullname, et_mobile, et_email, et_password, et_confirmpassword;
    private Button btn_register, btn_resend_otp;
    private PopupMenu city_popup;
    /**
     * Title of the last popup item picked; PopupCityDisplay sets it and also copies it into
     * tv_select_city.
     */
    private String CityName = "";
    private TextView tv_select_city;
    /**
     * Source for PopupCityDisplay: each entry becomes one menu item, in list order.
     */
    List<String> city = new ArrayList<>();

    private String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

    /**
     * Filled together when a city suggestion is picked. Validation checks the field text against
     * their concatenation, and registrationMethod sends all four.
     */
    private String sel_city = "", sel_city_id = "",sel_state="",sel_country="";

    /**
     * Holds the label text of the checked radio button; getDefaultGender seeds it from the male
     * button, so it is non-empty even if the user never touches the group.
     */
    private String Gender="";

    /**
     * The id is what getVillage receives. The registration request sends the field's typed text
     * rather than this name.
     */
    private String sel_tehsil="",sel_tehsil_id="";

    /**
     * Set from the picked village record; registration sends the village field's text instead.
     */
    private String sel_village="",sel_village_id="";

    /**
     * Empty until a send-code reply with status "1" arrives, and replaced by each successful
     * resend. Both the submit button and the message listener compare against the current value.
     */
    private String Received_OTP = "";


    CallingWebService cw = new CallingWebService();

    /**
     * Counts successful resends only and is never reset, so the limit of three applies for the
     * whole life of the activity, across dialogs.
     */
    private int resend_otp_count = 0;

    /**
     * Seconds left in the resend countdown. The countdown thread decrements it, and the runnables
     * it posts read it when they run on the UI thread.
     */
    private int pStatus = 30;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * where views may be changed.
     */
    private Handler circle_handler = new Handler();

    /**
     * Last value reported by the pin view; the submit check reads the pin view directly, not this
     * field.
     */
    private String pinValue = "";

    private Preferences pref;
    /**
     * Sent with both the send-code and resend-code requests.
     */
    private String appname="";

    /**
     * Null until the city list arrives; kept so a tap on the city field can reattach it and open
     * the dropdown.
     */
    private AdapterCityStateCountry adapterCityStateCountry;
    private AdapterTehsil adapterTehsil;
    private AdapterVillage adapterVillage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registration);
        setTitle("Registration");
        // The up arrow this enables is handled by onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pref=new Preferences();
        appname=getString(R.string.app_name);
        actv_state_country = findViewById(R.id.actv_state_country);
        actv_tehsil = findViewById(R.id.actv_tehsil);
        actv_village = findViewById(R.id.actv_village);
        checkBox = findViewById(R.id.checkBox);
        tv_term_condition = findViewById(R.id.tv_term_condition);
        tv_term_condition.setOnClickListener(this);
        // Wrapping the label in u tags underlines it, which marks it as a tappable link to the
        // terms dialog.
        tv_term_condition.setText(Html.fromHtml("<u> I Agree to the terms and conditions </u>"));

        // The city field gets a click listener as well, so a tap can open the full suggestion
        // list; tehsil and village only get the touch listener.
        actv_state_country.setOnTouchListener(this);
        actv_state_country.setOnClickListener(this);
        actv_tehsil.setOnTouchListener(this);
        actv_village.setOnTouchListener(this);

        radio_gender = (RadioGroup) findViewById(R.id.radio_gender);
        radio_male = (RadioButton) findViewById(R.id.radio_male);

        et_fullname = (EditText) findViewById(R.id.et_fullname);
        et_mobile = (EditText) findViewById(R.id.et_mobile);
        et_email = (EditText) findViewById(R.id.et_email);
        et_password = (EditText) findViewById(R.id.et_password);
        et_confirmpassword = (EditText) findViewById(R.id.et_confirmpassword);
        tv_select_city = (TextView) findViewById(R.id.tv_select_city);
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_register.setOnClickListener(this);

        // The popup is anchored under tv_select_city and refilled from city each time it opens.
        city_popup = new PopupMenu(getApplicationContext(), tv_select_city);
        tv_select_city.setOnClickListener(this);

        // Checking the box only swaps the button background; the button stays clickable, and
        // validation enforces the checkbox itself.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    btn_register.setBackgroundResource(R.drawable.rounded_primary_color);
                } else {
                    btn_register.setBackgroundResource(R.drawable.rounded_primary_deem_color);
                }
            }
        });

        // When the mobile field loses focus, the number is checked with the server for an existing
        // account; with no network only the offline toast appears.
        et_mobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    if (cw.isNetworkAvailable(getApplicationContext())) {
                        verifiyMobileMethod();
                    } else {
                        cw.showInternetToast(getApplicationContext());
                    }
                }
            }
        });

        // Must run after radio_male is looked up, since it reads that button's label.
        getDefaultGender();



        // A message containing the current code registers the user directly, without waiting for
        // the code to be typed and submitted.
        Smsreceiver.bindListener(new SmsListener() {
            @Override
            public void messageReceived(String messageText) {
                // No OTP requested yet: an empty code would match every message
                if (!Received_OTP.isEmpty() && messageText.contains(Received_OTP)) {
                    AutoRegister();
                }
            }
        });

        radio_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Reads the checked button by id from the group, then stores its label text.
                RadioButton selRadioButton = (RadioButton) findViewById(radio_gender.getCheckedRadioButtonId());
                Gender=selRadioButton.getText().toString();
            }
        });

        // Starts the location chain; the tehsil and village lists stay empty until a city is
        // picked.
        getCityStateCountry();
    }

    /**
     * Asks the server whether the typed number already exists. A reply of "1" shows a toast, puts
     * an error on the mobile field and moves focus back to it; any other reply leaves the form
     * unchanged.
     */
    private void verifiyMobileMethod(){
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<RegistrationPojo> verifyMobile = apiInterface.checkMobileExist(et_mobile.getText().toString());
        verifyMobile.enqueue(new Callback<RegistrationPojo>() {
            @Override
            public void onResponse(Call<RegistrationPojo> call, Response<RegistrationPojo> response) {
                RegistrationPojo registrationPojo=response.body();
                // A reply with no body, as with an error status, is passed to onFailure with the
                // status code, so that path ends in the same toast and log as a network failure.
                if (registrationPojo == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String  msg=registrationPojo.getMsg();
                if(msg.equals("1")){
                    Toast.makeText(UserRegistration.this, R.string.ur_mobile_exist, Toast.LENGTH_LONG).show();
                    et_mobile.setError(getString(R.string.ur_mobile_exist));
                    et_mobile.requestFocus();
                }else if(msg.equals("1")){

                }

            }

            @Override
            public void onFailure(Call<RegistrationPojo> call, Throwable t) {
                Toast.makeText(UserRegistration.this, "No data", Toast.LENGTH_SHORT).show();
                Log.e("fail=>", t + " err");
            }
        });
    }



    /**
     * Fetches every city record once. On status "1" it builds the suggestion adapter and wires
     * item clicks; any other status shows "No city found". When offline, no request is made.
     */
    private void getCityStateCountry(){
        if (cw.isNetworkAvailable(getApplicationContext())) {
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<CityStateCountryPojo> verifyMobile = apiInterface.getCityStateCountry();
            verifyMobile.enqueue(new Callback<CityStateCountryPojo>() {
                @Override
                public void onResponse(Call<CityStateCountryPojo> call, Response<CityStateCountryPojo> response) {
                    CityStateCountryPojo cityStateCountryPojo=response.body();
                    if (cityStateCountryPojo == null) {
                        onFailure(call, new Exception("HTTP " + response.code()));
                        return;
                    }
                    String  msg=cityStateCountryPojo.getMsg();
                    if(msg.equals("1")){
                        final List<CityStateCountryPojo.Record> recordList=cityStateCountryPojo.getRecords();
                        // The cast requires getRecords to return an ArrayList; the adapter is kept
                        // in a field so onClick can reattach it later.
                        adapterCityStateCountry = new AdapterCityStateCountry(UserRegistration.this, R.layout.activity_user_registration, R.id.text,(ArrayList<CityStateCountryPojo.Record>) recordList);
                        // A threshold of 1 shows suggestions after the first typed character.
                        actv_state_country.setThreshold(1);
                        actv_state_country.setAdapter(adapterCityStateCountry);

                        actv_state_country.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Copies the picked record into the four selection fields that
                                // validation and registration read.
                                sel_city_id=recordList.get(position).getCsId();
                                sel_city=recordList.get(position).getCity();
                                sel_state=recordList.get(position).getState();
                                sel_country=recordList.get(position).getCountry();
                                // Shows the three parts joined by single spaces, for example "Pune
                                // Maharashtra India". This is the form the equality check in
                                // validation expects.
                                actv_state_country.setText(sel_city+" "+sel_state+" "+sel_country);
                                // Each city pick reloads the tehsil list for that city id.
                                getTehsil(sel_city_id);
                            }
                        });

                    }else{
                        Toast.makeText(UserRegistration.this, "No city found", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<CityStateCountryPojo> call, Throwable t) {
                    Toast.makeText(UserRegistration.this, "No data", Toast.LENGTH_SHORT).show();
                    Log.e("fail=>", t + " err");
                }
            });
        }else{
            cw.showInternetToast(getApplicationContext());
        }
    }

    /**
     * Loads tehsils for the given city id and wires the tehsil field the same way the city field
     * is wired. Status other than "1" shows "No tehsil found".
     */
    private void getTehsil(String sel_city_id){

        if (cw.isNetworkAvailable(getApplicationContext())) {
            Log.e("sel_city_id=>",sel_city_id);
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<TehsilPojo> verifyMobile = apiInterface.getTehsilList(sel_city_id);
            verifyMobile.enqueue(new Callback<TehsilPojo>() {
                @Override
                public void onResponse(Call<TehsilPojo> call, Response<TehsilPojo> response) {
                    TehsilPojo tehsilPojo=response.body();
                    if (tehsilPojo == null) {
                        onFailure(call, new Exception("HTTP " + response.code()));
                        return;
                    }
                    String  msg=tehsilPojo.getMsg();
                    if(msg.equals("1")){
                        final List<TehsilPojo.Record> recordList=tehsilPojo.getRecords();
                        adapterTehsil = new AdapterTehsil(UserRegistration.this, R.layout.activity_user_registration, R.id.text,(ArrayList<TehsilPojo.Record>) recordList);
                        actv_tehsil.setThreshold(1);
                        actv_tehsil.setAdapter(adapterTehsil);
                        actv_tehsil.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                 sel_tehsil_id=recordList.get(position).getTehsilId();
                                 sel_tehsil=recordList.get(position).getTehsilName();
                                actv_tehsil.setText(sel_tehsil);
                                // Passes the tehsil id on. getVillage's parameter is named
                                // sel_city_id but receives this tehsil id.
                                getVillage(sel_tehsil_id);
                            }
                        });
                    }else{
                        Toast.makeText(UserRegistration.this, "No tehsil found", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<TehsilPojo> call, Throwable t) {
                    Toast.makeText(UserRegistration.this, "No data", Toast.LENGTH_SHORT).show();
                    Log.e("fail=>", t + " err");
                }
            });
        }else{
            cw.showInternetToast(getApplicationContext());
        }
    }

    /**
     * Loads villages for the tehsil id passed in from the tehsil pick, with the same adapter and
     * threshold setup. Status other than "1" shows "No village found".
     */
    private void getVillage(String sel_city_id){

        if (cw.isNetworkAvailable(getApplicationContext())) {
            Log.e("sel_city_id=>",sel_city_id);
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            Call<VillagePojo> verifyMobile = apiInterface.getVillageList(sel_city_id);
            verifyMobile.enqueue(new Callback<VillagePojo>() {
                @Override
                public void onResponse(Call<VillagePojo> call, Response<VillagePojo> response) {
                    VillagePojo villagePojo=response.body();
                    if (villagePojo == null) {
                        onFailure(call, new Exception("HTTP " + response.code()));
                        return;
                    }
                    String  msg=villagePojo.getMsg();
                    if(msg.equals("1")){
                        final List<VillagePojo.Record> recordList=villagePojo.getRecords();
                        adapterVillage = new AdapterVillage(UserRegistration.this, R.layout.activity_user_registration, R.id.text,(ArrayList<VillagePojo.Record>) recordList);
                        actv_village.setThreshold(1);
                        actv_village.setAdapter(adapterVillage);
                        actv_village.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Only stores the picked id and name; nothing further is requested
                                // after a village pick.
                                sel_village_id=recordList.get(position).getVillageId();
                                sel_village=recordList.get(position).getVillageName();

                            }
                        });
                    }else{
                        Toast.makeText(UserRegistration.this, "No village found", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<VillagePojo> call, Throwable t) {
                    Toast.makeText(UserRegistration.this, "No data", Toast.LENGTH_SHORT).show();
                    Log.e("fail=>", t + " err");
                }
            });
        }else{
            cw.showInternetToast(getApplicationContext());
        }
    }


    /**
     * Gives Gender a value before any radio change event fires.
     */
    private void getDefaultGender() {
        Gender=radio_male.getText().toString();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Clearing the menu first keeps repeated opens from piling up duplicate items. The click
     * listener is replaced on each open, and a pick clears any error on the anchor view.
     */
    public void PopupCityDisplay() {
        city_popup.getMenu().clear();
        for (int i = 0; i < city.size(); i++) {
            city_popup.getMenu().add(city.get(i));
        }

        city_popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                CityName = item.getTitle().toString();
                tv_select_city.setError(null);
                tv_select_city.setText(CityName);
                city_popup.dismiss();
                return true;
            }
        });
        city_popup.show();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by comparing the clicked view against the stored fields, so only these four
        // views trigger an action here.
        if (view == tv_select_city) {
            PopupCityDisplay();
        } else if (view == btn_register) {
            validation();
        } else if (view == actv_state_country) {
            // Reattaches the city adapter and opens its dropdown, so a tap shows suggestions
            // without any typing.
            actv_state_country.setThreshold(1);
            actv_state_country.setAdapter(adapterCityStateCountry);
            actv_state_country.showDropDown();
        } else if (view == tv_term_condition) {
            clickPushAnimation(view);
            showTermsCondition();
        }
    }

    private void showTermsCondition() {
        // A full-screen translucent dialog; touches outside do not close it, but its inner button
        // does.
        final Dialog dialog_main = new Dialog(UserRegistration.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog_main.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_main.setContentView(R.layout.term_condition_layout);
        dialog_main.setCanceledOnTouchOutside(false);

        TextView btn_term_condition = (TextView) dialog_main.findViewById(R.id.btn_term_condition);

        btn_term_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_main.dismiss();
            }
        });

        dialog_main.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog_main.show();
    }

    private void clickPushAnimation(View view) {
        // The view fades from 30 percent to full opacity over two seconds, as tap feedback on the
        // terms link.
        Animation animation = new AlphaAnimation(0.3f, 1.0f); // Fade in from partly transparent to fully visible
        animation.setDuration(2000); // duration - two seconds
        view.startAnimation(animation);
    }


    /**
     * Checks fields top to bottom and stops at the first failure, putting an error on that field
     * and focusing it. Only when every check passes, and the network check succeeds, is a code
     * requested.
     */
    private void validation() {
        if (et_fullname.getText().toString().isEmpty()) {
            et_fullname.setError(getString(R.string.ur_enter_name));
            et_fullname.requestFocus();
        }  else if (et_mobile.getText().toString().isEmpty()) {
            et_mobile.setError(getString(R.string.ur_enter_mobile));
            et_mobile.requestFocus();

        } else if (!et_email.getText().toString().trim().matches(emailPattern) && !et_email.getText().toString().isEmpty()) {
            et_email.setError(getString(R.string.ur_enter_validemail));
            et_email.requestFocus();

        } else if (et_password.getText().toString().isEmpty()) {
            et_password.setError(getString(R.string.ur_enter_pass));
            et_password.requestFocus();

        } else if (et_password.getText().toString().trim().length() < 6) {
            et_password.setError(getString(R.string.ur_enter_strongpass));
            et_password.requestFocus();

        } else if (et_confirmpassword.getText().toString().isEmpty()) {
            et_confirmpassword.setError(getString(R.string.ur_enter_confirmpass));
            et_confirmpassword.requestFocus();

        } else if (!et_password.getText().toString().trim().equals(et_confirmpassword.getText().toString().trim())) {
            et_confirmpassword.setError(getString(R.string.ur_password_mismatch));
            et_confirmpassword.requestFocus();
        } else if (actv_state_country.getText().toString().isEmpty()) {
            actv_state_country.setError(getString(R.string.ur_enter_city));
            actv_state_country.requestFocus();

        }else if (!actv_state_country.getText().toString().replace(" ","").equals((sel_city+sel_state+sel_country).replace(" ",""))) {
            actv_state_country.setError(getString(R.string.ur_enter_valid_city));
            actv_state_country.requestFocus();

        } else if (actv_tehsil.getText().toString().isEmpty()) {
            actv_tehsil.setError(getString(R.string.ur_enter_tehsil));
            actv_tehsil.requestFocus();

        }  else if (actv_village.getText().toString().isEmpty()) {
            actv_village.setError(getString(R.string.ur_enter_village));
            actv_village.requestFocus();

        } else if (checkBox.isChecked() == false) {
            Toast.makeText(getApplicationContext(), R.string.or_chech_term_condition, Toast.LENGTH_SHORT).show();

        } else {
            if (cw.isNetworkAvailable(getApplicationContext())) {
                sendOtpMethod();
            } else {
                cw.showInternetToast(UserRegistration.this);
            }
        }
    }


    /**
     * Requests a code for the mobile number and email, showing a progress dialog until the reply.
     * Status "1" stores the code and opens the code dialog, "2" reports an existing mobile, "3" an
     * existing email, and "0" a general error; any other status shows nothing.
     */
    private void sendOtpMethod() {
        cw.showPrgressDialoge(UserRegistration.this);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<SendOtp> sendOtp = apiInterface.sendOtp(et_mobile.getText().toString(),et_email.getText().toString(),appname);
        sendOtp.enqueue(new Callback<SendOtp>() {
            @Override
            public void onResponse(Call<SendOtp> call, Response<SendOtp> response) {
                cw.progressDialogeDissmiss();
                SendOtp sendOtp=response.body();
                if (sendOtp == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String msg=sendOtp.getMsg();
                if(msg.equals("1")){
                    // Must be stored before otpDialoge runs, because both the submit check and the
                    // message listener compare against this field.
                    Received_OTP=sendOtp.getUserOTP();

                    otpDialoge();
                }else if(msg.equals("2")){
                    cw.showCustomToast(UserRegistration.this,getString(R.string.ur_mobile_exist));
                }else if(msg.equals("3")){
                    Toast.makeText(UserRegistration.this,R.string.ur_email_exist,Toast.LENGTH_LONG).show();
                }else if(msg.equals("0")){
                    Toast.makeText(UserRegistration.this,R.string.ur_error_register,Toast.LENGTH_LONG).show();

                }
                // Runs for every status that reaches this point, not only success.
                Log.e("data==?",sendOtp.getMsg());
            }

            @Override
            public void onFailure(Call<SendOtp> call, Throwable t) {
                cw.progressDialogeDissmiss();
                Toast.makeText(UserRegistration.this, "Error to register", Toast.LENGTH_SHORT).show();
                Log.e("fail=>", t + " err");
            }
        });
    }

    /**
     * Submits the form. Tehsil and village go as their field text, and the city fields as picked.
     * On status "1" the first record is saved to preferences, login is marked true and
     * MainActivity opens; "2", "3" and "0" show toasts.
     */
    private void registrationMethod() {
        cw.showPrgressDialoge(UserRegistration.this);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<RegLoginPojo> registration = apiInterface.getRegistration(et_fullname.getText().toString(),et_mobile.getText().toString(),et_email.getText().toString(),
                Gender,et_password.getText().toString(),sel_city,sel_state,sel_country,sel_city_id,actv_tehsil.getText().toString(),actv_village.getText().toString(),"0","0");
          registration.enqueue(new Callback<RegLoginPojo>() {
            @Override
            public void onResponse(Call<RegLoginPojo> call, Response<RegLoginPojo> response) {
                cw.progressDialogeDissmiss();
                RegLoginPojo regLoginPojo=response.body();
                if (regLoginPojo == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String msg=regLoginPojo.getMsg();
                List<RegLoginPojo.Record> recordList=regLoginPojo.getRecords();
                if(msg.equals("1")){
                    // Reads index 0, so a status "1" reply must carry at least one record.
                    pref.setUserDetails(recordList.get(0).getUId(),recordList.get(0).getNaileditId(),recordList.get(0).getFullname(),
                            recordList.get(0).getMobileno(),recordList.get(0).getEmailid(),recordList.get(0).getCity(),
                            recordList.get(0).getState(),recordList.get(0).getCountry(),recordList.get(0).getPassword(),
                            recordList.get(0).getRequestAccepted(),getApplicationContext());
                    pref.setloginStatus(true,getApplicationContext());

                    Intent intent=new Intent(getApplicationContext(),MainActivity.class);
                    intent.putExtra("nav_id","");
                    // Clearing the task removes this screen from the back stack, so back from
                    // MainActivity does not return to registration.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }else if(msg.equals("2")){
                    Toast.makeText(UserRegistration.this,R.string.ur_mobile_exist,Toast.LENGTH_LONG).show();
                }else if(msg.equals("3")){
                    Toast.makeText(UserRegistration.this,R.string.ur_error_register,Toast.LENGTH_LONG).show();
                }else if(msg.equals("0")){
                    Toast.makeText(UserRegistration.this,R.string.ur_error_register,Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void onFailure(Call<RegLoginPojo> call, Throwable t) {
                cw.progressDialogeDissmiss();
                Toast.makeText(UserRegistration.this, "Error to register", Toast.LENGTH_SHORT).show();
                Log.e("fail=>", t + " err");
            }
        });
    }

    /**
     * Builds the code-entry dialog, shows the target mobile number in its title, and starts the
     * countdown without sending a new request, since sendOtpMethod has just sent one.
     */
    public void otpDialoge() {

        String  receivedOTP=Received_OTP;
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.user_input_dialog_box, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);
        final AlertDialog alertDialogAndroid = alertDialogBuilder.create();

        alertDialogAndroid.setCancelable(true);

        // Stored in a field because ResendOTP_Method and its countdown show, hide, enable and
        // disable this button.
        btn_resend_otp = promptsView.findViewById(R.id.btn_resend_otp);
        Button btn_submit_otp = promptsView.findViewById(R.id.btn_submit_otp);
        TextView tv_send_otp_title = (TextView) promptsView.findViewById(R.id.tv_send_otp_title);


        tv_resend_otp_timer = (TextView) promptsView.findViewById(R.id.tv_resend_otp_timer);

        btn_resend_otp.setVisibility(View.VISIBLE);
        tv_send_otp_title.setText(getString(R.string.fpo_mobile_no) + " " + et_mobile.getText().toString());

        final Pinview pinview_enter_otp_text = (Pinview) promptsView.findViewById(R.id.pinview_enter_otp_text);
        pinview_enter_otp_text.setPinViewEventListener(new Pinview.PinViewEventListener() {
            @Override
            public void onDataEntered(Pinview pinview, boolean fromUser) {
                Toast.makeText(UserRegistration.this, pinview.getValue(), Toast.LENGTH_SHORT).show();

                pinValue = pinview.getValue();
            }
        });


        // "first" only starts the countdown; every other value also calls resendOTPApi.
        ResendOTP_Method("first");

        btn_resend_otp.setOnClickListener(this);
        // This listener replaces the one set just above, so taps go here rather than to onClick.
        btn_resend_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count rises only on successful resends. For example, after three successful
                // resends the count is 3, so the fourth tap removes the button and shows the limit
                // toast.
                if (resend_otp_count >= 3) {
                    alertDialogAndroid.setCancelable(true);

                    btn_resend_otp.setVisibility(View.GONE);
                    btn_resend_otp.setEnabled(false);
                    Toast.makeText(getApplicationContext(), R.string.ur_otp_limit_exceeded, Toast.LENGTH_LONG).show();
                } else {
                    ResendOTP_Method("second");
                }
            }
        });


        btn_submit_otp.setOnClickListener(this);
        btn_submit_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty input is reported first. Otherwise the input is compared with the latest
                // Received_OTP, so a code received before a successful resend no longer matches.
                if (pinview_enter_otp_text.getValue().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), R.string.fpo_enter_otp_code, Toast.LENGTH_LONG).show();

                } else if (!pinview_enter_otp_text.getValue().toString().equals(Received_OTP)) {
                    Toast.makeText(getApplicationContext(), R.string.ur_otp_doesnt_match, Toast.LENGTH_LONG).show();

                } else if (pinview_enter_otp_text.getValue().toString().equals(Received_OTP)) {

                    AutoRegister();
                }
            }
        });
        alertDialogAndroid.show();
    }

    /**
     * Shared entry point for the typed-code and message paths. Registration is sent only when the
     * network check succeeds.
     */
    private void AutoRegister() {
        if (cw.isNetworkAvailable(getApplicationContext())) {
            registrationMethod();
        } else {
            cw.showInternetToast(UserRegistration.this);
        }
    }

    /**
     * Resets the countdown to 30, hides the resend button and shows the timer. A background thread
     * then steps pStatus down once per second and posts a UI update for each step.
     */
    private void ResendOTP_Method(final String click_submit) {
        pStatus = 30;

        btn_resend_otp.setVisibility(View.GONE);
        btn_resend_otp.setEnabled(false);
        tv_resend_otp_timer.setVisibility(View.VISIBLE);

        // Any value other than "first" counts as a resend request.
        if (!click_submit.equals("first")) {

            if (cw.isNetworkAvailable(getApplicationContext())) {
                resendOTPApi();
            } else {
                cw.showInternetToast(UserRegistration.this);
            }

        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop runs 30 times from 30 down to 0, about 30 seconds at one second per
                // step.
                while (pStatus > 0) {
                    pStatus = pStatus - 1;
                    circle_handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // At zero the resend button comes back enabled and the timer is
                            // hidden. The UI runnable reads pStatus when it runs, not when it was
                            // posted.
                            if (pStatus == 0) {
                                try {


                                    btn_resend_otp.setVisibility(View.VISIBLE);
                                    btn_resend_otp.setEnabled(true);
                                    tv_resend_otp_timer.setVisibility(View.GONE);

                                } catch (UnsupportedOperationException u) {
                                    u.printStackTrace();
                                }
                            }

                            // Pads single digits, so 7 shows as "00:07" and 15 as "00:15".
                            if (pStatus < 10) {
                                tv_resend_otp_timer.setText("Waiting for OTP.. 00:0" + pStatus + " sec");
                            } else {
                                tv_resend_otp_timer.setText("Waiting for OTP.. 00:" + pStatus + " sec");
                            }
                        }
                    });
                    try {
                        // Sleeping between decrements is what paces the countdown at one second
                        // per step.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Asks the server to send a new code to the same mobile number and email, under a progress
     * dialog.
     */
    private void resendOTPApi() {
        cw.showPrgressDialoge(UserRegistration.this);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<SendOtp> resendOtp = apiInterface.resendOtp(et_mobile.getText().toString(),et_email.getText().toString(),appname);
        resendOtp.enqueue(new Callback<SendOtp>() {
            @Override
            public void onResponse(Call<SendOtp> call, Response<SendOtp> response) {
                cw.progressDialogeDissmiss();
                SendOtp sendOtp=response.body();
                if (sendOtp == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String  msg=sendOtp.getMsg();
                if(msg.equals("1")){
                    // Replaces the stored code, so only the newest code passes the submit check.
                    Received_OTP=sendOtp.getUserOTP();

                    // Failed or "0" replies leave the count unchanged, so they do not use up one
                    // of the three resends.
                    resend_otp_count = resend_otp_count + 1;
                    Toast.makeText(UserRegistration.this, "OTP Resent", Toast.LENGTH_SHORT).show();

                }else if(msg.equals("0")){
                    Toast.makeText(UserRegistration.this, "Error to Resend", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<SendOtp> call, Throwable t) {
                cw.progressDialogeDissmiss();
                Toast.makeText(UserRegistration.this, "Error to Resend", Toast.LENGTH_SHORT).show();
                Log.e("fail=>", t + " err");
            }
        });
    }


    /**
     * Returning false leaves the event unconsumed, so focus, typing and clicks on the location
     * fields still work.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v == actv_state_country || v == actv_tehsil || v == actv_village) {

        }
        return false;
    }
}
