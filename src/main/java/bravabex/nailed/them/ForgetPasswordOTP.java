/*
 * Activity that takes a mobile number, asks a web service through Retrofit to send a one-time
 * code, and then opens a dialog where the user types that code. On a successful send, the code in
 * the response is kept in Received_OTP. Typing a matching code opens ForgetEnterPassword with the
 * number attached. The dialog allows resends, each held back by a 30-second countdown. A
 * background thread decrements pStatus and posts display updates through circle_handler, while
 * resend_otp_count caps how many resends the button allows.
 */
package bravabex.nailed.them;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.goodiebag.pinview.Pinview;

import network.CallingWebService;

import pojoClasses.SendOtp;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPasswordOTP extends AppCompatActivity implements View.OnClickListener
{

    /**
     * Helper for the network check and the progress dialog; each dialog shown before a request is
     * dismissed in that request's Retrofit callbacks.
     */
    CallingWebService cw=new CallingWebService();

    private EditText et_forget_mobile_id;

    private Button btn_forget_password;

    /**
     * Holds the code from the latest successful send or resend; each resend replaces it, so only
     * the newest code matches the pin entry.
     */
    private String Received_OTP="";

    private String appname="";

    private Button btn_resend_otp;

    private TextView tv_resend_otp_timer;

    /**
     * Counts successful resends only; the first send from submitMobile is not counted.
     */
    private int resend_otp_count=0;

    /**
     * Seconds left on the resend countdown; the background thread writes it and the posted UI
     * runnables read it.
     */
    private int pStatus = 30;

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread where views may be changed.
     */
    private Handler circle_handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_otp);

        setTitle("Forgot Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        et_forget_mobile_id=(EditText)findViewById(R.id.et_forget_mobile_id);

        btn_forget_password=(Button)findViewById(R.id.btn_forget_password);

        appname=getString(R.string.app_name);

        btn_forget_password.setOnClickListener(this);

    }

    @Override
    public boolean onSupportNavigateUp()
    {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v)
    {

        // Only btn_forget_password registers this activity as its listener in onCreate.
        if(v==btn_forget_password)
        {
            // The checks run in order: empty input, then a length of exactly 10 characters, then
            // network. The progress dialog and request start only when all three pass.
            if(et_forget_mobile_id.getText().toString().length()==0)
            {
                et_forget_mobile_id.setError(getString(R.string.fpo_enter_your_mobile));
            }
            else if(et_forget_mobile_id.getText().toString().length()!=10)
            {
                et_forget_mobile_id.setError(getString(R.string.fpo_enter_10_digit_mobile));
            }
            else if(cw.isNetworkAvailable(getApplicationContext()))
            {
                cw.showPrgressDialoge(ForgetPasswordOTP.this);

                submitMobile();
            }
            else
            {
                Toast.makeText(getApplicationContext(),R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void submitMobile()
    {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        // The number is read from the field again at call time and sent together with the app name
        // from resources.
        Call<SendOtp> requestCall = apiService.sendOtpbyMobile(et_forget_mobile_id.getText().toString(),appname);

        requestCall.enqueue(new Callback<SendOtp>()
        {

            @Override
            public void onResponse(Call<SendOtp> call, Response<SendOtp> response)
            {
                cw.progressDialogeDissmiss();
                // The body is null when there is no parsed body, for example on a non-2xx reply.
                // That case goes through onFailure, so a 500 reply logs "HTTP 500" and shows the
                // same error toast.
                SendOtp sendOtp = response.body();
                if (sendOtp == null)
                {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }

                String msg = sendOtp.getMsg();

                // Message "1" means the code was sent, "0" means the number is not registered. Any
                // other message shows neither a dialog nor a toast.
                if (msg.equals("1"))
                {
                    Received_OTP = sendOtp.getUserOTP();

                    otpDialoge();
                }
                else if (msg.equals("0"))
                {
                    Toast.makeText(ForgetPasswordOTP.this, R.string.fep_mobile_not_registered, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<SendOtp> call, Throwable t)
            {
                cw.progressDialogeDissmiss();

                Toast.makeText(ForgetPasswordOTP.this, "Error to send OTP", Toast.LENGTH_SHORT).show();

                Log.e("fail=>", "" + t + " err");
            }
        });
    }

    /**
     * Builds and shows the code-entry dialog. It must assign btn_resend_otp and
     * tv_resend_otp_timer before calling ResendOTP_Method, which uses both fields.
     */
    public void otpDialoge()
    {
        String rec_otp = Received_OTP;

        Log.e("register_otp==>", "OTP received");

        View tipView = null;

        LayoutInflater factory = LayoutInflater.from(this);

        tipView = factory.inflate(R.layout.user_input_dialog_box, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(tipView);

        final AlertDialog alertDialogAndroid = builder.create();

        alertDialogAndroid.setCancelable(true);

        // Stored in fields rather than locals so ResendOTP_Method and the countdown runnables can
        // reach the current dialog's views.
        btn_resend_otp=(Button)tipView.findViewById(R.id.btn_resend_otp);

        final Button btn_submit_otp = (Button) tipView.findViewById(R.id.btn_submit_otp);

        TextView tv_send_otp_title=(TextView)tipView.findViewById(R.id.tv_send_otp_title);

        tv_resend_otp_timer=(TextView)tipView.findViewById(R.id.tv_resend_otp_timer);

        // ResendOTP_Method("first") hides this button again right away, so it only shows once the
        // first countdown ends.
        btn_resend_otp.setVisibility(View.VISIBLE);

        tv_send_otp_title.setText(getString(R.string.fpo_mobile_no)+" "+et_forget_mobile_id.getText().toString());

        final Pinview pinview_enter_otp_text = (Pinview) tipView.findViewById(R.id.pinview_enter_otp_text);

        pinview_enter_otp_text.setPinViewEventListener(new Pinview.PinViewEventListener()
        {
            @Override
            public void onDataEntered(Pinview pinview, boolean completed)
            {
                // Shows the pin view's current value each time it reports entered data.
                Toast.makeText(ForgetPasswordOTP.this,pinview.getValue(), Toast.LENGTH_SHORT).show();
            }
        });

        // "first" starts only the countdown with no network call, because submitMobile has already
        // sent this code.
        ResendOTP_Method("first");

        btn_resend_otp.setOnClickListener(this);

        btn_resend_otp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Three successful resends bring the count to 3. The next click then hides and
                // disables the button for the rest of this dialog. Failed resends do not raise the
                // count.
                if (resend_otp_count>=3)
                {
                    alertDialogAndroid.setCancelable(true);
                    btn_resend_otp.setVisibility(View.GONE);
                    btn_resend_otp.setEnabled(false);
                    Toast.makeText(getApplicationContext(), R.string.ur_otp_limit_exceeded, Toast.LENGTH_LONG).show();
                }
                else
                {
                    ResendOTP_Method("second");
                }
            }
        });

        btn_submit_otp.setOnClickListener(this);

        btn_submit_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty entry asks for the code, and a different value reports a mismatch. Only
                // an exact match with Received_OTP moves on to ForgetEnterPassword.
                if(pinview_enter_otp_text.getValue().toString().length()==0) {
                    Toast.makeText(getApplicationContext(), R.string.fpo_enter_otp_code, Toast.LENGTH_LONG).show();
                }
                else if(!(pinview_enter_otp_text.getValue().toString().equals(Received_OTP)))
                {
                    Toast.makeText(getApplicationContext(), R.string.ur_otp_doesnt_match, Toast.LENGTH_LONG).show();
                }

                else if(pinview_enter_otp_text.getValue().toString().equals(Received_OTP))
                {
                    Intent intent_forgetPassword = new Intent(getApplicationContext(), ForgetEnterPassword.class);

                    // The next screen receives the number under the key "mobile".
                    intent_forgetPassword.putExtra("mobile",et_forget_mobile_id.getText().toString());

                    startActivity(intent_forgetPassword);
                }
            }
        });

        alertDialogAndroid.show();

    }

    /**
     * Resets the countdown and hides the resend button. For any flag other than "first", it also
     * requests a new code, then starts the countdown thread.
     */
    private void ResendOTP_Method(String flag)
    {
        // Reset before the thread starts, so a resend restarts the wait at 30 seconds.
        pStatus = 30;
        btn_resend_otp.setVisibility(View.GONE);
        btn_resend_otp.setEnabled(false);
        tv_resend_otp_timer.setVisibility(View.VISIBLE);

        if (!(flag.equals("first")))
        {
            // Without a network the countdown still runs, but no code is requested and the count
            // does not change.
            if (cw.isNetworkAvailable(getApplicationContext()))
            {
                cw.showPrgressDialoge(ForgetPasswordOTP.this);
                resendOTPApi();
            }
            else
            {
                cw.showInternetToast(ForgetPasswordOTP.this);
            }
        }

        // The loop decrements first and then posts, so the first text shows 29. One tick is posted
        // per second, and the loop stops once pStatus reaches 0.
        new Thread(new Runnable() {
            @Override
            public void run()
            {
                while (pStatus > 0)
                {
                    pStatus = pStatus - 1;

                    // Update the countdown text on the UI thread
                    circle_handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // At zero, the resend button returns and the timer text is hidden.
                            if (pStatus == 0)
                            {
                                try
                                {
                                    btn_resend_otp.setVisibility(View.VISIBLE);
                                    btn_resend_otp.setEnabled(true);
                                    tv_resend_otp_timer.setVisibility(View.GONE);
                                }

                                catch(UnsupportedOperationException ex)
                                {
                                    ex.printStackTrace();
                                }
                            }

                            // Single digits are zero-padded to keep the mm:ss shape. For example,
                            // 9 shows "00:09 sec" and 12 shows "00:12 sec".
                            if(pStatus<10)
                            {
                                tv_resend_otp_timer.setText("Waiting for OTP.. 00:0"+pStatus+" sec");
                            }
                            else
                            {
                                tv_resend_otp_timer.setText("Waiting for OTP.. 00:"+pStatus+" sec");
                            }
                        }
                    });
                    try
                    {
                        // Sleep for 1000 milliseconds.
                        Thread.sleep(1000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }).start(); // Start the operation
    }


    /**
     * Calls the same endpoint as submitMobile, but on success it only updates the stored code and
     * the resend count; the dialog stays as it is.
     */
    private void resendOTPApi()
    {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        Call<SendOtp> requestCall = apiService.sendOtpbyMobile(et_forget_mobile_id.getText().toString(),appname);

        requestCall.enqueue(new Callback<SendOtp>()
        {

            @Override
            public void onResponse(Call<SendOtp> call, Response<SendOtp> response)
            {
                cw.progressDialogeDissmiss();
                SendOtp sendOtp = response.body();
                if (sendOtp == null)
                {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }

                String msg = sendOtp.getMsg();

                if (msg.equals("1"))
                {
                    Received_OTP=sendOtp.getUserOTP();

                    // This is the only place resend_otp_count grows, so only confirmed resends
                    // count toward the limit.
                    resend_otp_count=resend_otp_count+1;

                    Toast.makeText(ForgetPasswordOTP.this, "OTP Resent", Toast.LENGTH_SHORT).show();
                }
                else if (msg.equals("0"))
                {
                    Toast.makeText(ForgetPasswordOTP.this, "Error to Resend", Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<SendOtp> call, Throwable t)
            {
                cw.progressDialogeDissmiss();

                Toast.makeText(ForgetPasswordOTP.this, "Error to Resend", Toast.LENGTH_SHORT).show();

                Log.e("fail=>", "" + t + " err");
            }
        });
    }
}
