/*
 * Holds PubNub subscribe and publish keys with their channel names, one set for live driver
 * location and a separate set for in-app chat.
 */
package com.app.amygouser.apiretrofit;

public class Constants {

    // Pubnub keys for driver tracking
    public static final String PUBNUB_SUBSCRIBE_KEY = "YOUR_PUBNUB_SUBSCRIBE_KEY";

    public static final String PUBNUB_PUBLISH_KEY = "YOUR_PUBNUB_PUBLISH_KEY";

    public static final String PUBNUB_CHANNEL_NAME = "drivers_location";

    //pubnub keys for live chat
    public static final String PUBNUB_PUBLISH_CHAT_KEY="YOUR_PUBNUB_PUBLISH_CHAT_KEY";

    public static final String PUBNUB_SUBSCRIBE_CHAT_KEY="YOUR_PUBNUB_SUBSCRIBE_CHAT_KEY";

    public static final String PUBNUB_CHAT_CHANNEL_NAME="pubnub_chat";
}
