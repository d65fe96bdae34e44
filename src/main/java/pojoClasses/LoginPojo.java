package pojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LoginPojo {
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("records")
    @Expose
    private List<Record> records = null;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<Record> getRecords() {
        return records;
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }

    public static class Record {

        @SerializedName("u_id")
        @Expose
        private String uId;
        @SerializedName("nailedit_id")
        @Expose
        private String naileditId;
        @SerializedName("fullname")
        @Expose
        private String fullname;
        @SerializedName("mobileno")
        @Expose
        private String mobileno;
        @SerializedName("emailid")
        @Expose
        private String emailid;
        @SerializedName("city")
        @Expose
        private String city;
        @SerializedName("state")
        @Expose
        private String state;
        @SerializedName("country")
        @Expose
        private String country;
        @SerializedName("password")
        @Expose
        private String password;
        @SerializedName("request_accepted")
        @Expose
        private String requestAccepted;

        public String getUId() {
            return uId;
        }

        public void setUId(String uId) {
            this.uId = uId;
        }

        public String getNaileditId() {
            return naileditId;
        }

        public void setNaileditId(String naileditId) {
            this.naileditId = naileditId;
        }

        public String getFullname() {
            return fullname;
        }

        public void setFullname(String fullname) {
            this.fullname = fullname;
        }

        public String getMobileno() {
            return mobileno;
        }

        public void setMobileno(String mobileno) {
            this.mobileno = mobileno;
        }

        public String getEmailid() {
            return emailid;
        }

        public void setEmailid(String emailid) {
            this.emailid = emailid;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getRequestAccepted() {
            return requestAccepted;
        }

        public void setRequestAccepted(String requestAccepted) {
            this.requestAccepted = requestAccepted;
        }
    }
}
