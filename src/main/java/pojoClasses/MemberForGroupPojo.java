/*
 * Maps a list of followers offered for group membership: msg plus records that extend the follower
 * record with exist_in_group and is_selected. As with the other answers here, the records list is
 * null until it is parsed or set.
 */
package pojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MemberForGroupPojo {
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

    /** A follower's record, with whether they are in the group and picked. */
    public static class Record extends FfollowerPojo.Record {

        /**
         * exist_in_group is kept as a String, unlike is_selected, so the two flags are tested in
         * different ways.
         */
        @SerializedName("exist_in_group")
        @Expose
        private String existInGroup;
        /**
         * A primitive boolean, so a record whose JSON lacks is_selected reads false. setIsSelected
         * lets code change the value after parsing.
         */
        @SerializedName("is_selected")
        @Expose
        private boolean isSelected;

        public String getExistInGroup() {
            return existInGroup;
        }

        public void setExistInGroup(String existInGroup) {
            this.existInGroup = existInGroup;
        }

        public boolean getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }
    }
}
