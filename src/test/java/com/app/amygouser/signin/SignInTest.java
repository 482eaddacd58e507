/*
 * Drives the sign-in screen under Robolectric and covers three cases. In the first, email and
 * password reach the mobile-number screen with the profile saved. In the second, an empty email is
 * refused. In the third, the location permission is asked for again only while a rationale may
 * still be shown. Each test starts from a fresh activity after Stub.start.
 */
package com.app.amygouser.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;

import com.app.amygouser.Activity.SiginMobileActivity;
import com.app.amygouser.Activity.SignInActivity;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.R;
import com.app.amygouser.Stub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private SignInActivity activity;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    @Test
    public void emailAndPasswordSignInLoadsTheProfileAndAsksForTheMobile() {
        ((EditText) activity.findViewById(R.id.emailId)).setText("demo@amygo.test");
        ((EditText) activity.findViewById(R.id.passWord)).setText("123456");
        activity.findViewById(R.id.sign_in).performClick();
        Stub.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SiginMobileActivity.class.getName(), next.getComponent().getClassName());
        // The default is true, so this passes only if the extra was really set to false.
        assertEquals(false, next.getBooleanExtra("isSocialLogin", true));
        SharedHelper saved = new SharedHelper(activity);
        assertEquals("demo@amygo.test", saved.getEmail());
        // The mobile extra must be the number that sign-in saved, not a typed one.
        assertEquals(saved.getMobileNumber(), next.getStringExtra("mobile"));
    }

    @Test
    public void anEmptyEmailIsRefused() {
        ((EditText) activity.findViewById(R.id.passWord)).setText("123456");
        activity.findViewById(R.id.sign_in).performClick();
        // This is checked straight after the click with no await, so the empty email is refused
        // before any request is made.
        assertEquals(activity.getString(R.string.please_enter_valid_email), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theLocationIsAskedAgainAfterARefusalButNotOnceRefusedForGood() {
        // Advancing the main looper one second runs work posted with a delay, and after that the
        // location request with code 1 should exist.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(location[0], true);
        // With the rationale allowed, a denial leads to a new request, so the last request is a
        // different object.
        activity.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(asked, again);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(location[0], false); // "don't ask again"
        activity.onRequestPermissionsResult(1, location, new int[]{PackageManager.PERMISSION_DENIED});
        // Once the rationale is off, a denial asks nothing more, so the last request is still the
        // earlier one.
        assertSame(again, shadowOf(activity).getLastRequestedPermission());
    }
}
