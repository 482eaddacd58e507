/*
 * Tests changing the signed-in user's mobile number: SiginMobileActivity checks the number and
 * asks the backend for a code, then VerifyPhoneActivityAPI checks what the user types. setUp
 * starts the screen with isSocialLogin false and the current number prefilled. A short number is
 * refused locally and starts nothing. A valid one leads to the verify screen with the backend's
 * code in its extras. A wrong code is refused locally, and the right one opens the home screen and
 * saves the number.
 */
package com.app.amygouser.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.app.amygouser.Activity.MainActivity;
import com.app.amygouser.Activity.SiginMobileActivity;
import com.app.amygouser.Activity.VerifyPhoneActivityAPI;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.R;
import com.app.amygouser.Stub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MobileNumberTest {
    private SiginMobileActivity activity;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.signIn();
        Intent start = new Intent().putExtra("isSocialLogin", false).putExtra("mobile", "11987654321");
        activity = Robolectric.buildActivity(SiginMobileActivity.class, start).setup().get();
    }

    @Test
    public void aNewNumberIsConfirmedWithTheTextedCodeAndSavedAtTheBackend() {
        EditText mobile = activity.findViewById(R.id.mobileNumberTwo);
        assertEquals("11987654321", mobile.getText().toString());
        // Eight digits fail the local check, so no request is made and no activity is started.
        mobile.setText("12345678");
        activity.findViewById(R.id.signIn).performClick();
        assertEquals(activity.getString(R.string.please_enter_valid_mobile), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        mobile.setText("11912345678");
        activity.findViewById(R.id.signIn).performClick();
        // peek leaves the intent in the queue, so the next get still returns it.
        Stub.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent verify = shadowOf(activity).getNextStartedActivity();
        assertEquals(VerifyPhoneActivityAPI.class.getName(), verify.getComponent().getClassName());
        String code = Stub.backend.lastOtp("11912345678");
        // The verify screen receives the expected code as the otp extra, which lets it compare the
        // typed code without a request.
        assertEquals(code, verify.getStringExtra("otp"));

        VerifyPhoneActivityAPI screen = Robolectric.buildActivity(VerifyPhoneActivityAPI.class, verify).setup().get();
        EditText typed = screen.findViewById(R.id.otpCode);
        typed.setText(code.equals("000000") ? "111111" : "000000");
        screen.findViewById(R.id.verify).performClick();
        // The wrong code is refused at once, so the toast can be read without waiting.
        assertEquals(screen.getString(R.string.verify_invalid_otp), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        typed.setText(code);
        screen.findViewById(R.id.verify).performClick();
        Stub.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, which clears the back stack under the
        // home screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        // Saved from the PROFILE answer read after VERIFY.
        assertEquals("11912345678", new SharedHelper(screen).getMobileNumber());
    }
}
