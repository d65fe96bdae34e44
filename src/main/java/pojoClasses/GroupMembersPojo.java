/*
 * Maps a group-member list answer made of msg, a self_admin string for the whole answer, and
 * records that reuse the follower record's fields and add is_admin. For each record, Gson reads
 * the inherited u_id, nailedit_id, city, state and country keys into the superclass fields.
 */
package pojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GroupMembersPojo {
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Kept as the raw string from the JSON; no value is checked or converted here.
     */
    @SerializedName("self_admin")
    @Expose
    private String selfAdmin;
    @SerializedName("records")
    @Expose
    private List<Record> records = null;

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getSelfAdmin() {
        return selfAdmin;
    }

    public void setSelfAdmin(String selfAdmin) {
        this.selfAdmin = selfAdmin;
    }

    public List<Record> getRecords() {
        return records;
    }

    public void setRecords(List<Record> records) {
        this.records = records;
    }

    /** A follower's record, with whether they are a group admin. */
    public static class Record extends FfollowerPojo.Record {

        /**
         * A String like self_admin, so any test of it compares text rather than a boolean.
         */
        @SerializedName("is_admin")
        @Expose
        private String isAdmin;

        public String getIsAdmin() {
            return isAdmin;
        }

        public void setIsAdmin(String isAdmin) {
            this.isAdmin = isAdmin;
        }
    }
}
