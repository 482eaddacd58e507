/*
 * Pages through the trip history in its RecyclerViewPager and opens a cancelled trip's details.
 * The test waits until the stub's five trips are bound, checks the texts and layout of the first
 * two pages, then replays the intent started by the cancelled trip's button into
 * PastDetailsActivity.
 */
package com.app.amygouser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.app.amygouser.Activity.HistoryActivity;
import com.app.amygouser.Activity.PastDetailsActivity;
import com.app.amygouser.R;
import com.app.amygouser.Stub;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

public class HistoryTest extends Ui {
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // 1080x1920
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths
    public void pagesThroughTheTripHistoryAndOpensATrip() {
        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerViewPager pager = screen.findViewById(R.id.viewpager);
        // The stub answers with five trips; once they are bound, the empty-state layout must be
        // hidden.
        Stub.await(() -> count(pager) == 5);
        assertEquals(View.GONE, screen.findViewById(R.id.emptyLayout).getVisibility());
        View first = Stub.row(pager, 0);
        assertEquals("AMY101", text(first.findViewById(R.id.bookingId)));
        // The price is in reais, with a comma before two decimal digits, such as R$23,50.
        assertTrue(text(first.findViewById(R.id.price)).matches("R\\$\\d+,\\d\\d"));
        assertEquals(screen.getString(R.string.view_details), text(first.findViewById(R.id.receiptBtn)));
        // Relies on native graphics for real word widths; fails if any visible text on the page is
        // wider than its view or runs past the page.
        Stub.assertRoom((ViewGroup) first, first);
        // the page takes the pager's width inside its padding, where the neighbouring pages show
        assertEquals(pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight(), first.getWidth());
        // The side padding is where neighbouring pages show; with zero padding, the width check
        // above would hold without proving this.
        assertTrue(pager.getPaddingLeft() > 0);
        View cancelled = Stub.row(pager, 1);
        assertEquals("AMY104", text(cancelled.findViewById(R.id.bookingId)));
        // A cancelled trip shows "N/A" for its price, and its button reads cancelled instead of
        // view details.
        assertEquals("N/A", text(cancelled.findViewById(R.id.price)));
        assertEquals(screen.getString(R.string.cancelled), text(cancelled.findViewById(R.id.receiptBtn)));

        cancelled.findViewById(R.id.receiptBtn).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        // The details intent carries fragmentNo as the string "2"; the details screen then shows
        // who cancelled and the reason, and hides the receipt button.
        assertEquals("2", details.getStringExtra("fragmentNo"));
        PastDetailsActivity ride = Robolectric.buildActivity(PastDetailsActivity.class, details).setup().get();
        assertEquals("AMY104 " + ride.getString(R.string.cancelled_by_you) + " Motivo: O motorista demorou muito",
                texts(ride, R.id.bookingId, R.id.cancelled_by, R.id.cancelled_reason));
        assertEquals(View.GONE, ride.findViewById(R.id.viewReceiptButton).getVisibility());
    }
}
