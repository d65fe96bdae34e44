/*
 * Maps a notification list answer: msg plus records, each holding a notification id, a sender_id,
 * and a nailedit_id, fullname and admin flag. Each record also carries a title, a message, a flag,
 * a datetime and a reference_id. Every record field is a String that Gson fills from the key named
 * in its @SerializedName, and any key the JSON lacks leaves its field null. The getters and
 * setters only read and write the fields, so no value is validated or converted.
 */
package pojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationPojo {
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Null until the JSON carries "records" or setRecords is called, so callers need to check it
     * before iterating.
     */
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

        @SerializedName("notify_id")
        @Expose
        private String notifyId;
        @SerializedName("sender_id")
        @Expose
        private String senderId;
        @SerializedName("nailedit_id")
        @Expose
        private String naileditId;
        @SerializedName("fullname")
        @Expose
        private String fullname;
        /**
         * Kept as text rather than as a boolean, so callers compare it against the string the
         * answer sends.
         */
        @SerializedName("sender_isadmin")
        @Expose
        private String senderIsadmin;
        @SerializedName("notify_title")
        @Expose
        private String notifyTitle;
        @SerializedName("notify_msg")
        @Expose
        private String notifyMsg;
        /**
         * A raw String; this class defines no set of allowed values for notify_flag.
         */
        @SerializedName("notify_flag")
        @Expose
        private String notifyFlag;
        /**
         * Stored as sent and not parsed here, so sorting or reformatting notifications by time
         * needs this string parsed first.
         */
        @SerializedName("notify_datetime")
        @Expose
        private String notifyDatetime;
        /**
         * Passed through unchanged as a String; this class gives reference_id no fixed meaning.
         */
        @SerializedName("reference_id")
        @Expose
        private String referenceId;

        public String getNotifyId() {
            return notifyId;
        }

        public void setNotifyId(String notifyId) {
            this.notifyId = notifyId;
        }

        public String getSenderId() {
            return senderId;
        }

        public void setSenderId(String senderId) {
            this.senderId = senderId;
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

        public String getSenderIsadmin() {
            return senderIsadmin;
        }

        public void setSenderIsadmin(String senderIsadmin) {
            this.senderIsadmin = senderIsadmin;
        }

        public String getNotifyTitle() {
            return notifyTitle;
        }

        public void setNotifyTitle(String notifyTitle) {
            this.notifyTitle = notifyTitle;
        }

        public String getNotifyMsg() {
            return notifyMsg;
        }

        public void setNotifyMsg(String notifyMsg) {
            this.notifyMsg = notifyMsg;
        }

        public String getNotifyFlag() {
            return notifyFlag;
        }

        public void setNotifyFlag(String notifyFlag) {
            this.notifyFlag = notifyFlag;
        }

        public String getNotifyDatetime() {
            return notifyDatetime;
        }

        public void setNotifyDatetime(String notifyDatetime) {
            this.notifyDatetime = notifyDatetime;
        }

        public String getReferenceId() {
            return referenceId;
        }

        public void setReferenceId(String referenceId) {
            this.referenceId = referenceId;
        }
    }
}
