/*
 * Lets the user set a new password during password recovery. The account is identified by the
 * mobile number passed in the intent, not by a session user. onClick checks the two password
 * fields in a fixed order and sends a request only when every check passes and the network is
 * available. On success, the callback shows a toast and opens Login in a fresh task.
 */
package bravabex.nailed.them;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import network.CallingWebService;

import pojoClasses.RegistrationPojo;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetEnterPassword extends AppCompatActivity implements View.OnClickListener {

    private EditText et_new_password, et_confirm_new_pass;
    private Button btn_password_submit;
    private CallingWebService cw;

    private String userid = "";
    private Preferences pref;
    private String mobile = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_enter_password);

        cw = new CallingWebService();

        setTitle("Change Password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Session Manager
        pref = new Preferences();

        //get mobile number passed in the intent
        Intent data = getIntent();
        // The mobile number is the only account identifier sent with the request, so this screen
        // must be started with the "mobile" extra.
        mobile = data.getStringExtra("mobile");

        et_new_password = (EditText) findViewById(R.id.et_new_password);
        et_confirm_new_pass = (EditText) findViewById(R.id.et_confirm_new_pass);
        btn_password_submit = (Button) findViewById(R.id.btn_password_submit);

        btn_password_submit.setOnClickListener(this);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == btn_password_submit) {
            // The checks run in order, and only the first failing one shows an error and takes
            // focus. For example, "abc12" trims to length 5 and fails the six-character rule
            // before the confirm field is checked.
            if (et_new_password.getText().toString().trim().length() == 0) {
                et_new_password.setError(getString(R.string.fep_enter_new_password));
                et_new_password.requestFocus();
            } else if (et_new_password.getText().toString().trim().length() < 6) {
                et_new_password.setError(getString(R.string.fep_password_at_least_6_char));
                et_new_password.requestFocus();
            } else if (et_confirm_new_pass.getText().toString().trim().length() == 0) {
                et_confirm_new_pass.setError(getString(R.string.fep_enter_confirm_password));
                et_confirm_new_pass.requestFocus();
            } else if (!(et_new_password.getText().toString().trim()).equals(et_confirm_new_pass.getText().toString().trim())) {
                et_confirm_new_pass.setError(getString(R.string.fep_password_mismatch));
                et_confirm_new_pass.requestFocus();
            } else if (cw.isNetworkAvailable(ForgetEnterPassword.this)) {
                cw.showPrgressDialoge(ForgetEnterPassword.this);
                submitPassword();
            } else {
                cw.showInternetToast(ForgetEnterPassword.this);
            }
        }
    }

    private void submitPassword() {

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The confirm field's text is sent as typed, without trimming. The checks above guarantee
        // it matches the new-password field, ignoring surrounding spaces.
        Call<RegistrationPojo> call = apiService.changePassByMobile(mobile,et_confirm_new_pass.getText().toString());
        call.enqueue(new Callback<RegistrationPojo>() {
            @Override
            public void onResponse(Call<RegistrationPojo> call, Response<RegistrationPojo> response) {

                cw.progressDialogeDissmiss();

                RegistrationPojo obj = response.body();
                if (obj == null) {
                    // A missing body goes through onFailure, which shows the short "Error to
                    // Update" toast and logs the HTTP code.
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String edit_cat_msg = obj.getMsg();

                // "1" means the password was changed and "0" means the update failed. Any other
                // code gets no message.
                if (edit_cat_msg.equals("1")) {

                    Toast.makeText(getApplicationContext(), R.string.cp_successfully_changed_password, Toast.LENGTH_LONG).show();
                    ForgetEnterPassword.this.finish();

                    Intent back_main = new Intent(getApplicationContext(), Login.class);
                    // NEW_TASK with CLEAR_TASK starts Login as the root of a cleared task, so back
                    // cannot return to the recovery screens.
                    back_main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(back_main);

                } else if (edit_cat_msg.equals("0")) {
                    Toast.makeText(getApplicationContext(), "Error to Update", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<RegistrationPojo> call, Throwable t) {

                cw.progressDialogeDissmiss();
                Toast.makeText(getApplicationContext(), "Error to Update", Toast.LENGTH_SHORT).show();
                Log.e("fail=>", t + " err");
            }
        });
    }
}
