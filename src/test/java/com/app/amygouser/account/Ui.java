/*
 * Gives the account tests a Robolectric runner, a backend stub started with the demo user signed
 * in before each test, and static helpers that read list sizes, radio buttons and texts or fill in
 * the card form. JUnit 4 runs a superclass's @Before methods before a subclass's, so sign-in is
 * done before any subclass builds its screen.
 */
package com.app.amygouser.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Activity.AddCard;
import com.app.amygouser.R;
import com.app.amygouser.Stub;
import com.braintreepayments.cardform.view.CardForm;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the account tests: the demo user signed in at the backend stub; list rows, texts, the card form. */
@RunWith(RobolectricTestRunner.class)
public abstract class Ui {
    @Before
    public void signIn() throws Exception {
        Stub.start();
        Stub.signIn();
    }

    static int count(RecyclerView list) {
        // -1 for a list with no adapter yet, so callers waiting for a row count, even zero, can
        // tell an unbound list from an empty one.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    static boolean checked(View row) {
        // Expects a RadioButton with id radioButton in the row; any other row layout fails with a
        // null or a cast error.
        return ((RadioButton) row.findViewById(R.id.radioButton)).isChecked();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The texts of the views (under a View, in an Activity or a Dialog), joined by spaces. */
    static String texts(Object screen, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // Checked in this order: a View, then a Dialog, and anything else is cast to an
            // Activity, so other types throw ClassCastException.
            View view = screen instanceof View ? ((View) screen).findViewById(id)
                    : screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((Activity) screen).findViewById(id);
            // A space goes before every text but the first, even an empty one. The ids
            // wallet_amount and walletInput with an empty input give "R$150,00 ".
            out.append(out.length() == 0 ? "" : " ").append(text(view));
        }
        return out.toString();
    }

    static void fillCard(AddCard screen, String name, String number, String expiry, String cvv) {
        // Only fills in the four fields of the CardForm; the caller presses confirm.
        CardForm form = screen.findViewById(R.id.card_form);
        form.getCardholderNameEditText().setText(name);
        form.getCardEditText().setText(number);
        form.getExpirationDateEditText().setText(expiry);
        form.getCvvEditText().setText(cvv);
    }
}
