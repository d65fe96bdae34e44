/*
 * Holds a reply-comment answer: a msg string plus a records array whose elements Gson builds into
 * the nested Record by the keys u_id, reply_fullname and reply_msg.
 */
package pojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReplyCommentPojo {
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Starts null and stays null when the answer has no records key, so callers check it before
     * iterating; the Expose marks only count when the Gson instance is built to skip unmarked
     * fields.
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
     * Static, so Gson can create it without an enclosing ReplyCommentPojo.
     */
    public static class Record {

        @SerializedName("u_id")
        @Expose
        private String uId;
        @SerializedName("reply_fullname")
        @Expose
        private String replyFullname;
        @SerializedName("reply_msg")
        @Expose
        private String replyMsg;

        public String getUId() {
            return uId;
        }

        public void setUId(String uId) {
            this.uId = uId;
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
