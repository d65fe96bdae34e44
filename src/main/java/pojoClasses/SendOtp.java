/*
 * Holds the answer to an OTP request: a msg string and the user_otp key, which Gson stores in
 * userOTP as text even when it arrives as a JSON number.
 */
package pojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SendOtp {
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("user_otp")
    @Expose
    private String userOTP;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getUserOTP() {
        return userOTP;
    }

    public void setUserOTP(String userOTP) {
        this.userOTP = userOTP;
    }
}
