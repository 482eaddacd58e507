/*
 * Drives the registration screen under Robolectric to check that a complete form with a camera
 * photo reaches the mobile-number screen, and that a missing photo, wrong CPF check digits or a
 * malformed email are refused. setUp calls Stub.start and fills every field but the four CPF
 * boxes, which each test fills itself. Results are read from Robolectric's started activities and
 * toasts, from SharedHelper and from Stub.call.
 */
package com.app.amygouser.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.app.amygouser.Activity.RegisterActivity;
import com.app.amygouser.Activity.SiginMobileActivity;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.R;
import com.app.amygouser.Stub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private RegisterActivity activity;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Keys must be layout id names, because type resolves them by name.
        String[][] form = {{"firstName", "Marina"}, {"lastName", "Costa"}, {"email", "marina@example.com"},
                {"mobileNumber", "11955554444"}, {"passWord", "segredo1"}, {"confirmPassword", "segredo1"}, {"referral", "AMYDEMO"}};
        for (String[] field : form) {
            type(field[0], field[1]);
        }
    }

    @Test
    public void registeringWithACameraPhotoUploadsItAndAsksForTheMobile() throws Exception {
        // By the CPF check-digit rule, 123456789 gives check digits 0 (sum 210, remainder 1 mod
        // 11) and 9 (sum 255, remainder 2, so 11 − 2), so 09 is valid and 00 is not.
        typeCpf("123", "456", "789", "09");
        // The click opens an AlertDialog, and list item 0 is chosen; this leads to the permission
        // request and then to the camera intent checked below.
        activity.findViewById(R.id.profilePic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        int granted = PackageManager.PERMISSION_GRANTED;
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{granted, granted, granted});
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The bitmap goes under the "data" extra, the key in which a camera capture result carries
        // its thumbnail.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));

        // Without this, peekNextStartedActivity would already be non-null, and the await would
        // pass before registering started anything.
        shadowOf(activity).clearNextStartedActivities(); // the permission request's intent
        activity.findViewById(R.id.registerButton).performClick();
        Stub.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SiginMobileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11955554444", next.getStringExtra("mobile"));
        SharedHelper saved = new SharedHelper(activity);
        // The four boxes are saved joined with no separators: 123 + 456 + 789 + 09.
        assertEquals("12345678909", saved.getCpf());
        JSONObject profile = Stub.call(UrlHelper.PROFILE, null).getJSONObject("data");
        assertEquals("marina@example.com", profile.getString("email"));
        assertFalse(profile.getString("picture").isEmpty());
    }

    @Test
    public void noPhotoACpfWithWrongCheckDigitsOrAMalformedEmailIsRefused() {
        typeCpf("123", "456", "789", "09");
        activity.findViewById(R.id.registerButton).performClick();
        // The CPF is valid here, so the missing photo is what is refused; the expected text keeps
        // its trailing space.
        Stub.await(() -> "Faça upload da foto do perfil ".equals(ShadowToast.getTextOfLatestToast()));

        typeCpf("123", "456", "789", "00");
        activity.findViewById(R.id.registerButton).performClick();
        Stub.await(() -> "CPF inválido.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());

        type("email", "marina.example.com");
        activity.findViewById(R.id.registerButton).performClick();
        // A bad email shows up as the field's error rather than a toast, and it is read right
        // after the click.
        assertEquals(activity.getString(R.string.please_enter_valid_email_addresss),
                ((EditText) activity.findViewById(R.id.email)).getError().toString());
    }

    private void type(String id, String text) {
        ((EditText) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()))).setText(text);
    }

    /**
     * Fills edit_1 to edit_4 from the first four parts; fewer than four parts throws
     * ArrayIndexOutOfBoundsException.
     */
    private void typeCpf(String... parts) {
        for (int i = 0; i < 4; i++) {
            type("edit_" + (i + 1), parts[i]);
        }
    }
}
