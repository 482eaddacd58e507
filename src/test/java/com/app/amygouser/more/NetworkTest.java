/*
 * Robolectric tests of the network totals screen and the detail screen it opens, run against the
 * stub backend that is started and signed into before each test. setUp waits for the first totals
 * to appear, so every test starts after the backend's answer has been applied. open taps a total,
 * checks that the started intent targets RideMMNDetails, and builds that screen from the same
 * intent, so the extras it carries are what the detail screen shows.
 */
package com.app.amygouser.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.app.amygouser.Activity.RideMMN;
import com.app.amygouser.Activity.RideMMNDetails;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.R;
import com.app.amygouser.Stub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private RideMMN network;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.signIn();
        network = Robolectric.buildActivity(RideMMN.class).setup().get();
        // The totals arrive asynchronously, so reading the screen before the members text is
        // non-empty would see empty fields.
        Stub.await(() -> text(network, R.id.txt_total_members).length() > 0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The id passed in is the layout to tap, not a text view. Building the detail screen from the
     * captured intent is what ties its values to what RideMMN put in the extras.
     */
    private RideMMNDetails open(int total) {
        network.findViewById(total).performClick();
        Intent next = shadowOf(network).getNextStartedActivity();
        assertEquals(RideMMNDetails.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(RideMMNDetails.class, next).setup().get();
    }

    @Test
    public void theNetworkTotalsSplitIntoPassengersAndDrivers() {
        assertEquals("6", text(network, R.id.txt_total_members));
        assertEquals("7", text(network, R.id.txt_total_viegem));
        RideMMNDetails details = open(R.id.layout_total_member);
        assertEquals("Total de membros na rede", text(details, R.id.txt_title));
        assertEquals("6", text(details, R.id.txt_total_members));
        // Three users and three drivers add up to the six members shown on the first screen.
        assertEquals("3", text(details, R.id.txt_usercount));
        assertEquals("3", text(details, R.id.txt_drivercount));
        assertEquals("Total de Motorista", text(details, R.id.txt_drivercount_lbl));
    }

    @Test
    public void earningsShowTheMoneySymbolAndTwoDecimalsAfterAComma() {
        assertEquals("R$3,69", text(network, R.id.txt_total_ganho));
        RideMMNDetails details = open(R.id.layout_ganho);
        assertEquals("R$1,41", text(details, R.id.txt_usercount));
        assertEquals("R$2,28", text(details, R.id.txt_drivercount));
        // The intent is built by hand so the formatting can be checked on raw values. "80" becomes
        // "R$80,00" and "0.5" becomes "R$0,50", so whole and one-decimal amounts are both padded
        // to two decimals with a comma.
        Intent whole = new Intent(network, RideMMNDetails.class).putExtra("title", "Total de Ganho da rede")
                .putExtra("TotalUser", "80").putExtra("TotalDriver", "0.5");
        details = Robolectric.buildActivity(RideMMNDetails.class, whole).setup().get();
        assertEquals("R$80,00", text(details, R.id.txt_usercount));
        assertEquals("R$0,50", text(details, R.id.txt_drivercount));
    }

    @Test
    public void aTotalTappedWithoutTheNetworksAnswerOpensNothing() {
        new SharedHelper(network).setToken("expired"); // the answer is an error
        RideMMN refused = Robolectric.buildActivity(RideMMN.class).setup().get();
        // The dialog closing marks the error answer as handled; tapping earlier could race with
        // the request.
        Stub.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        refused.findViewById(R.id.layout_total_member).performClick();
        // No activity is queued, because without a successful answer the tap has no totals to pass
        // on.
        assertNull(shadowOf(refused).getNextStartedActivity());
    }
}
