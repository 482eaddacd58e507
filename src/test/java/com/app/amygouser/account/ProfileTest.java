/*
 * Covers ProfileActivity against the backend stub: showing the stored profile, saving edited
 * fields and a new picture, and the CPF typed across four boxes. setUp waits until the profile is
 * loaded and the fields are locked; the profile button then unlocks them, and save presses it
 * again and waits for the lock to return, so each test alternates the button between viewing and
 * editing.
 */
package com.app.amygouser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.app.amygouser.Activity.ProfileActivity;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.R;
import com.app.amygouser.Stub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ProfileTest extends Ui {
    /**
     * Built fresh before each test by setUp.
     */
    private ProfileActivity screen;
    /**
     * Serves as the readiness signal: its text and enabled state show whether the profile has
     * loaded and whether the screen is locked.
     */
    private EditText firstName;

    @Before
    public void setUp() throws Exception {
        screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        firstName = screen.findViewById(R.id.firstName);
        // The fields are filled and disabled once the profile request answers; waiting on both
        // avoids reading an empty or still-editable screen.
        Stub.await(() -> firstName.getText().length() > 0 && !firstName.isEnabled());
    }

    /** Edit, then save; the screen locks again once the saved profile is fetched back. */
    private void save() {
        screen.findViewById(R.id.profileButton).performClick();
        Stub.await(() -> !firstName.isEnabled());
    }

    @Test
    public void showsTheProfileAndSavesEditsAsJsonAndWithANewPicture() throws Exception {
        assertEquals("demo@amygo.test 11987654321", texts(screen, R.id.email, R.id.mobileNumber));
        assertTrue(screen.findViewById(R.id.profileButton).isShown());
        // The first press unlocks the fields for editing.
        screen.findViewById(R.id.profileButton).performClick();
        assertTrue(firstName.isEnabled());
        firstName.setText("Ana");
        save();
        assertEquals(screen.getString(R.string.updated_successfully), ShadowToast.getTextOfLatestToast());
        // The saved name also reaches SharedHelper, not only the backend.
        assertEquals("Ana", new SharedHelper(screen).getfName());

        // Unlocks again, then opens the picture dialog, whose item 0 asks for storage permission
        // with request code 101.
        screen.findViewById(R.id.profileButton).performClick();
        screen.findViewById(R.id.profilePic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        assertEquals(101, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(screen).grantPermissions(storage);
        // The grant alone calls nothing back, so the result is delivered by hand; the screen then
        // starts an ACTION_PICK.
        screen.onRequestPermissionsResult(101, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(screen.getCacheDir(), "me.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A real 4x4 PNG in the cache dir comes back as the picked image, so the upload has
        // readable bytes.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        save();
        // After saving, the stored picture path points at an uploaded PNG.
        assertTrue(new SharedHelper(screen).getProfilePic().matches(".*/uploads/\\w+\\.png"));
    }

    @Test
    public void theCpfIsSplit3_3_3_2AndJoinedBackOnSave() {
        int[] ids = {R.id.edit_1, R.id.edit_2, R.id.edit_3, R.id.edit_4};
        // The stored 11-digit CPF shows in groups of 3, 3, 3 and 2: 52998224725 reads "529 982 247
        // 25".
        assertEquals("529 982 247 25", texts(screen, ids));
        screen.findViewById(R.id.profileButton).performClick();
        String[] typed = {"111", "444", "777", "35"};
        for (int i = 0; i < 4; i++) {
            screen.findViewById(ids[i]).requestFocus();
            ((EditText) screen.findViewById(ids[i])).setText(typed[i]);
            // Filling a box moves focus to the next one; the last box, index 3, keeps focus, hence
            // the min.
            assertTrue("focus after box " + (i + 1), screen.findViewById(ids[Math.min(i + 1, 3)]).isFocused());
        }
        save();
        // Saving joins the boxes without spaces: "111" + "444" + "777" + "35" gives 11144477735.
        assertEquals("11144477735", new SharedHelper(screen).getCpf());
        assertEquals("111 444 777 35", texts(screen, ids));
    }
}
