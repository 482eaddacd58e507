/*
 * Checks Facebook and Google sign-in on the sign-in screen. Each test clicks a button, takes the
 * login intent that was started and answers it with receiveResult, whose extras become the
 * account's fields. finishOnTheMobileScreen then follows the hand-over to the mobile screen,
 * enters a number and expects the home screen, returning SharedHelper for the account checks.
 */
package com.app.amygouser.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.app.amygouser.Activity.MainActivity;
import com.app.amygouser.Activity.SiginMobileActivity;
import com.app.amygouser.Activity.SignInActivity;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.R;
import com.app.amygouser.Stub;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
    private SignInActivity activity;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
    }

    @Test
    public void facebookSignInOfANewAccountAsksForTheMobileAndOpensHome() {
        activity.findViewById(R.id.faceBook).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginManager.LOGIN_ACTION, login.getAction());
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("id", "fb-777").putExtra("name", "Ana Lee Souza").putExtra("email", "ana.fb@example.com"));
        SharedHelper saved = finishOnTheMobileScreen("facebook", "11912345678");
        assertEquals("ana.fb@example.com", saved.getEmail());
        assertEquals("Ana", saved.getfName());
        assertEquals("Lee", saved.getlName());
    }

    @Test
    public void aFailedFacebookSignInStaysOnTheSignInScreen() {
        activity.findViewById(R.id.faceBook).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("error", "no connection"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void googleSignInWithAKnownEmailOpensThatAccount() {
        activity.findViewById(R.id.google).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleSignInApi.SIGN_IN_ACTION, signIn.getAction());
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id", "g-42")
                .putExtra("email", "demo@amygo.test").putExtra("given_name", "Demo").putExtra("family_name", "User"));
        SharedHelper saved = finishOnTheMobileScreen("google", "11987650000");
        // These values come from the existing account for this email, not from the sign-in extras.
        assertEquals("AMYDEMO", saved.getReferralCode());
        assertEquals("50.00", saved.getWalletBalance());
    }

    /** The sign-in screen's hand-over, then the mobile screen's social login down to the home screen. */
    private SharedHelper finishOnTheMobileScreen(String loginBy, String mobile) {
        Stub.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SiginMobileActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isSocialLogin", false));
        assertEquals(loginBy, next.getStringExtra("social_login_type"));
        // The screen is built with the hand-over intent itself, so it sees isSocialLogin and
        // social_login_type.
        SiginMobileActivity mobileScreen = Robolectric.buildActivity(SiginMobileActivity.class, next).setup().get();
        ((EditText) mobileScreen.findViewById(R.id.mobileNumberTwo)).setText(mobile);
        mobileScreen.findViewById(R.id.signIn).performClick();
        Stub.await(() -> shadowOf(mobileScreen).peekNextStartedActivity() != null);
        Intent home = shadowOf(mobileScreen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        SharedHelper saved = new SharedHelper(mobileScreen);
        assertEquals(mobile, saved.getMobileNumber());
        // The logged-in flag is stored as the string "true", not a boolean.
        assertEquals("true", saved.getIsLogged());
        return saved;
    }
}
