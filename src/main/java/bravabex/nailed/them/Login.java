package bravabex.nailed.them;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import network.CallingWebService;

import pojoClasses.LoginPojo;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Launcher screen: a user already logged in goes straight to MainActivity; otherwise mobile or
 * email and password are checked by the server. Links to the registration and forgot password
 * screens.
 */
public class Login extends AppCompatActivity implements View.OnClickListener {

    private EditText et_login_email, et_login_password;
    private Button btn_login;
    private TextView tv_forget_password, tv_new_registration;
    private CallingWebService cw;
    private Preferences pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pref = new Preferences();

        if (pref.getloginStatus(getApplicationContext())) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.putExtra("nav_id", "");
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_login);
        setTitle("Login");

        cw = new CallingWebService();

        et_login_email = (EditText) findViewById(R.id.et_login_email);
        et_login_password = (EditText) findViewById(R.id.et_login_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_forget_password = (TextView) findViewById(R.id.tv_forget_password);
        tv_new_registration = (TextView) findViewById(R.id.tv_new_registration);

        btn_login.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        tv_new_registration.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == btn_login) {
            validation();
        } else if (view == tv_forget_password) {
            startActivity(new Intent(getApplicationContext(), ForgetPasswordOTP.class));
        } else if (view == tv_new_registration) {
            startActivity(new Intent(getApplicationContext(), UserRegistration.class));
        }
    }

    private void validation() {
        if (et_login_email.getText().toString().trim().isEmpty()) {
            et_login_email.setError(getString(R.string.li_enter_email_mobile));
            et_login_email.requestFocus();
        } else if (et_login_password.getText().toString().isEmpty()) {
            et_login_password.setError(getString(R.string.li_enter_password));
            et_login_password.requestFocus();
        } else if (cw.isNetworkAvailable(getApplicationContext())) {
            cw.showPrgressDialoge(Login.this);
            loginMethod();
        } else {
            cw.showInternetToast(Login.this);
        }
    }

    private void loginMethod() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<LoginPojo> login = apiInterface.getLogindetails(et_login_email.getText().toString().trim(),
                et_login_password.getText().toString());
        login.enqueue(new Callback<LoginPojo>() {
            @Override
            public void onResponse(Call<LoginPojo> call, Response<LoginPojo> response) {
                cw.progressDialogeDissmiss();
                LoginPojo loginPojo = response.body();
                if (loginPojo == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String msg = loginPojo.getMsg();
                // "1" carries the user's record; any other code is a wrong mobile/email or password.
                if (msg.equals("1")) {
                    List<LoginPojo.Record> recordList = loginPojo.getRecords();
                    pref.setUserDetails(recordList.get(0).getUId(), recordList.get(0).getNaileditId(), recordList.get(0).getFullname(),
                            recordList.get(0).getMobileno(), recordList.get(0).getEmailid(), recordList.get(0).getCity(),
                            recordList.get(0).getState(), recordList.get(0).getCountry(), recordList.get(0).getPassword(),
                            recordList.get(0).getRequestAccepted(), getApplicationContext());
                    pref.setloginStatus(true, getApplicationContext());

                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.putExtra("nav_id", "");
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(Login.this, R.string.li_wrong_login, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<LoginPojo> call, Throwable t) {
                cw.progressDialogeDissmiss();
                Toast.makeText(Login.this, "Error to login", Toast.LENGTH_SHORT).show();
                Log.e("fail=>", t + " err");
            }
        });
    }
}
