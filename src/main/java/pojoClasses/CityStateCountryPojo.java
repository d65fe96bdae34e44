/*
 * Holds a parsed answer made of a msg string and a list of location records, each pairing a cs_id
 * with a city, state and country. Gson fills every field from the key named in its
 * @SerializedName, and the getters and setters only read and replace the stored values.
 */
package pojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CityStateCountryPojo {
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

        /**
         * Declared as a String, so a cs_id is compared as text and must be parsed before any use
         * as a number.
         */
        @SerializedName("cs_id")
        @Expose
        private String csId;
        @SerializedName("city")
        @Expose
        private String city;
        @SerializedName("state")
        @Expose
        private String state;
        @SerializedName("country")
        @Expose
        private String country;

        public String getCsId() {
            return csId;
        }

        public void setCsId(String csId) {
            this.csId = csId;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }
    }
}
