/*
 * Gson model of a tag list reply: a msg status string and a records list, each record holding one
 * tag_name. @SerializedName binds each JSON key to its field, and @Expose only matters when the
 * Gson instance is built to require it.
 */
package pojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AllTagsPojo {
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * Stays null when the reply has no records key.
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

        @SerializedName("tag_name")
        @Expose
        private String tagName;

        public String getTagName() {
            return tagName;
        }

        public void setTagName(String tagName) {
            this.tagName = tagName;
        }
    }
}
