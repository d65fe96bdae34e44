package network;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import bravabex.nailed.them.R;

/**
 * Shared helpers of the screens: the server's base URL, the network check, one progress dialog
 * and the toasts.
 */
public class CallingWebService {

    // Base URL of the server, ending in "/"; the system property nailedit.server points it at
    // another server (the stub server in runs and tests).
    public static String CommonWebApi = System.getProperty("nailedit.server", "http://localhost:8080/");

    private ProgressDialog progressDialog;

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public void showPrgressDialoge(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void progressDialogeDissmiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showInternetToast(Context context) {
        Toast.makeText(context, R.string.no_internet, Toast.LENGTH_SHORT).show();
    }

    public void showCustomToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
