package com.app.amygouser.account;

import static com.app.amygouser.account.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.app.amygouser.Activity.ProfileActivity;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.R;
import com.app.amygouser.Stub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private ProfileActivity screen;
    private EditText firstName;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.signIn();
        screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        firstName = screen.findViewById(R.id.firstName);
        Stub.await(() -> firstName.getText().length() > 0 && !firstName.isEnabled());
    }

    /** Edit, then save; the screen locks again once the saved profile is fetched back. */
    private void save() {
        screen.findViewById(R.id.profileButton).performClick();
        Stub.await(() -> !firstName.isEnabled());
    }

    @Test
    public void showsTheProfileAndSavesEditsAsJsonAndWithANewPicture() throws Exception {
        assertEquals("demo@amygo.test", text(screen.findViewById(R.id.email)));
        assertEquals("11987654321", text(screen.findViewById(R.id.mobileNumber)));
        screen.findViewById(R.id.profileButton).performClick();
        assertTrue(firstName.isEnabled());
        assertEquals(screen.getString(R.string.save), text(screen.findViewById(R.id.profileButton)));
        firstName.setText("Ana");
        save();
        assertEquals(screen.getString(R.string.updated_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("Ana", new SharedHelper(screen).getfName());
        assertEquals(screen.getString(R.string.edit), text(screen.findViewById(R.id.profileButton)));

        screen.findViewById(R.id.profileButton).performClick();
        screen.findViewById(R.id.profilePic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        assertEquals(101, shadowOf(screen).getLastRequestedPermission().requestCode);
        shadowOf(screen).grantPermissions(storage);
        screen.onRequestPermissionsResult(101, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        File picture = new File(screen.getCacheDir(), "me.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        save();
        assertTrue(new SharedHelper(screen).getProfilePic(), new SharedHelper(screen).getProfilePic().matches(".*/uploads/\\w+\\.png"));
        assertEquals("Ana", new SharedHelper(screen).getfName());
    }

    @Test
    public void theCpfIsSplit3_3_3_2AndJoinedBackOnSave() {
        EditText[] boxes = {screen.findViewById(R.id.edit_1), screen.findViewById(R.id.edit_2),
                screen.findViewById(R.id.edit_3), screen.findViewById(R.id.edit_4)};
        assertEquals("529|982|247|25", String.join("|", text(boxes[0]), text(boxes[1]), text(boxes[2]), text(boxes[3])));
        screen.findViewById(R.id.profileButton).performClick();
        String[] typed = {"111", "444", "777", "35"};
        for (int i = 0; i < 4; i++) {
            boxes[i].requestFocus();
            boxes[i].setText(typed[i]);
            assertTrue("focus after box " + (i + 1), i == 3 ? boxes[3].isFocused() : boxes[i + 1].isFocused());
        }
        save();
        assertEquals("11144477735", new SharedHelper(screen).getCpf());
        assertEquals("111|444|777|35", String.join("|", text(boxes[0]), text(boxes[1]), text(boxes[2]), text(boxes[3])));
        assertFalse(boxes[0].isEnabled());
    }
}
