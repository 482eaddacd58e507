/*
 * Robolectric checks of the help desk's call button and of the texts shown by two screens, with
 * the stub backend started and signed into before each test. The first test taps the contact
 * button twice. Without CALL_PHONE the tap only asks for the permission; after it is granted, the
 * same tap starts a call to the help desk number. texts builds a screen and collects every text
 * under its decor view through Stub.texts.
 */
package com.app.amygouser.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.app.amygouser.Activity.BottomSheetDialog;
import com.app.amygouser.Activity.HelpDeskActivity;
import com.app.amygouser.Activity.PriceEstimationActivity;
import com.app.amygouser.R;
import com.app.amygouser.Stub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.signIn();
    }

    @Test
    public void theHelpDeskCallsItsNumberOnceThePhonePermissionIsGiven() {
        HelpDeskActivity help = Robolectric.buildActivity(HelpDeskActivity.class).setup().get();
        help.findViewById(R.id.contact).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(help).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records the runtime permission request as a started activity with this
        // action, so it is the only intent queued by the first tap.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(help).getNextStartedActivity().getAction()); // no call yet

        // Once the permission is granted, the permission check passes and the second tap goes
        // straight to the call intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        help.findViewById(R.id.contact).performClick();
        Intent call = shadowOf(help).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+5500000000000", call.getDataString());
    }

    /**
     * Each call builds and sets up a new instance of the given screen and gathers its texts into a
     * fresh list.
     */
    private static List<String> texts(Class<? extends Activity> screen) {
        List<String> texts = new ArrayList<>();
        Stub.texts(Robolectric.buildActivity(screen).setup().get().getWindow().getDecorView(), texts);
        return texts;
    }

    @Test
    public void thePriceEstimationAndNewCardScreensShowTheirTexts() {
        // This activity is created but not set up; it is used only to resolve string resources.
        Activity any = Robolectric.buildActivity(PriceEstimationActivity.class).get();
        assertTrue(texts(PriceEstimationActivity.class).contains(any.getString(R.string.label_price_estimation_info)));
        // BottomSheetDialog is built here as an Activity, like any other screen passed to texts.
        assertTrue(texts(BottomSheetDialog.class).contains(any.getString(R.string.lbl_new_card)));
    }
}
