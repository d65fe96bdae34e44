/*
 * Maps another user's profile answer: msg plus a list of records. Each record holds a fullname, a
 * place split into village, tehsil, city, state and country, a posts value and four follow-status
 * strings. Gson fills every record field from its @SerializedName key and leaves null any key the
 * JSON lacks. The accessors only read and replace the stored values, so nothing is checked,
 * converted or derived here.
 */
package pojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OtherUserProfPojo {
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Null until JSON holding "records" is parsed or setRecords is called. Reading the first
     * element therefore needs both a null check and an empty check.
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

        @SerializedName("fullname")
        @Expose
        private String fullname;
        @SerializedName("village")
        @Expose
        private String village;
        @SerializedName("tehsil")
        @Expose
        private String tehsil;
        @SerializedName("city")
        @Expose
        private String city;
        @SerializedName("state")
        @Expose
        private String state;
        @SerializedName("country")
        @Expose
        private String country;
        /**
         * Stored as a String, so any arithmetic or numeric comparison on posts needs parsing
         * first.
         */
        @SerializedName("posts")
        @Expose
        private String posts;
        /**
         * following_status and followers_status sit beside self_following_status and
         * self_followers_status. All four are kept as separate raw strings, and this class neither
         * combines them nor checks one against another.
         */
        @SerializedName("following_status")
        @Expose
        private String followingStatus;
        @SerializedName("followers_status")
        @Expose
        private String followersStatus;
        @SerializedName("self_following_status")
        @Expose
        private String selfFollowingStatus;
        @SerializedName("self_followers_status")
        @Expose
        private String selfFollowersStatus;

        public String getFullname() {
            return fullname;
        }

        public void setFullname(String fullname) {
            this.fullname = fullname;
        }

        public String getVillage() {
            return village;
        }

        public void setVillage(String village) {
            this.village = village;
        }

        public String getTehsil() {
            return tehsil;
        }

        public void setTehsil(String tehsil) {
            this.tehsil = tehsil;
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

        public String getPosts() {
            return posts;
        }

        public void setPosts(String posts) {
            this.posts = posts;
        }

        public String getFollowingStatus() {
            return followingStatus;
        }

        public void setFollowingStatus(String followingStatus) {
            this.followingStatus = followingStatus;
        }

        public String getFollowersStatus() {
            return followersStatus;
        }

        public void setFollowersStatus(String followersStatus) {
            this.followersStatus = followersStatus;
        }

        public String getSelfFollowingStatus() {
            return selfFollowingStatus;
        }

        public void setSelfFollowingStatus(String selfFollowingStatus) {
            this.selfFollowingStatus = selfFollowingStatus;
        }

        public String getSelfFollowersStatus() {
            return selfFollowersStatus;
        }

        public void setSelfFollowersStatus(String selfFollowersStatus) {
            this.selfFollowersStatus = selfFollowersStatus;
        }
    }
}
