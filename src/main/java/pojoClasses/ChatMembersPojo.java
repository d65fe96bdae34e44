/*
 * Gson model of a chat members reply: a msg status string and a records list. Each record
 * describes one member: u_id and nailedit_id, name and contact details, location, the latest chat
 * message with its time and unread count, and the group_index, is_admin and profile_image values.
 * Fields are filled from the matching JSON keys, and the setters let code build or change a record
 * by hand.
 */
package pojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatMembersPojo {
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Stays null when the reply carries no records key, so readers must allow for a null list as
     * well as an empty one.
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

    /**
     * Static nested class, so Gson can create records without an outer ChatMembersPojo instance.
     */
    public static class Record {

        /**
         * The JSON key u_id maps to uId, whose accessors are named getUId and setUId.
         */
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
        @SerializedName("chat_message")
        @Expose
        private String chatMessage;
        /**
         * A primitive int, so a record whose JSON lacks unread_count reads as 0, not null.
         */
        @SerializedName("unread_count")
        @Expose
        private int unreadCount;
        /**
         * Kept as the raw string the server sends. Nothing here parses it as a date.
         */
        @SerializedName("message_datetime")
        @Expose
        private String messageDatetime;
        /**
         * group_index and is_admin stay strings, so any test on them is a string comparison.
         */
        @SerializedName("group_index")
        @Expose
        private String groupIndex;
        @SerializedName("is_admin")
        @Expose
        private String isAdmin;
        /**
         * Holds the profile_image value as sent, with no URL building here.
         */
        @SerializedName("profile_image")
        @Expose
        private String profileImage;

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

        public String getChatMessage() {
            return chatMessage;
        }

        public void setChatMessage(String chatMessage) {
            this.chatMessage = chatMessage;
        }

        public int getUnreadCount() {
            return unreadCount;
        }

        public void setUnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }

        public String getMessageDatetime() {
            return messageDatetime;
        }

        public void setMessageDatetime(String messageDatetime) {
            this.messageDatetime = messageDatetime;
        }

        public String getGroupIndex() {
            return groupIndex;
        }

        public void setGroupIndex(String groupIndex) {
            this.groupIndex = groupIndex;
        }

        public String getIsAdmin() {
            return isAdmin;
        }

        public void setIsAdmin(String isAdmin) {
            this.isAdmin = isAdmin;
        }

        public String getProfileImage() {
            return profileImage;
        }

        public void setProfileImage(String profileImage) {
            this.profileImage = profileImage;
        }
    }
}
