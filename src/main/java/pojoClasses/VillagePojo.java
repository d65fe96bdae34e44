/*
 * Holds a village list answer: msg and a records array whose elements Gson reads into the nested
 * Record as an id and a name, both strings. records is null when the answer lacks that key and an
 * empty list when the array is empty.
 */
package pojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VillagePojo {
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
     * Static, so Gson can create it without an enclosing VillagePojo.
     */
    public static class Record {

        @SerializedName("village_id")
        @Expose
        private String villageId;
        @SerializedName("village_name")
        @Expose
        private String villageName;

        public String getVillageId() {
            return villageId;
        }

        public void setVillageId(String villageId) {
            this.villageId = villageId;
        }

        public String getVillageName() {
            return villageName;
        }

        public void setVillageName(String villageName) {
            this.villageName = villageName;
        }
    }
}
