/*
 * Gson model of a chat message reply: a msg status string and a records list with one Record per
 * message. A record carries the message, sender and receiver ids, the sender's nailedit_id, name
 * and is_admin value, the text or attached file with its file type, the send time, a read status
 * and a group_index. Record is Serializable so a single message can travel in an Intent extra or a
 * Bundle, but the outer reply class is not.
 */
package pojoClasses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ChatMessagePojo {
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

    /**
     * Every field is a String, which is itself Serializable, so no field blocks serialization.
     * With no declared serialVersionUID, Java derives one from the class shape, so adding or
     * removing a field stops older serialized copies from being read back.
     */
    public static class Record implements Serializable {

        @SerializedName("message_id")
        @Expose
        private String messageId;
        /**
         * sender_id and receiver_id are kept as the strings the server sends.
         */
        @SerializedName("sender_id")
        @Expose
        private String senderId;
        @SerializedName("receiver_id")
        @Expose
        private String receiverId;
        @SerializedName("nailedit_id")
        @Expose
        private String naileditId;
        @SerializedName("fullname")
        @Expose
        private String fullname;
        @SerializedName("is_admin")
        @Expose
        private String isAdmin;
        @SerializedName("chat_message")
        @Expose
        private String chatMessage;
        /**
         * chat_file and file_type are stored exactly as sent, with no checking here that they
         * agree.
         */
        @SerializedName("chat_file")
        @Expose
        private String chatFile;
        @SerializedName("file_type")
        @Expose
        private String fileType;
        /**
         * A raw time string; no date parsing happens here.
         */
        @SerializedName("message_datetime")
        @Expose
        private String messageDatetime;
        /**
         * read_status is a string, not a boolean, so its values are whatever text the server uses.
         */
        @SerializedName("read_status")
        @Expose
        private String readStatus;
        @SerializedName("group_index")
        @Expose
        private String groupIndex;

        public String getMessageId() {
            return messageId;
        }

        public void setMessageId(String messageId) {
            this.messageId = messageId;
        }

        public String getSenderId() {
            return senderId;
        }

        public void setSenderId(String senderId) {
            this.senderId = senderId;
        }

        public String getReceiverId() {
            return receiverId;
        }

        public void setReceiverId(String receiverId) {
            this.receiverId = receiverId;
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

        public String getIsAdmin() {
            return isAdmin;
        }

        public void setIsAdmin(String isAdmin) {
            this.isAdmin = isAdmin;
        }

        public String getChatMessage() {
            return chatMessage;
        }

        public void setChatMessage(String chatMessage) {
            this.chatMessage = chatMessage;
        }

        public String getChatFile() {
            return chatFile;
        }

        public void setChatFile(String chatFile) {
            this.chatFile = chatFile;
        }

        public String getFileType() {
            return fileType;
        }

        public void setFileType(String fileType) {
            this.fileType = fileType;
        }

        public String getMessageDatetime() {
            return messageDatetime;
        }

        public void setMessageDatetime(String messageDatetime) {
            this.messageDatetime = messageDatetime;
        }

        public String getReadStatus() {
            return readStatus;
        }

        public void setReadStatus(String readStatus) {
            this.readStatus = readStatus;
        }

        public String getGroupIndex() {
            return groupIndex;
        }

        public void setGroupIndex(String groupIndex) {
            this.groupIndex = groupIndex;
        }
    }
}
