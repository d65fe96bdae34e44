/*
 * Holds a timeline response parsed by Gson: a top-level message and a list of Record objects, each
 * describing one post with its author, media file, caption, timestamp, tag, counters, share
 * details and the viewer's like and follow status. Gson matches each field to the JSON key in its
 * @SerializedName annotation, and @Expose only matters when the Gson instance is built to exclude
 * fields without it. The classes carry no logic; callers read the values through the getters after
 * parsing and may overwrite them through the setters.
 */
package pojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TimelinePostPojo {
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

    /**
     * Static so Gson can create it through its no-argument constructor without an enclosing
     * TimelinePostPojo instance. Missing keys leave String fields null and int fields 0.
     */
    public static class Record {

        /**
         * Filled from "shared_count", a key distinct from "share_count" that is read into
         * shareCount below; the two are separate fields and must stay separate when the JSON
         * mapping changes.
         */
        @SerializedName("shared_count")
        @Expose
        private String sharedCount;
        @SerializedName("share_fullname")
        @Expose
        private String shareFullname;
        @SerializedName("share_nailedit_id")
        @Expose
        private String shareNaileditId;
        @SerializedName("shared_temp_id")
        @Expose
        private String sharedTempId;
        @SerializedName("tmp_id")
        @Expose
        private String tmpId;
        /**
         * Declared int, so Gson accepts a JSON number or a numeric string such as "1" here, but a
         * non-numeric string makes parsing fail with a JsonSyntaxException; the same holds for
         * likeCount, commentCount and followersCount.
         */
        @SerializedName("is_admin")
        @Expose
        private int isAdmin;
        @SerializedName("user_id")
        @Expose
        private String userId;
        @SerializedName("fullname")
        @Expose
        private String fullname;
        @SerializedName("nailedit_id")
        @Expose
        private String naileditId;
        @SerializedName("img_name")
        @Expose
        private String imgName;
        @SerializedName("post_comment")
        @Expose
        private String postComment;
        @SerializedName("posted_file_name")
        @Expose
        private String postedFileName;
        @SerializedName("post_datetime")
        @Expose
        private String postDatetime;
        @SerializedName("tag_name")
        @Expose
        private String tagName;
        @SerializedName("file_type")
        @Expose
        private String fileType;
        @SerializedName("like_count")
        @Expose
        private int likeCount;
        @SerializedName("comment_count")
        @Expose
        private int commentCount;
        /**
         * Kept as a String, unlike likeCount and commentCount, so Gson accepts both a JSON number
         * and a JSON string here, and callers must parse it themselves before doing arithmetic.
         */
        @SerializedName("share_count")
        @Expose
        private String shareCount;
        /**
         * Stored exactly as the JSON string; the class does not interpret it, so any comparison
         * against expected status values happens in the caller.
         */
        @SerializedName("loginuser_like_status")
        @Expose
        private String loginuserLikeStatus;
        @SerializedName("followers_count")
        @Expose
        private int followersCount;
        @SerializedName("self_following_status")
        @Expose
        private String selfFollowingStatus;

        /**
         * The getters and setters read and write the field directly with no defaulting or
         * validation, so a value set here is what a later getter returns.
         */
        public String getTmpId() {
            return tmpId;
        }

        public void setTmpId(String tmpId) {
            this.tmpId = tmpId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getFullname() {
            return fullname;
        }

        public void setFullname(String fullname) {
            this.fullname = fullname;
        }

        public String getNaileditId() {
            return naileditId;
        }

        public void setNaileditId(String naileditId) {
            this.naileditId = naileditId;
        }

        public String getImgName() {
            return imgName;
        }

        public void setImgName(String imgName) {
            this.imgName = imgName;
        }

        public String getPostComment() {
            return postComment;
        }

        public void setPostComment(String postComment) {
            this.postComment = postComment;
        }

        public String getPostedFileName() {
            return postedFileName;
        }

        public void setPostedFileName(String postedFileName) {
            this.postedFileName = postedFileName;
        }

        public String getPostDatetime() {
            return postDatetime;
        }

        public void setPostDatetime(String postDatetime) {
            this.postDatetime = postDatetime;
        }

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }

        public String getFileType() {
            return fileType;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public int getLikeCount() {
            return likeCount;
        }

        public void setLikeCount(int likeCount) {
            this.likeCount = likeCount;
        }

        public int getCommentCount() {
            return commentCount;
        }

        public void setCommentCount(int commentCount) {
            this.commentCount = commentCount;
        }

        public String getShareCount() {
            return shareCount;
        }

        public void setShareCount(String shareCount) {
            this.shareCount = shareCount;
        }

        public String getLoginuserLikeStatus() {
            return loginuserLikeStatus;
        }

        public void setLoginuserLikeStatus(String loginuserLikeStatus) {
            this.loginuserLikeStatus = loginuserLikeStatus;
        }

        public int getFollowersCount() {
            return followersCount;
        }

        public void setFollowersCount(int followersCount) {
            this.followersCount = followersCount;
        }

        public String getSelfFollowingStatus() {
            return selfFollowingStatus;
        }

        public void setSelfFollowingStatus(String selfFollowingStatus) {
            this.selfFollowingStatus = selfFollowingStatus;
        }

        /**
         * Returns 0 when the JSON had no "is_admin" key, since that is the int default.
         */
        public int getIsAdmin() {
            return isAdmin;
        }
        public void setIsAdmin(int isAdmin) {
            this.isAdmin = isAdmin;
        }

        public String getSharedTempId() {
            return sharedTempId;
        }

        public void setSharedTempId(String sharedTempId) {
            this.sharedTempId = sharedTempId;
        }

        public String getShareNaileditId() {
            return shareNaileditId;
        }

        public void setShareNaileditId(String shareNaileditId) {
            this.shareNaileditId = shareNaileditId;
        }

        public String getShareFullname() {
            return shareFullname;
        }

        public void setShareFullname(String shareFullname) {
            this.shareFullname = shareFullname;
        }

        public String getSharedCount() {
            return sharedCount;
        }

        public void setSharedCount(String sharedCount) {
            this.sharedCount = sharedCount;
        }
    }
}
