/*
 * Turns each Firebase Cloud Messaging data message into a system notification, posts the same
 * payload as a sticky EventBus event, and stores each new registration token through SharedHelper.
 * onMessageReceived wraps the data map in a JSONObject. sendNotification then picks the tap target
 * from the "type" field, picks a sound and channel, and shows the notification. Every notification
 * uses id 1002, so a new one replaces the one still showing. The notifManager and attributes
 * fields are filled on the first message and reused for later ones.
 */
package com.app.amygouser.FireBase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.app.amygouser.Activity.ChattingActivity;
import com.app.amygouser.Activity.MainActivity;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class FcmMessageService extends FirebaseMessagingService {

    private static final String TAG = FcmMessageService.class.getSimpleName();
    /**
     * Fetched on the first notification and kept for the service's lifetime.
     */
    private NotificationManager notifManager;
    /**
     * Usage attributes for channel sounds. They must be built before a channel is created, because
     * the channel keeps the sound settings it was created with.
     */
    AudioAttributes attributes;
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("token", "token: "+token);
        // The token is only written to SharedHelper storage here.
        sendRegistrationToServer(token);
    }

    private void sendRegistrationToServer(String token) {
        SharedHelper sharedHelper = new SharedHelper(this);
        sharedHelper.setFireBaseToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // getData() is the message's string key-value map. optString below returns an empty string
        // for a missing key, so a message with no "type" falls through to the MainActivity branch.
        JSONObject object = new JSONObject(remoteMessage.getData());
        Log.e(TAG, "onMessageReceived: " + object);

        try {
            sendNotification(object.optString("title"),
                    object.optString("message"),
                    object.optString("type"),
                    object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posted even when building the notification failed. The event is sticky, so a subscriber
        // that registers later still receives the latest payload.
        EventBus.getDefault().postSticky(new OnRequestStatus(object));
    }

    private void sendNotification(String title, String body, String type,
                                  JSONObject object) throws JSONException {

        SharedHelper sharedHelper = new SharedHelper(this);

        Intent intent;
        // Chat messages open ChattingActivity with the driver and user details repacked as two
        // JSON strings, keyed provider_* and user_*. The request id goes in as reqID.
        if (type.equalsIgnoreCase("User Message")) {
            JSONObject proJSON = new JSONObject();
            proJSON.put("provider_id", object.optString("driver_id"));
            proJSON.put("provider_name", object.optString("driver_name"));
            proJSON.put("provider_image", object.optString("driver_image"));

            JSONObject userJSON = new JSONObject();
            userJSON.put("user_id", object.optString("user_id"));
            userJSON.put("user_name", object.optString("user_name"));
            userJSON.put("user_image", object.optString("user_image"));

            intent = new Intent(this, ChattingActivity.class);
            intent.putExtra("reqID", object.optString("request_id"));
            intent.putExtra("proName", proJSON.toString());
            intent.putExtra("userName", userJSON.toString());
            // Marks the chat as unread in SharedHelper before the notification is shown.
            sharedHelper.setSetMessageStatus("unread");

        } else {
            intent = new Intent(this, MainActivity.class);
            intent.putExtra("shouldMove", "no");
        }

        // If the target activity is already in the task, tapping the notification finishes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this intent fire only once, on the first tap. FLAG_UPDATE_CURRENT
        // gives it this message's extras; Android 12 and later need the mutability flag.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = null;
        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }

        Uri defaultRingtoneUri = null;
        if (object.optString("type").equalsIgnoreCase("Arrived")){
            defaultRingtoneUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + getApplicationContext().getPackageName() + "/" + R.raw.arrive);
        } else {
            defaultRingtoneUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + getApplicationContext().getPackageName() + "/" + R.raw.beep);
        }



        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            attributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
        }
        // On Android 8 and later the sound comes from the channel, not the builder, so this branch
        // gives the sound only to the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id of the channel: one for each sound, since a channel keeps its first sound.
            final String channelId = object.optString("type").equalsIgnoreCase("Arrived")
                    ? "my_package_channel_arrive" : "my_package_channel_1";

            CharSequence name = "my_package_channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Each channel is created only on its first message. Android keeps an existing
            // channel's sound and importance, so changing them here does not affect devices that
            // already have the channel.
            if (notifManager.getNotificationChannel(channelId) == null) {
                NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
                mChannel.setDescription("my_package_first_channel");
                mChannel.enableVibration(false);
                mChannel.setLightColor(Color.GREEN);
                mChannel.setSound(defaultRingtoneUri, attributes);
                notifManager.createNotificationChannel(mChannel);
            }
            // Create a notification and set the notification channel.
            notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                            .setContentText(body)
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setSmallIcon(R.drawable.ic_stat_name)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setTicker(body);
        } else {
            // Before Android 8 there are no channels, so the sound and high priority are set on
            // the notification itself. The channel-free constructor is reached only in this
            // branch.
            notificationBuilder = new NotificationCompat.Builder(this)
                    .setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setContentText(body)
                    .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(R.drawable.ic_stat_name)
                    .setAutoCancel(true)
                    .setSound(defaultRingtoneUri)
                    .setContentIntent(pendingIntent)
                    .setTicker(body)
                    .setPriority(Notification.PRIORITY_HIGH);
        }

        Notification notification = notificationBuilder.build();
        // Because the id is fixed at 1002, a newer notification replaces any earlier one still
        // showing, whatever its type.
        notifManager.notify(1002, notification);
    }
}
