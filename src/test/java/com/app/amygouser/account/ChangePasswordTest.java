/*
 * Changes the signed-in user's password through ChangePasswordActivity, then proves the backend
 * stub took it by signing in with the new one. Both screens answer asynchronously, so each step
 * waits on the main looper until the screen starts its next activity.
 */
package com.app.amygouser.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.app.amygouser.Activity.ChangePasswordActivity;
import com.app.amygouser.Activity.ProfileActivity;
import com.app.amygouser.Activity.SiginMobileActivity;
import com.app.amygouser.Activity.SignInActivity;
import com.app.amygouser.R;
import com.app.amygouser.Stub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordTest extends Ui {
    @Test
    public void changesThePasswordAndTheBackendAcceptsTheNewOne() {
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.newPassword)).setText("novasenha");
        ((EditText) screen.findViewById(R.id.confirmPassword)).setText("novasenha");
        // With both fields equal, success returns to ProfileActivity and shows the
        // password-changed toast.
        screen.findViewById(R.id.updateButton).performClick();
        Stub.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(ProfileActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(screen.getString(R.string.password_changed_successfully), ShadowToast.getTextOfLatestToast());

        // Signing in with the new password moves on to SiginMobileActivity, which shows the
        // backend now accepts it.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.emailId)).setText("demo@amygo.test");
        ((EditText) signIn.findViewById(R.id.passWord)).setText("novasenha");
        signIn.findViewById(R.id.sign_in).performClick();
        Stub.await(() -> shadowOf(signIn).peekNextStartedActivity() != null);
        assertEquals(SiginMobileActivity.class.getName(), shadowOf(signIn).getNextStartedActivity().getComponent().getClassName());
    }
}
