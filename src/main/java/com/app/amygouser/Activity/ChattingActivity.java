/*
 * Loads the conversation for the request id passed in the intent and turns each server entry into
 * a Message held in one list that MessageAdapter draws. The header comes from two JSON extras,
 * which also give the two pictures that toMessage puts on each message. A load replaces the whole
 * list, while a send posts the typed text and appends the server's answer. Both paths end in
 * showMessages, which redraws the list and scrolls to the newest entry.
 */
package com.app.amygouser.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Adapters.MessageAdapter;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.Models.Message;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Volley.VolleyCallback;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat with the driver of one request, opened from a "User Message" push. The user's messages
 * show as sent (type 1), the driver's as received (type 0).
 */
public class ChattingActivity extends BaseActivity {

    TextView driverName;
    CircleImageView driverImage;
    RecyclerView messageList;
    EditText messageInput;
    Button send;
    /**
     * In this screen it is used only to mark the chat as read.
     */
    SharedHelper sharedHelper = new SharedHelper(this);
    /**
     * The adapter and both network callbacks share this one list; it is changed in place and never
     * replaced, so the adapter built in onCreate keeps seeing every change.
     */
    private final List<Message> messages = new ArrayList<>();
    private MessageAdapter messageAdapter;
    /**
     * The two images are set once in onCreate and read by toMessage for every message; reqID keys
     * both the load and the send.
     */
    private String reqID, providerImage, userImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatting);
        driverName = findViewById(R.id.driverName);
        driverImage = findViewById(R.id.driverImage);
        messageList = findViewById(R.id.messageList);
        messageInput = findViewById(R.id.messageInput);
        send = findViewById(R.id.send);

        reqID = getIntent().getStringExtra("reqID");
        // The extras arrive as JSON text; parse turns a missing or malformed one into an empty
        // object, so the optString calls below yield empty strings instead of throwing.
        JSONObject provider = parse(getIntent().getStringExtra("proName"));
        JSONObject user = parse(getIntent().getStringExtra("userName"));
        providerImage = provider.optString("provider_image");
        userImage = user.optString("user_image");
        driverName.setText(provider.optString("provider_name"));
        Glide.with(this).load(providerImage).into(driverImage);
        // The chat is being seen, so the unread mark the push set is cleared.
        sharedHelper.setSetMessageStatus("read");

        messageAdapter = new MessageAdapter(this, messages);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.setAdapter(messageAdapter);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    sendMessage();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        getMessages();
    }

    private JSONObject parse(String json) {
        try {
            // Any exception, whether from bad JSON or a null extra, lands in the catch and gives
            // an empty object.
            return new JSONObject(json);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private void getMessages() {
        ApiCall.getMethodHeaders(this, UrlHelper.GET_MESSAGES + "?request_id=" + reqID, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // Cleared before refilling, so a repeated load replaces the history rather than
                // adding duplicates.
                messages.clear();
                JSONArray data = result.optJSONArray("data");
                // If the answer has no "data" array, the loop never runs and the list stays empty.
                for (int i = 0; data != null && i < data.length(); i++) {
                    messages.add(toMessage(data.optJSONObject(i)));
                }
                showMessages();
            }
        });
    }

    private void sendMessage() throws JSONException {
        String text = messageInput.getText().toString().trim();
        // Text that is blank after trimming sends nothing.
        if (text.isEmpty()) {
            return;
        }
        JSONObject object = new JSONObject();
        object.put("request_id", reqID);
        object.put("message", text);
        ApiCall.PostMethodHeaders(this, UrlHelper.SEND_MESSAGE, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The field is cleared only once the send succeeds, so the text stays in place if
                // the send fails.
                messageInput.setText("");
                // The new entry is built from the server's answer, not the typed text, so its
                // sender and timestamp are the server's.
                messages.add(toMessage(result.optJSONObject("data")));
                showMessages();
            }
        });
    }

    /**
     * "sender" tells the user ("user") from the driver. MessageAdapter loads the username as the
     * picture, so it carries the sender's picture.
     */
    private Message toMessage(JSONObject object) {
        // The match ignores case, so "sender":"User" gives type 1 with the user's picture; any
        // other value, or none, gives type 0 with the driver's picture.
        boolean mine = "user".equalsIgnoreCase(object.optString("sender"));
        return new Message.Builder(mine ? 1 : 0)
                .username(mine ? userImage : providerImage)
                .message(object.optString("message"))
                .timeStamp(object.optString("timestamp"))
                .uimage(object.optString("user_image"))
                .build();
    }

    private void showMessages() {
        messageAdapter.notifyDataSetChanged();
        if (!messages.isEmpty()) {
            // With five messages this scrolls to position 4; an empty list skips the scroll.
            messageList.scrollToPosition(messages.size() - 1);
        }
    }
}
