/*
 * Tests of FcmMessageService: saving a new token, turning data pushes into a notification, posting
 * the request status on EventBus, and opening the chat screen from a chat push. Before each test
 * the stub backend is started and signed into, stale sticky events are cleared, and a fresh
 * service is created. The push helper builds a RemoteMessage from a data map, hands it to
 * onMessageReceived, reads notification 1002 from the shadow NotificationManager, checks its text
 * and returns the intent behind its tap. The tests then check the target screen and extras of that
 * intent, and the chat test uses it to start ChattingActivity.
 */
package com.app.amygouser.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Activity.ChattingActivity;
import com.app.amygouser.Activity.MainActivity;
import com.app.amygouser.FireBase.FcmMessageService;
import com.app.amygouser.FireBase.OnRequestStatus;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.R;
import com.app.amygouser.Stub;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private FcmMessageService service;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.signIn();
        // EventBus.getDefault is a process-wide singleton, so a sticky OnRequestStatus left by an
        // earlier test could otherwise satisfy the lookup in a later one.
        EventBus.getDefault().removeAllStickyEvents();
        service = Robolectric.buildService(FcmMessageService.class).create().get();
    }

    /** Delivers a push and returns the intent its notification opens. */
    private Intent push(String type, String message, String requestId) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("title", "AmyGo");
        data.put("message", message);
        data.put("request_id", requestId);
        data.put("driver_id", "1");
        data.put("driver_name", "Carlos");
        service.onMessageReceived(new RemoteMessage(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Both push types are read under id 1002, so each new push replaces the last notification
        // and the helper always sees the newest one.
        Notification notification = shadowOf(manager).getNotification(1002);
        assertEquals(message, shadowOf(notification).getContentText());
        // The saved intent is the one wrapped by the notification's PendingIntent, which shows the
        // screen and extras a tap would open.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void tokensAreSavedAndPushesNotifyAndPostTheStatus() {
        // A refreshed token is written straight to SharedHelper, where it is read back as the
        // Firebase token.
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", new SharedHelper(service).getFireBaseToken());

        Intent home = push("Arrived", "O motorista chegou.", "108");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The status is fetched as a sticky event, so it is still available after the post; its
        // object carries the push's type and request_id.
        OnRequestStatus status = EventBus.getDefault().getStickyEvent(OnRequestStatus.class);
        assertEquals("Arrived", status.getObject().optString("type"));
        assertEquals("108", status.getObject().optString("request_id"));

        Intent chat = push("User Message", "Cheguei", "108");
        assertEquals(ChattingActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("108", chat.getStringExtra("reqID"));
        // The newer push must carry 109, so the later PendingIntent's extras replace the earlier
        // one's instead of keeping 108.
        assertEquals("109", push("User Message", "Oi", "109").getStringExtra("reqID")); // before the first is tapped
    }

    /**
     * Reads request 108's messages directly from the stub backend, so a test can check what was
     * stored as well as what the list shows.
     */
    private static JSONArray backendChat() throws Exception {
        return Stub.call("api/user/chat/messages?request_id=108", null).getJSONArray("data");
    }

    @Test
    public void aChatPushOpensTheChatWhereMessagesAreReadAndSent() throws Exception {
        ChattingActivity chat = Robolectric.buildActivity(ChattingActivity.class, push("User Message", "Cheguei, carro prata.", "108")).setup().get();
        RecyclerView list = chat.findViewById(R.id.messageList);
        // The stub backend holds three messages for request 108, and the list is filled by an
        // asynchronous load.
        Stub.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Carlos", ((TextView) chat.findViewById(R.id.driverName)).getText().toString());
        assertEquals("Olá! Estou a caminho.", Api.rows(list, R.id.message).get(0));
        // Timestamps are shown as two-digit hours and minutes.
        assertTrue(Api.rows(list, R.id.timeStamp).get(0).matches("\\d\\d:\\d\\d"));

        EditText input = chat.findViewById(R.id.messageInput);
        Button send = chat.findViewById(R.id.send);
        input.setText("Já vou descer.");
        send.performClick();
        Stub.await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("Já vou descer.", Api.rows(list, R.id.message).get(3));
        // The input is cleared once the message is sent.
        assertEquals("", input.getText().toString());
        // Index 3 is the fourth stored message, the one just typed.
        assertEquals("Já vou descer.", backendChat().getJSONObject(3).getString("message"));

        // A message of spaces only is refused before any request, so neither the list nor the
        // backend grows past four.
        input.setText("   ");
        send.performClick();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(4, backendChat().length());
    }
}
