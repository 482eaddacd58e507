/*
 * Tests topping up the wallet screen through its card dialog. setUp waits until the balance text
 * starts with R$, meaning the backend's balance has been shown. openCards taps add money and waits
 * for the dialog to list a given number of cards, and payWithTheDefaultCard confirms that dialog
 * and waits for the charge to finish. The stub's default charge is declined, so the first top-up
 * must leave the balance as it was; the test then swaps in a charger that accepts one card. Other
 * tests add a card through AddCard's result flow and check that an empty amount is refused.
 */
package com.app.amygouser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Activity.AddCard;
import com.app.amygouser.Activity.WalletActivity;
import com.app.amygouser.R;
import com.app.amygouser.Stub;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WalletTest extends Ui {
    private WalletActivity screen;
    private TextView balance;

    @Before
    public void setUp() throws Exception {
        screen = Robolectric.buildActivity(WalletActivity.class).setup().get();
        balance = screen.findViewById(R.id.wallet_amount);
        // Until the balance answer arrives the text has no R$ prefix, so the balance checks wait
        // for it first.
        Stub.await(() -> balance.getText().toString().startsWith("R$"));
    }

    private RecyclerView openCards(int cards) {
        screen.findViewById(R.id.addMoney).performClick();
        // The add money tap shows the card dialog, so it is the latest dialog here.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.payment_card_recycleview);
        Stub.await(() -> count(list) == cards);
        return list;
    }

    /** Confirms the dialog with the card chosen on bind, and waits for the top-up's answer. */
    private void payWithTheDefaultCard() {
        Dialog cards = ShadowDialog.getLatestDialog();
        // Row 0 is expected to be checked already when the list binds, so confirm pays with it
        // without another tap.
        assertTrue(checked(Stub.row(cards.findViewById(R.id.payment_card_recycleview), 0)));
        cards.findViewById(R.id.confirm).performClick();
        // Confirming shows a progress dialog, which is now the latest one. The charge is done only
        // when the progress dialog and the card dialog have both closed.
        Dialog progress = ShadowDialog.getLatestDialog();
        Stub.await(() -> !progress.isShowing() && !cards.isShowing());
    }

    @Test
    public void addsMoneyWithTheDefaultCardOnlyOnceTheChargeIsPaid() {
        assertEquals("R$50,00", text(balance));
        screen.findViewById(R.id.hundred_amount).performClick();
        openCards(2);
        payWithTheDefaultCard();
        // After the decline, the balance stays at R$50,00 and the typed 100 is kept in the input.
        assertEquals("R$50,00 100", texts(screen, R.id.wallet_amount, R.id.walletInput));
        assertEquals(screen.getString(R.string.home_request_failed), ShadowToast.getTextOfLatestToast()); // declined

        // From here on the stub's charger returns true only for card "card_1", so the next confirm
        // with the same default card is expected to be paid.
        Stub.backend.setCardCharger((user, card, amount) -> "card_1".equals(card));
        openCards(2);
        payWithTheDefaultCard();
        assertEquals("R$100,00 adicionados à carteira.", ShadowToast.getTextOfLatestToast());
        // 50 + 100 makes R$150,00. The input is cleared after the top-up, which leaves the
        // trailing space from texts.
        assertEquals("R$150,00 ", texts(screen, R.id.wallet_amount, R.id.walletInput));
    }

    @Test
    public void addsACardFromTheDialog() {
        ((EditText) screen.findViewById(R.id.walletInput)).setText("25,50");
        openCards(2);
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.addCard_txt).performClick();
        // Tapping add card starts AddCard for a result; the test expects request code 2020.
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(2020, add.requestCode);
        AddCard form = Robolectric.buildActivity(AddCard.class, add.intent).setup().get();
        fillCard(form, "Ana Souza", "5555555555554444", "1230", "123");
        form.findViewById(R.id.btn_confirm).performClick();
        // The form finishes once the backend has accepted the card.
        Stub.await(form::isFinishing);
        // Robolectric does not pass results back between activities, so the form's result code is
        // handed to the wallet screen by hand.
        shadowOf(screen).receiveResult(add.intent, shadowOf(form).getResultCode(), new Intent());
        // The result is expected to open a new card dialog, listing the two cards plus the new one
        // as row 2. Only the new card's last four digits are shown.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.payment_card_recycleview);
        Stub.await(() -> count(list) == 3);
        assertEquals("XXXX-XXXX-XXXX-4444", text(Stub.row(list, 2).findViewById(R.id.card_number)));
        assertFalse(first.isShowing()); // only the fresh dialog stays
    }

    @Test
    public void anEmptyAmountIsRefused() {
        // Captured before the tap, so an unchanged latest dialog, even null, proves no card dialog
        // opened.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.addMoney).performClick();
        assertEquals("Por favor, insira o valor", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
