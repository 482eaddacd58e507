/*
 * Tests the forgot-password flow reached from the sign-in screen against the stub backend, with no
 * user signed in. setUp taps the forgot-password link and builds ForgotPassword from the intent
 * that tap started. The test runs through the local email checks, the sent code that reveals the
 * reset fields, a local password mismatch, a wrong code refused by the backend, and finally the
 * right code. The change is confirmed by logging in directly with the new and old passwords.
 */
package com.app.amygouser.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.amygouser.Activity.ForgotPassword;
import com.app.amygouser.Activity.SignInActivity;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.R;
import com.app.amygouser.Stub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    private ForgotPassword activity;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        signIn.findViewById(R.id.forgot_password).performClick();
        Intent next = shadowOf(signIn).getNextStartedActivity();
        assertEquals(ForgotPassword.class.getName(), next.getComponent().getClassName());
        activity = Robolectric.buildActivity(ForgotPassword.class, next).setup().get();
    }

    @Test
    public void aMailedCodeSetsANewPasswordThatSignsIn() throws Exception {
        EditText email = activity.findViewById(R.id.email);
        email.setText(" ");
        activity.findViewById(R.id.sendCode).performClick();
        // A single space counts as an empty email, which gets a different message from a badly
        // formed address.
        assertEquals(activity.getString(R.string.please_enter_valid_email), ShadowToast.getTextOfLatestToast());
        email.setText("demo@amygo");
        activity.findViewById(R.id.sendCode).performClick();
        // "demo@amygo" is rejected as an address, with a separate message from the empty case.
        assertEquals(activity.getString(R.string.please_enter_valid_email_addresss), ShadowToast.getTextOfLatestToast());

        email.setText("demo@amygo.test");
        activity.findViewById(R.id.sendCode).performClick();
        Stub.await(() -> activity.findViewById(R.id.resetLayout).getVisibility() == View.VISIBLE);
        // Reads the code that the stub backend generated for this email, so the test can type it
        // back.
        String code = Stub.backend.lastOtp("demo@amygo.test");
        EditText otp = activity.findViewById(R.id.otp);
        EditText confirm = activity.findViewById(R.id.confirmPassword);
        ((EditText) activity.findViewById(R.id.newPassword)).setText("novaSenha7");
        confirm.setText("novaSenha8");
        otp.setText(code);
        activity.findViewById(R.id.save).performClick();
        // The mismatch is caught before any request, so the toast is checked at once without
        // waiting.
        assertEquals(activity.getString(R.string.password_and_confirm_password), ShadowToast.getTextOfLatestToast());

        confirm.setText("novaSenha7");
        // Picks a six-digit code that is never the real one.
        otp.setText(code.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.save).performClick();
        // The backend's rejection message is shown as the toast.
        Stub.await(() -> "Código de redefinição inválido.".equals(ShadowToast.getTextOfLatestToast()));

        otp.setText(code);
        activity.findViewById(R.id.save).performClick();
        Stub.await(activity::isFinishing);
        assertEquals(activity.getString(R.string.password_changed_successfully), ShadowToast.getTextOfLatestToast());
        // Logging in directly proves the change: the new password gets 200 and the old one now
        // gets 401.
        assertEquals(200, Stub.send(UrlHelper.LOGIN, Stub.login("demo@amygo.test", "novaSenha7")).getResponseCode());
        assertEquals(401, Stub.send(UrlHelper.LOGIN, Stub.login("demo@amygo.test", "123456")).getResponseCode());
    }
}
