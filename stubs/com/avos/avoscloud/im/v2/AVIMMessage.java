/*
 * Stand-in for the LeanCloud SDK's AVIMMessage (the SDK is served by no registry): a chat message with
 * its id, conversation id, sender, timestamp, status and content (JSON text for typed messages). It
 * is Parcelable like the SDK's; CREATOR rebuilds the registered typed message class from the
 * content's "_lctype", so a typed message round-trips through a Parcel.
 */
package com.avos.avoscloud.im.v2;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;

/**
 * A message of a conversation.
 */
public class AVIMMessage implements Parcelable {

    /**
     * Where a message stands on its way to the other members.
     */
    public enum AVIMMessageStatus {
        AVIMMessageStatusNone(0),
        AVIMMessageStatusSending(1),
        AVIMMessageStatusSent(2),
        AVIMMessageStatusReceipt(3),
        AVIMMessageStatusFailed(4);

        private final int statusCode;

        AVIMMessageStatus(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }

        /**
         * The status with this code, or null.
         */
        public static AVIMMessageStatus getMessageStatus(int statusCode) {
            for (AVIMMessageStatus status : values()) {
                if (status.statusCode == statusCode) {
                    return status;
                }
            }
            return null;
        }
    }

    protected String messageId;
    protected String conversationId;
    protected String from;
    protected String content;
    protected long timestamp;
    protected long receiptTimestamp;
    protected AVIMMessageStatus status = AVIMMessageStatus.AVIMMessageStatusNone;

    public AVIMMessage() {
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * Client id of the sender.
     */
    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Send time in ms, as the server stamped it.
     */
    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Time in ms the message reached another member; 0 until then.
     */
    public long getReceiptTimestamp() {
        return receiptTimestamp;
    }

    public void setReceiptTimestamp(long receiptTimestamp) {
        this.receiptTimestamp = receiptTimestamp;
    }

    public AVIMMessageStatus getMessageStatus() {
        return status;
    }

    public void setMessageStatus(AVIMMessageStatus status) {
        this.status = status;
    }

    /**
     * Called by the server just before the message is stored; file messages "upload" here.
     */
    protected void prepareForSend() throws IOException {
    }

    /**
     * Copies id, conversation, sender, times and status from another message.
     */
    void copyMetaFrom(AVIMMessage other) {
        messageId = other.messageId;
        conversationId = other.conversationId;
        from = other.from;
        timestamp = other.timestamp;
        receiptTimestamp = other.receiptTimestamp;
        status = other.status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(messageId);
        out.writeString(conversationId);
        out.writeString(from);
        out.writeString(getContent());
        out.writeLong(timestamp);
        out.writeLong(receiptTimestamp);
        out.writeInt(status == null ? AVIMMessageStatus.AVIMMessageStatusNone.getStatusCode()
                : status.getStatusCode());
    }

    /**
     * Reads a message written by writeToParcel and returns it as its registered typed class when
     * its content names one, otherwise as a plain AVIMMessage.
     */
    public static final Parcelable.Creator<AVIMMessage> CREATOR = new Parcelable.Creator<AVIMMessage>() {
        @Override
        public AVIMMessage createFromParcel(Parcel in) {
            AVIMMessage raw = new AVIMMessage();
            raw.messageId = in.readString();
            raw.conversationId = in.readString();
            raw.from = in.readString();
            raw.content = in.readString();
            raw.timestamp = in.readLong();
            raw.receiptTimestamp = in.readLong();
            AVIMMessageStatus status = AVIMMessageStatus.getMessageStatus(in.readInt());
            raw.status = status != null ? status : AVIMMessageStatus.AVIMMessageStatusNone;
            return AVIMMessageManager.parseTypedMessage(raw);
        }

        @Override
        public AVIMMessage[] newArray(int size) {
            return new AVIMMessage[size];
        }
    };

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + messageId + ", conv=" + conversationId
                + ", from=" + from + ", timestamp=" + timestamp + ", status=" + status
                + ", content=" + getContent() + "}";
    }
}
