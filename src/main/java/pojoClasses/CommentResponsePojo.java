/*
 * Maps a flat comment answer with no records list: msg plus the comment_id, nailedit_id and
 * fullname keys, each read by Gson into a String field through its @SerializedName key. A key
 * missing from the JSON leaves its field null.
 */
package pojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CommentResponsePojo {
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Declared as a String, so any numeric use of the comment id needs parsing by the caller.
     */
    @SerializedName("comment_id")
    @Expose
    private String commentId;
    @SerializedName("nailedit_id")
    @Expose
    private String naileditId;
    @SerializedName("fullname")
    @Expose
    private String fullname;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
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
}
