/*
 * Chat message model that Jackson maps to JSON, writing sender, message and timestamp in that
 * order and leaving out null fields. Instances come from the annotated public constructor when
 * Jackson reads JSON, or from Builder, which is the only path besides setmType that sets the type.
 */
package com.app.amygouser.Models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.HashMap;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder({
        "sender",
        "message",
        "timestamp",
        "u_image"
})


public class Message {
    // Jackson skips this map both when reading and when writing JSON.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    public static final int ADD_MESSAGE = 0;
    public static final int REC_MESSAGE = 1;

    @JsonProperty("sender")
    private String mUsername;
    @JsonProperty("message")
    private String mMessage;
    @JsonProperty("timestamp")
    private String timeStamp;
    @JsonProperty("user_image")
    private String user_image;


    // The public constructor leaves this at the default 0, which equals ADD_MESSAGE, so a message
    // read from JSON reads as ADD_MESSAGE unless setmType changes it.
    private int mType;

   // Called by Builder.build(), which fills the private fields directly because a nested class can
   // reach them.
   private Message(){

   }
    public Message(@JsonProperty("sender") String username, @JsonProperty("message")
                   String message, @JsonProperty("timestamp") String timeStamp,
                   @JsonProperty("user_image") String user_image) {

        this.mUsername = username;
        this.mMessage = message;
        this.timeStamp = timeStamp;
        this.user_image = user_image;
    }

    public int getmType() {
        return mType;
    }

    public void setmType(int mType) {
        this.mType = mType;
    }

    @JsonProperty("message")
    public String getmMessage() {
        return mMessage;
    }

    @JsonProperty("message")
    public void setmMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    @JsonProperty("sender")
    public String getmUsername() {
        return mUsername;
    }

    @JsonProperty("sender")
    public void setmUsername(String mUsername) {
        this.mUsername = mUsername;
    }

    @JsonProperty("timestamp")
    public String getTimeStamp() {
        return timeStamp;
    }

    @JsonProperty("timestamp")
    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    @JsonProperty("u_image")
    public String getU_image() {
        return user_image;
    }

    @JsonProperty("u_image")
    public void setU_image(String user_image) {
        this.user_image = user_image;
    }

    // Each chained setter returns this, and build() copies the collected values into a new
    // Message. The type is final and fixed when the Builder is made, as in new
    // Builder(Message.REC_MESSAGE).username(name).message(text).build().
    public static class Builder {
        private final int mType;
        private String mUsername;
        private String timeStamp;
        private String mMessage;
        private String U_image;

        public Builder(int type) {
            mType = type;
        }

        public Builder username(String username) {
            mUsername = username;
            return this;
        }

        public Builder timeStamp(String currentTime) {
            timeStamp = currentTime;
            return this;
        }

        public Builder message(String message) {
            mMessage = message;
            return this;

        }

        public Builder uimage(String uimage) {
            U_image = uimage;
            return this;
        }

        /**
         * Values that were never set stay null, and with NON_NULL inclusion they are left out of
         * written JSON.
         */
        public Message build() {
            Message message = new Message();
            message.mType = mType;
            message.mUsername = mUsername;
            message.mMessage = mMessage;
            message.timeStamp = timeStamp;
            message.user_image = U_image;
            return message;
        }

    }

}
