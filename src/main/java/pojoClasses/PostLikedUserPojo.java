/*
 * Maps a list of users who liked a post: msg plus records of u_id, nailedit_id and the updated
 * datetime, each a String that Gson fills from its @SerializedName key. The records list stays
 * null until the JSON has a "records" key or setRecords is called.
 */
package pojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PostLikedUserPojo {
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
        /**
         * Kept as the sent string, so ordering the records by time needs it parsed first.
         */
        @SerializedName("updated_datetime")
        @Expose
        private String updatedDatetime;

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

        public String getUpdatedDatetime() {
            return updatedDatetime;
        }

        public void setUpdatedDatetime(String updatedDatetime) {
            this.updatedDatetime = updatedDatetime;
        }
    }
}
