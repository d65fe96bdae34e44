/*
 * Runs a change-password screen: three input fields, one submit button, and a Retrofit call that
 * reports the server's answer as a toast. A click on the button runs passwordValidation, which
 * checks the fields in a fixed order and stops at the first failing field. Only when every check
 * passes and the network is up does it show the progress dialog and call submitPassword.
 * submitPassword sends the stored user id and the typed old and new passwords to changePassword.
 * Every callback path dismisses the shared progress dialog; the screen closes only on a success
 * code.
 */
package bravabex.nailed.them;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;

import network.CallingWebService;

import pojoClasses.RegistrationPojo;

import preference.Preferences;

import retrofit.ApiClient;
import retrofit.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePassword extends AppCompatActivity implements View.OnClickListener {

    private EditText et_old_password_id,et_new_password_id,et_confirm_password_id;
    private Button btn_submit_password_id;
    private Preferences pref;
    private CallingWebService cw;
    /**
     * Filled only inside submitPassword, from the "u_id" entry of the stored user details, so it
     * stays empty until the first submit.
     */
    private String userid="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setTitle("Change Password");

        // The Up arrow is handled by onSupportNavigateUp, which calls onBackPressed, so Up acts
        // exactly like Back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pref=new Preferences();
        cw=new CallingWebService();

        et_old_password_id=findViewById(R.id.et_old_password_id);
        et_new_password_id=findViewById(R.id.et_new_password_id);
        et_confirm_password_id=findViewById(R.id.et_confirm_password_id);
        btn_submit_password_id=findViewById(R.id.btn_submit_password_id);

        btn_submit_password_id.setOnClickListener(this);

    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.btn_submit_password_id){
            passwordValidation();
        }
    }

   /**
    * Each branch sets an error on one field and moves focus there, and no later check runs.
    * Lengths are measured after trimming, so "  abc12  " counts as 5 characters and fails the
    * at-least-6 rule.
    */
   private void passwordValidation(){
        if(et_old_password_id.getText().toString().trim().isEmpty()){
            et_old_password_id.setError(getString(R.string.cp_old_password));
            et_old_password_id.requestFocus();
        }else if(et_old_password_id.getText().toString().trim().length()<6){
            et_old_password_id.setError(getString(R.string.fep_password_at_least_6_char));
            et_old_password_id.requestFocus();
        }else if(et_new_password_id.getText().toString().trim().isEmpty()){
            et_new_password_id.setError(getString(R.string.cp_new_password));
            et_new_password_id.requestFocus();
        }else if(et_new_password_id.getText().toString().trim().length()<6){
            et_new_password_id.setError(getString(R.string.fep_password_at_least_6_char));
            et_new_password_id.requestFocus();
        }else if(et_confirm_password_id.getText().toString().trim().isEmpty()){
            et_confirm_password_id.setError(getString(R.string.cp_confirm_password));
            et_confirm_password_id.requestFocus();
        }else if(!(et_new_password_id.getText().toString().trim()
                .equals(et_confirm_password_id.getText().toString().trim()))){
            et_confirm_password_id.setError(getString(R.string.fep_password_mismatch));
            et_confirm_password_id.requestFocus();
        }else {
            // The dialog opened here is dismissed in both Retrofit callbacks; without network only
            // a toast appears and no request is sent.
            if (cw.isNetworkAvailable(this)) {
                cw.showPrgressDialoge(this);
                submitPassword();
            } else {
                cw.showInternetToast(getApplicationContext());
            }
        }
    }
    private void submitPassword(){
        HashMap<String,String> userDetails=pref.getUserDetails(getApplicationContext());
        userid=userDetails.get("u_id");
        ApiInterface apiService= ApiClient.getClient().create(ApiInterface.class);
        Call<RegistrationPojo> call = apiService.changePassword(userid,et_old_password_id.getText().toString()
        ,et_new_password_id.getText().toString());
        // enqueue runs the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so they can show toasts and finish the activity directly.
        call.enqueue(new Callback<RegistrationPojo>() {
            @Override
            public void onResponse(Call<RegistrationPojo> call, Response<RegistrationPojo> response) {
                // A missing body, as with a non-2xx status, is passed on to onFailure so the
                // dialog is still dismissed and the error toast shown, with the HTTP status in the
                // logged message.
                if (response.body() == null) {
                    onFailure(call, new Exception("HTTP " + response.code()));
                    return;
                }
                String msg=response.body().getMsg();
                cw.progressDialogeDissmiss();
                // "1" shows the success toast and closes the screen; "2" shows a generic error and
                // "3" says the old password did not match, both leaving the screen open for
                // another try; any other code only dismisses the dialog.
                if(msg.equals("1")) {
                    Toast.makeText(getApplicationContext(), R.string.cp_successfully_changed_password, Toast.LENGTH_LONG).show();
                    finish();
                }
                else if(msg.equals("2")){
                    Toast.makeText(getApplicationContext(), "Error to Update", Toast.LENGTH_LONG).show();
                }
                else if(msg.equals("3")){
                    Toast.makeText(getApplicationContext(), R.string.cp_old_password_doesnot_match, Toast.LENGTH_LONG).show();
                }
            }
            @Override
            public void onFailure(Call<RegistrationPojo> call, Throwable t) {
                cw.progressDialogeDissmiss();
                Toast.makeText(getApplicationContext(), "Error to Update", Toast.LENGTH_SHORT).show();
                Log.e("fail=>",t+" err");
            }
        });
    }
}
