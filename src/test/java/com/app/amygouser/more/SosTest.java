/*
 * Tests of the SOS flow against the stub backend: the SOS screen, the countdown alert, the
 * emergency contacts screen with its add dialog and photo picking, and sharing trip details. setUp
 * stores SOS number 190 and current ride 108 in SharedHelper. open builds a screen and waits until
 * its latest dialog is hidden, meaning the first request has been answered. The stub backend
 * starts with two contacts, Ana and Bruno. Several tests then set the token to "expired", rebuild
 * or reuse a screen, and expect the failure toast for a refused request.
 */
package com.app.amygouser.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Activity.MainActivity;
import com.app.amygouser.Activity.ShareTripDetailsActivity;
import com.app.amygouser.Activity.SosActivity;
import com.app.amygouser.Activity.SosAlertActivity;
import com.app.amygouser.Activity.SosEmergencyContactActivity;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.R;
import com.app.amygouser.Stub;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SosTest {
    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.signIn();
        // What the home screen keeps: the SOS number of the profile and the ride in progress.
        SharedHelper saved = new SharedHelper(RuntimeEnvironment.getApplication());
        saved.setSOSNumber("190");
        saved.setCurrentRequestId("108");
    }

    /**
     * Screens that are built through here have their first request answered before any assertion,
     * so their lists and layouts reflect the backend.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Stub.await(() -> !ShadowDialog.getLatestDialog().isShowing()); // the first request answered
        return activity;
    }

    /**
     * Advancing the main looper's clock runs delayed posts that fall due in that time, which
     * drives the alert countdown without waiting in real time.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void theAlertGoesOutAfterFourSecondsAndThePoliceCanBeCalled() {
        SosActivity sos = open(SosActivity.class, null);
        sos.findViewById(R.id.initial_get_help).performClick();
        Intent next = shadowOf(sos).getNextStartedActivity();
        // The contact count is passed on as an int extra; the stub's two contacts give 2, and -1
        // would mean the extra is missing.
        assertEquals(2, next.getIntExtra("Contactlist", -1));
        SosAlertActivity alert = Robolectric.buildActivity(SosAlertActivity.class, next).setup().get();
        assertTrue(((TextView) alert.findViewById(R.id.txt_message)).getText().toString().endsWith("aleted your emergency contacts"));
        idle(1);
        // One second into the countdown the counter reads 2. Three more seconds, four in all, send
        // the alert, show the after-alert layout and post a toast naming the two contacts.
        assertEquals("2", ((TextView) alert.findViewById(R.id.txt_count)).getText().toString());
        idle(3);
        Stub.await(() -> alert.findViewById(R.id.layout_sos_after_alert).getVisibility() == View.VISIBLE);
        assertEquals("Alerta enviado para 2 contatos de emergência.", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With CALL_PHONE granted, the police button starts a dial intent for the SOS number 190
        // stored in setUp.
        alert.findViewById(R.id.layout_call_police).performClick();
        Intent dial = shadowOf(alert).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:190", dial.getDataString());

        new SharedHelper(alert).setToken("expired"); // the backend refuses the next alert
        // A second alert screen is built from the same intent; once its four seconds pass, its
        // refused send shows the failure toast and leaves the initial layout visible.
        SosAlertActivity refused = Robolectric.buildActivity(SosAlertActivity.class, next).setup().get();
        idle(4);
        Stub.await(() -> alert.getString(R.string.sos_alert_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, refused.findViewById(R.id.layout_sos_initial_alert).getVisibility());
    }

    @Test
    public void aCancelledAlertIsNeverSent() {
        // Built without an intent, so there is no Contactlist extra and the message asks the user
        // to add contacts.
        SosAlertActivity alert = Robolectric.buildActivity(SosAlertActivity.class).setup().get();
        assertTrue(((TextView) alert.findViewById(R.id.txt_message)).getText().toString().endsWith("Add emergency contacts to alert them too"));
        alert.findViewById(R.id.layout_cancel_alert).performClick();
        assertTrue(alert.isFinishing());
        // Idling five seconds goes past the four-second send time, yet only the cancel toast
        // appears, so cancelling also stops the pending send.
        idle(5);
        assertEquals("Alert Cancelled", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no request was started
    }

    @Test
    public void fiveContactsSwitchToTheAfterLayout() throws Exception {
        // Two contacts added to the stub's Ana and Bruno make four.
        for (String name : new String[]{"Carla", "Davi"}) {
            Stub.call("api/user/emergency_contacts", new JSONObject().put("first_name", name).put("mobile", "11900000000"));
        }
        SosActivity four = open(SosActivity.class, null);
        // Four contacts keep the initial layout.
        assertEquals(View.VISIBLE, four.findViewById(R.id.layout_initial_include).getVisibility());
        assertEquals(View.GONE, four.findViewById(R.id.layout_after_include).getVisibility());

        // A fifth contact switches the screen to the after layout, so the switch happens at five
        // contacts.
        Stub.call("api/user/emergency_contacts", new JSONObject().put("first_name", "Eva").put("mobile", "11900000000"));
        SosActivity five = open(SosActivity.class, null);
        assertEquals(View.GONE, five.findViewById(R.id.layout_initial_include).getVisibility());
        assertEquals(View.VISIBLE, five.findViewById(R.id.layout_after_include).getVisibility());
        // In the after layout this tap sends the alert directly, and success is reported in
        // txt_message_sent.
        five.findViewById(R.id.layout_after_sos_messgae).performClick();
        TextView sent = five.findViewById(R.id.txt_message_sent);
        Stub.await(() -> sent.getText().toString().equals("Alert Sent Successfully"));

        new SharedHelper(five).setToken("expired"); // the backend refuses the next alert
        five.findViewById(R.id.layout_after_sos_messgae).performClick();
        // The refused send shows the same failure string as the alert screen.
        Stub.await(() -> five.getString(R.string.sos_alert_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reads the stored contacts from the backend, so the tests can check fields that the list does
     * not show.
     */
    private static JSONArray contacts() throws Exception {
        return Stub.call("api/user/emergency_contacts", null).getJSONArray("contacts");
    }

    /**
     * Fills the dialog's fields and taps add; the same dialog is returned so that a caller can
     * inspect field errors or reuse it.
     */
    private static Dialog addContact(Dialog dialog, String name, String mobile) {
        ((EditText) dialog.findViewById(R.id.firstName)).setText(name);
        ((EditText) dialog.findViewById(R.id.mobileNumber)).setText(mobile);
        dialog.findViewById(R.id.add_button).performClick();
        return dialog;
    }

    @Test
    public void contactsAreListedAddedWithAndWithoutPhotoAndDeleted() throws Exception {
        SosEmergencyContactActivity screen = open(SosEmergencyContactActivity.class, null);
        RecyclerView list = screen.findViewById(R.id.recyclerview_notifications);
        // The list starts with the two contacts held by the stub backend.
        assertEquals(Arrays.asList("Ana", "Bruno"), Api.rows(list, R.id.Contact_name));

        screen.findViewById(R.id.layout_add_contact).performClick();
        addContact(ShadowDialog.getLatestDialog(), "Carla", "11912345678");
        Stub.await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Carla", Api.rows(list, R.id.Contact_name).get(2));
        // A contact added without a photo is stored with an empty picture.
        assertEquals("", contacts().getJSONObject(2).getString("picture"));
        assertEquals("55", contacts().getJSONObject(2).getString("country_code")); // no country picked: Brazil

        screen.findViewById(R.id.layout_add_contact).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.profilePic).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(options.getListView()).performItemClick(0); // gallery
        // The permission answer is given by calling the callback with code 101; the gallery pick
        // intent is started only after this.
        screen.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("contact", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // The temp file comes back as the gallery result's data URI, and the screen uploads it
        // with the next contact added from this dialog.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        addContact(dialog, "Davi", "11987650000");
        Stub.await(() -> list.getAdapter().getItemCount() == 4);
        // An uploaded photo is stored as a URL under the backend's uploads path.
        assertTrue(contacts().getJSONObject(3).getString("picture").startsWith(Stub.backend.url() + "uploads/"));

        list.findViewHolderForAdapterPosition(0).itemView.performClick(); // a tap deletes the contact
        // The wait needs both three rows and a first row other than Ana, so the rows read next
        // come from the refreshed list.
        Stub.await(() -> list.getAdapter().getItemCount() == 3 && !"Ana".equals(Api.rows(list, R.id.Contact_name).get(0)));
        assertEquals(Arrays.asList("Bruno", "Carla", "Davi"), Api.rows(list, R.id.Contact_name));
        assertEquals(3, contacts().length());

        screen.findViewById(R.id.layout_add_contact).performClick(); // Davi's photo is not kept for the next contact
        Dialog next = ShadowDialog.getLatestDialog();
        next.findViewById(R.id.profilePic).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1); // camera
        int granted = PackageManager.PERMISSION_GRANTED;
        // Code 100 is answered with three grants and null permission names; the camera intent
        // still starts, so the grant results are what the screen acts on.
        screen.onRequestPermissionsResult(100, new String[3], new int[]{granted, granted, granted});
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled capture leaves no photo, so Eva is stored with an empty picture rather than
        // Davi's.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_CANCELED, null);
        addContact(next, "Eva", "11911112222");
        Stub.await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("", contacts().getJSONObject(3).getString("picture"));
    }

    @Test
    public void aContactWithoutANameIsRefused() throws Exception {
        // An empty name is refused by a field error on the dialog, and the dialog stays open
        // without a request, so the backend keeps its two contacts.
        SosEmergencyContactActivity screen = open(SosEmergencyContactActivity.class, null);
        screen.findViewById(R.id.layout_add_contact).performClick();
        Dialog dialog = addContact(ShadowDialog.getLatestDialog(), "   ", "11912345678");
        assertEquals("Please Enter Name", ((EditText) dialog.findViewById(R.id.firstName)).getError().toString());
        assertTrue(dialog.isShowing());
        assertEquals(2, contacts().length());
    }

    @Test
    public void sharingTheTripSendsTheAlertAndShowsWhereTheUserIs() throws Exception {
        // No pickup searched: the home screen takes the device's last known location.
        Stub.lastKnownLocation(-23.5614, -46.6559);
        SharedHelper saved = new SharedHelper(RuntimeEnvironment.getApplication());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen saves a pickup address derived from the device location, and the same
        // text appears in pickupText.
        Stub.await(() -> !saved.getS_address().isEmpty());
        assertEquals(saved.getS_address(), ((TextView) home.findViewById(R.id.pickupText)).getText().toString());
        SosEmergencyContactActivity contacts = open(SosEmergencyContactActivity.class, null);
        contacts.findViewById(R.id.btn_ShareDetails).performClick();
        Intent next = shadowOf(contacts).getNextStartedActivity();
        assertEquals(ShareTripDetailsActivity.class.getName(), next.getComponent().getClassName());
        ShareTripDetailsActivity share = Robolectric.buildActivity(ShareTripDetailsActivity.class, next).setup().get();
        TextView address = share.findViewById(R.id.txt_address);
        // The expected address is taken from the stub's geocode answer for the same coordinates
        // instead of being written into the test.
        String expected = Stub.call(UrlHelper.GEOCODE + "?latlng=-23.5614,-46.6559", null)
                .getJSONArray("results").getJSONObject(0).getString("formatted_address");
        Stub.await(() -> address.getText().toString().equals(expected));
        List<String> texts = new ArrayList<>();
        Stub.texts(share.findViewById(R.id.map), texts);
        // The map view's text gives the camera and marker positions, both at the device location
        // with six decimals, and zoom 19.
        assertEquals("Mapa: -23.561400, -46.655900 zoom 19.0\nMarcador: -23.561400, -46.655900", texts.get(0));
        assertNull(ShadowToast.getTextOfLatestToast()); // the alert went through

        saved.setCurrentRequestId("999"); // not this user's ride: the backend's refusal is shown
        // Each rebuild from the same intent reads the saved request id and token again when the
        // screen is set up.
        Robolectric.buildActivity(ShareTripDetailsActivity.class, next).setup();
        Stub.await(() -> "Corrida não encontrada para este usuário.".equals(ShadowToast.getTextOfLatestToast()));
        saved.setToken("expired"); // the backend refuses the alert itself
        Robolectric.buildActivity(ShareTripDetailsActivity.class, next).setup();
        Stub.await(() -> share.getString(R.string.sos_alert_failed).equals(ShadowToast.getTextOfLatestToast()));
    }
}
