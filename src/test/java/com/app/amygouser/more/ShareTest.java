/*
 * Tests ShareActivity: the referral counts loaded from the backend, the displayed referral code,
 * and the intents built for a Facebook share, a generic share and a WhatsApp share. setUp seeds
 * the referral code AMYDEMO, which every share link must end with. The three share buttons are
 * tapped in turn on the same activity, and each started intent is taken from the shadow's queue
 * before the next tap.
 */
package com.app.amygouser.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.app.amygouser.Activity.ShareActivity;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.R;
import com.app.amygouser.Stub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.signIn();
        // Saved from the profile at sign-in.
        new SharedHelper(RuntimeEnvironment.getApplication()).setReferralCode("AMYDEMO");
    }

    @Test
    public void showsTheCodeSharesItAndCountsTheReferrals() {
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        TextView users = activity.findViewById(R.id.txt_usercount);
        // The counts come from an asynchronous request; both the user and driver referral counts
        // are 2 in the stub data.
        Stub.await(() -> users.getText().toString().equals("2"));
        assertEquals("2", ((TextView) activity.findViewById(R.id.txt_drivercount)).getText().toString());
        assertEquals("AMYDEMO", ((TextView) activity.findViewById(R.id.referralCode)).getText().toString());

        activity.findViewById(R.id.fbShare).performClick(); // no Facebook app: the web sharer
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        // The web sharer URL wraps the invite link, which ends with ?id= followed by the referral
        // code.
        assertTrue(facebook.getDataString().startsWith("https://www.facebook.com/sharer/sharer.php?u="));
        assertTrue(facebook.getDataString().endsWith("?id=AMYDEMO"));

        activity.findViewById(R.id.moreShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent as EXTRA_INTENT; its text is share_content, a
        // space, then the invite link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.share_content) + " https://share.example/invite/?id=AMYDEMO",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // With activity checking on, an intent that no installed app resolves fails as it would on
        // a device, which sends the WhatsApp share to its not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // WhatsApp isn't installed
        activity.findViewById(R.id.whatsappShare).performClick();
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
    }
}
