/*
 * Exercises the trips screen (YourTripActivity) against the backend stub, with the demo user
 * signed in by the Ui base class. The past tab is expected to hold five trips and the upcoming tab
 * two. Tapping a row starts PastDetailsActivity, and the helper builds that activity from the very
 * intent the tap sent. From there the tests check the receipt and delivery dialogs, the driver
 * call and cancelling trips from either screen. The last test builds PastDetailsActivity straight
 * from a hand-written trip to check how each receipt amount is formatted and which receipt rows
 * are hidden.
 */
package com.app.amygouser.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.amygouser.Activity.PastDetailsActivity;
import com.app.amygouser.Activity.YourTripActivity;
import com.app.amygouser.Adapters.TabAdapter;
import com.app.amygouser.R;
import com.app.amygouser.Stub;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class TripsTest extends Ui {
    private YourTripActivity screen;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so its layout and tabs
        // exist before any test reads them.
        screen = Robolectric.buildActivity(YourTripActivity.class).setup().get();
    }

    /** The tab's list, once the backend's trips are in. */
    private RecyclerView tab(int index, int trips) {
        TabAdapter tabs = (TabAdapter) ((ViewPager) screen.findViewById(R.id.viewPager)).getAdapter();
        // Both parts must hold: the fragment's view must exist, and its list must report exactly
        // this many trips. count gives -1 for a list with no adapter yet, so an unbound list never
        // passes even when zero trips are expected.
        Stub.await(() -> tabs.getItem(index).getView() != null
                && count(tabs.getItem(index).getView().findViewById(R.id.recyclerView)) == trips);
        // Looked up again after the wait, because the fragment's view may only have been created
        // while waiting.
        return tabs.getItem(index).getView().findViewById(R.id.recyclerView);
    }

    private PastDetailsActivity open(View row) {
        // Robolectric records a started activity instead of launching it. The tap's intent is
        // taken from the trips screen's queue and used to build the details screen by hand.
        row.performClick();
        // getNextStartedActivity removes the intent from the queue, so each open() call reads the
        // intent of its own tap.
        return Robolectric.buildActivity(PastDetailsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
    }

    @Test
    public void showsPastAndUpcomingTripsTheirDetailsAndCancelsAnUpcomingOne() {
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        // Both tab titles are joined with a space so one assertion checks both titles and their
        // order.
        assertEquals("Histórico Programado", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText());
        RecyclerView past = tab(0, 5), upcoming = tab(1, 2);

        PastDetailsActivity ride = open(Stub.row(past, 0));
        assertEquals("AMY101 Carlos", texts(ride, R.id.bookingId, R.id.driverName));
        ride.findViewById(R.id.viewReceiptButton).performClick();
        // Only the shape of the total is checked: R$, at least one digit, a comma, then exactly
        // two decimals, as in R$15,15.
        assertEquals(true, texts(ShadowDialog.getLatestDialog(), R.id.totalAmount).matches("R\\$\\d+,\\d\\d"));
        // CALL_PHONE is granted before the tap; the test then expects an ACTION_CALL intent
        // carrying a tel: URI with the driver's number.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ride.findViewById(R.id.callImage).performClick();
        Intent call = shadowOf(ride).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:+5511991110001", call.getAction() + " " + call.getDataString());

        // Row 2 of the past list is the delivery trip, which has a delivery details button that
        // opens a dialog showing the receiver and package type.
        PastDetailsActivity delivery = open(Stub.row(past, 2));
        delivery.findViewById(R.id.deliveryDetailsButton).performClick();
        assertEquals("Marcos Dias Documentos", texts(ShadowDialog.getLatestDialog(), R.id.receiverName, R.id.packageType));

        PastDetailsActivity scheduled = open(Stub.row(upcoming, 0));
        // For an upcoming trip the details title comes from the upcoming_details string.
        assertEquals(scheduled.getString(R.string.upcoming_details) + " AMY106", texts(scheduled, R.id.titleTxt, R.id.bookingId));
        // On an upcoming trip the receipt button opens the cancel dialog, which is then taken as
        // the latest dialog.
        scheduled.findViewById(R.id.viewReceiptButton).performClick();
        Dialog cancel = ShadowDialog.getLatestDialog();
        // Tapping R.id.plan is expected to fill the reason box with the planc_change text.
        cancel.findViewById(R.id.plan).performClick();
        assertEquals(scheduled.getString(R.string.planc_change), texts(cancel, R.id.editText));
        cancel.findViewById(R.id.submitButton).performClick();
        // The cancel is done only when the dialog has closed and the list has shrunk from 2 to 1.
        // The remaining first row must then be AMY107.
        Stub.await(() -> count(upcoming) == 1 && !cancel.isShowing());
        assertEquals("AMY107", text(Stub.row(upcoming, 0).findViewById(R.id.bookingId)));
    }

    @Test
    public void cancellingFromTheUpcomingListRefreshesItUntilItIsEmpty() {
        RecyclerView upcoming = tab(1, 2);
        // Runs twice, with left = 1 and then 0, each time cancelling whatever trip is first in the
        // list.
        for (int left = 1; left >= 0; left--) {
            Stub.row(upcoming, 0).findViewById(R.id.cancel).performClick();
            Dialog cancel = ShadowDialog.getLatestDialog();
            ((EditText) cancel.findViewById(R.id.editText)).setText("Não preciso mais");
            cancel.findViewById(R.id.submitButton).performClick();
            // The lambda below cannot capture left, because the loop changes it, so its value is
            // copied into an effectively final local.
            int trips = left;
            // After the last cancel, the list itself is expected to be hidden (GONE) rather than
            // to report zero rows, so the condition switches its check.
            Stub.await(() -> !cancel.isShowing() && (trips == 0 ? upcoming.getVisibility() == View.GONE : count(upcoming) == trips));
        }
        // The error layout lives in the same parent view as the list, and it is expected to show
        // once no trips are left.
        assertEquals(View.VISIBLE, ((View) upcoming.getParent()).findViewById(R.id.errorLayout).getVisibility());
    }

    @Test
    public void theReceiptShowsMoneyWithACommaAndOnlyRowsAboveZero() throws Exception {
        // org.json reads unquoted keys and single-quoted strings leniently. Every amount is given
        // as a string, as the screen receives them.
        JSONObject payment = new JSONObject("{fixed:'12.5',distance_price:'3',time_price:'0.4',tax:'0',total:'15.15',"
                + "discount:'0.75',wallet:'0.00',minimum_fare:'3.5'}");
        JSONObject trip = new JSONObject("{booking_id:'AMY9',status:'COMPLETED',provider:{},provider_profiles:{},service_type:{}}")
                .put("payment", payment);
        // The extras are the ones the details screen reads: fragmentNo, isDelivery and the trip
        // wrapped in a one-element JSON array string.
        PastDetailsActivity ride = Robolectric.buildActivity(PastDetailsActivity.class, new Intent().putExtra("fragmentNo", "2")
                .putExtra("isDelivery", "0").putExtra("response", new JSONArray().put(trip).toString())).setup().get();
        ride.findViewById(R.id.viewReceiptButton).performClick();
        Dialog receipt = ShadowDialog.getLatestDialog();
        // Each amount gets two decimals and a comma: 12.5 becomes R$12,50, 0.4 becomes R$0,40 and
        // a tax of 0 still reads R$0,00.
        assertEquals("R$12,50 R$3,00 R$0,40 R$0,00 R$15,15 R$0,75 R$3,50", texts(receipt, R.id.basePrice, R.id.distancePrice,
                R.id.TimeFare, R.id.taxPrice, R.id.totalAmount, R.id.discountprice, R.id.mini_fare));
        // Discount (0.75) and minimum fare (3.5) are above zero, so their rows are expected to be
        // visible.
        assertEquals(View.VISIBLE, receipt.findViewById(R.id.discount_layout).getVisibility());
        assertEquals(View.VISIBLE, receipt.findViewById(R.id.minimum_fare).getVisibility());
        // A wallet amount of 0.00 is expected to hide the wallet row.
        assertEquals(View.GONE, receipt.findViewById(R.id.wallet_amount_used_layout).getVisibility());
    }
}
