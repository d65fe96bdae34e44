/*
 * Maps a details answer whose records are posts. Each record holds the poster's ids and fullname,
 * the comment text, the posted file name and type, the tag name and the post datetime. It also
 * holds like, comment and share counts and the logged-in user's like status. The nested type is
 * named RecordsBean, and its fields and accessors keep the snake_case JSON keys as their Java
 * names, unlike the other answers in this package. Gson fills each field from its @SerializedName
 * key, and the accessors only read and write the stored values.
 */
package pojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotifyDetailsPojo {
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("records")
    @Expose
    private List<RecordsBean> records = null;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<RecordsBean> getRecords() {
        return records;
    }

    public void setRecords(List<RecordsBean> records) {
        this.records = records;
    }

    public static class RecordsBean {

        @SerializedName("tmp_id")
        @Expose
        private String tmp_id;
        @SerializedName("user_id")
        @Expose
        private String user_id;
        @SerializedName("fullname")
        @Expose
        private String fullname;
        @SerializedName("nailedit_id")
        @Expose
        private String nailedit_id;
        @SerializedName("post_comment")
        @Expose
        private String post_comment;
        /**
         * Holds only the file name as sent; no path or URL is built from it in this class.
         */
        @SerializedName("posted_file_name")
        @Expose
        private String posted_file_name;
        @SerializedName("post_datetime")
        @Expose
        private String post_datetime;
        @SerializedName("tag_name")
        @Expose
        private String tag_name;
        @SerializedName("file_type")
        @Expose
        private String file_type;
        /**
         * like_count and comment_count are ints, so a missing key reads 0 rather than null. The
         * JSON value must be one that Gson can read as an int: a fraction or a value too large for
         * an int makes the parse fail.
         */
        @SerializedName("like_count")
        @Expose
        private int like_count;
        @SerializedName("comment_count")
        @Expose
        private int comment_count;
        /**
         * Declared as a String, unlike the two int counts, so adding it to them or comparing it
         * numerically needs Integer.parseInt first, which throws on a null or non-numeric value.
         */
        @SerializedName("shared_count")
        @Expose
        private String shared_count;
        /**
         * Kept as the raw string sent; the class defines no allowed values for it.
         */
        @SerializedName("loginuser_like_status")
        @Expose
        private String loginuser_like_status;

        public String getTmp_id() {
            return tmp_id;
        }

        public void setTmp_id(String tmp_id) {
            this.tmp_id = tmp_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getFullname() {
            return fullname;
        }

        public void setFullname(String fullname) {
            this.fullname = fullname;
        }

        public String getNailedit_id() {
            return nailedit_id;
        }

        public void setNailedit_id(String nailedit_id) {
            this.nailedit_id = nailedit_id;
        }

        public String getPost_comment() {
            return post_comment;
        }

        public void setPost_comment(String post_comment) {
            this.post_comment = post_comment;
        }

        public String getPosted_file_name() {
            return posted_file_name;
        }

        public void setPosted_file_name(String posted_file_name) {
            this.posted_file_name = posted_file_name;
        }

        public String getPost_datetime() {
            return post_datetime;
        }

        public void setPost_datetime(String post_datetime) {
            this.post_datetime = post_datetime;
        }

        public String getTag_name() {
            return tag_name;
        }

        public void setTag_name(String tag_name) {
            this.tag_name = tag_name;
        }

        public String getFile_type() {
            return file_type;
        }

        public void setFile_type(String file_type) {
            this.file_type = file_type;
        }

        public int getLike_count() {
            return like_count;
        }

        public void setLike_count(int like_count) {
            this.like_count = like_count;
        }

        public int getComment_count() {
            return comment_count;
        }

        public void setComment_count(int comment_count) {
            this.comment_count = comment_count;
        }

        public String getShared_count() {
            return shared_count;
        }

        public void setShared_count(String shared_count) {
            this.shared_count = shared_count;
        }

        public String getLoginuser_like_status() {
            return loginuser_like_status;
        }

        public void setLoginuser_like_status(String loginuser_like_status) {
            this.loginuser_like_status = loginuser_like_status;
        }
    }
}
