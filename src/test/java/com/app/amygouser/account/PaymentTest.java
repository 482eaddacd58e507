/*
 * Covers the payment-method screen: choosing cash, card or wallet toggles which selection mark and
 * whether the card list are shown, and the add-card button leads through AddCard to
 * CardListActivity. The card list is read without waiting on the looper, with three cards in a
 * fixed brand order, and a tap on a row moves the selection mark to that card alone.
 */
package com.app.amygouser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Activity.AddCard;
import com.app.amygouser.Activity.CardListActivity;
import com.app.amygouser.Activity.PaymentActivity;
import com.app.amygouser.R;
import com.app.amygouser.Stub;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PaymentTest extends Ui {
    @Test
    public void choosesTheMethodAndShowsTheCardsWithTheirBrand() {
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        View cards = screen.findViewById(R.id.cardsLayout);
        // Cash starts selected with the card list hidden; choosing card shows the list and hides
        // the cash mark.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cashSelected).getVisibility());
        assertEquals(View.GONE, cards.getVisibility());
        screen.findViewById(R.id.cardParent).performClick();
        assertEquals(View.VISIBLE, cards.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.cashSelected).getVisibility());
        RecyclerView list = screen.findViewById(R.id.cardsRecyclerView);
        // Counted at once, without Stub.await: the three cards must already be bound when the card
        // option is chosen.
        assertEquals(3, count(list));
        String[] brands = {"Visa", "Amex", "Mastercard"};
        for (int i = 0; i < 3; i++) {
            assertEquals(brands[i], text(Stub.row(list, i).findViewById(R.id.cardType)));
            // Each row masks all but the last four digits and shows *** in place of the CVV; no
            // row starts out selected.
            assertTrue(texts(Stub.row(list, i), R.id.cardNumber, R.id.cvvNumber).matches("XXXX-XXXX-XXXX-\\d{4} \\*\\*\\*"));
            assertEquals(View.GONE, Stub.row(list, i).findViewById(R.id.cardSelected).getVisibility());
        }
        // Tapping row 1 marks only that card; row 0 keeps its mark hidden.
        Stub.row(list, 1).performClick();
        assertEquals(View.VISIBLE, Stub.row(list, 1).findViewById(R.id.cardSelected).getVisibility());
        assertEquals(View.GONE, Stub.row(list, 0).findViewById(R.id.cardSelected).getVisibility());
        // Choosing wallet hides the card list again and marks wallet instead.
        screen.findViewById(R.id.walletParent).performClick();
        assertEquals(View.GONE, cards.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.walletSelected).getVisibility());
    }

    @Test
    public void aCardAddedFromThePaymentMethodsLeadsToTheCardList() {
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        // The started intent is replayed into AddCard so the form gets the extras the payment
        // screen sent; after confirming, the form goes to CardListActivity.
        screen.findViewById(R.id.addCard).performClick();
        AddCard form = Robolectric.buildActivity(AddCard.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        fillCard(form, "Ana Souza", "5555555555554444", "1230", "123");
        form.findViewById(R.id.btn_confirm).performClick();
        Stub.await(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(CardListActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }
}
