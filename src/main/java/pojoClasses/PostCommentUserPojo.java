/*
 * Maps a post's comment list: msg plus records, one per comment. Each record carries the
 * commenter's u_id, fullname and username, the comment text and updated datetime, two like-status
 * strings, a msg_reply string and a nested list of replies. Both list fields are declared as
 * ArrayList rather than List, so Gson builds ArrayList instances for them and callers receive that
 * concrete type. Data runs from the answer through records to each comment's reply list, and each
 * level is null when its key is absent.
 */
package pojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PostCommentUserPojo {
    @SerializedName("msg")
    @Expose
    private String msg;
    @SerializedName("records")
    @Expose
    private ArrayList<Record> records = null;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ArrayList<Record> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<Record> records) {
        this.records = records;
    }

    public static class Record {

        @SerializedName("comment_id")
        @Expose
        private String commentId;
        @SerializedName("u_id")
        @Expose
        private String uId;
        @SerializedName("fullname")
        @Expose
        private String fullname;
        @SerializedName("username")
        @Expose
        private String username;
        @SerializedName("comment_msg")
        @Expose
        private String commentMsg;
        @SerializedName("updated_datetime")
        @Expose
        private String updatedDatetime;
        /**
         * Both like-status values are kept as raw strings, with no conversion here.
         */
        @SerializedName("loginuser_like_status")
        @Expose
        private String loginuserLikeStatus;
        @SerializedName("countuser_like_status")
        @Expose
        private String countuserLikeStatus;
        /**
         * msg_reply is a String read from its own key, apart from the reply list, so it is not
         * derived from how many replies there are.
         */
        @SerializedName("msg_reply")
        @Expose
        private String msgReply;
        /**
         * Holds this comment's replies and is null when the JSON lacks "reply". Code that walks
         * the replies must null-check for each comment, not once for the whole answer.
         */
        @SerializedName("reply")
        @Expose
        private ArrayList<Reply> reply = null;

        public String getCommentId() {
            return commentId;
        }

        public void setCommentId(String commentId) {
            this.commentId = commentId;
        }

        public String getUId() {
            return uId;
        }

        public void setUId(String uId) {
            this.uId = uId;
        }

        public String getFullname() {
            return fullname;
        }

        public void setFullname(String fullname) {
            this.fullname = fullname;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getCommentMsg() {
            return commentMsg;
        }

        public void setCommentMsg(String commentMsg) {
            this.commentMsg = commentMsg;
        }

        public String getUpdatedDatetime() {
            return updatedDatetime;
        }

        public void setUpdatedDatetime(String updatedDatetime) {
            this.updatedDatetime = updatedDatetime;
        }

        public String getLoginuserLikeStatus() {
            return loginuserLikeStatus;
        }

        public void setLoginuserLikeStatus(String loginuserLikeStatus) {
            this.loginuserLikeStatus = loginuserLikeStatus;
        }

        public String getCountuserLikeStatus() {
            return countuserLikeStatus;
        }

        public void setCountuserLikeStatus(String countuserLikeStatus) {
            this.countuserLikeStatus = countuserLikeStatus;
        }

        public String getMsgReply() {
            return msgReply;
        }

        public void setMsgReply(String msgReply) {
            this.msgReply = msgReply;
        }

        public ArrayList<Reply> getReply() {
            return reply;
        }

        public void setReply(ArrayList<Reply> reply) {
            this.reply = reply;
        }

        /**
         * One reply under a comment, giving the replier's u_id, username and fullname and the
         * reply text, each read as a String from its reply_ prefixed key.
         */
        public static class Reply {

            @SerializedName("reply_u_id")
            @Expose
            private String replyUId;
            @SerializedName("reply_username")
            @Expose
            private String reply_username;
            @SerializedName("reply_fullname")
            @Expose
            private String replyFullname;
            @SerializedName("reply_msg")
            @Expose
            private String replyMsg;

            public String getReplyUId() {
                return replyUId;
            }

            public void setReplyUId(String replyUId) {
                this.replyUId = replyUId;
            }

            public String getReply_username() {
                return reply_username;
            }

            public void setReply_username(String reply_username) {
                this.reply_username = reply_username;
            }

            public String getReplyFullname() {
                return replyFullname;
            }

            public void setReplyFullname(String replyFullname) {
                this.replyFullname = replyFullname;
            }

            public String getReplyMsg() {
                return replyMsg;
            }

            public void setReplyMsg(String replyMsg) {
                this.replyMsg = replyMsg;
            }
        }
    }
}
