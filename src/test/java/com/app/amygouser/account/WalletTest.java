package com.app.amygouser.account;

import static com.app.amygouser.account.Ui.count;
import static com.app.amygouser.account.Ui.row;
import static com.app.amygouser.account.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Activity.AddCard;
import com.app.amygouser.Activity.WalletActivity;
import com.app.amygouser.R;
import com.app.amygouser.Stub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    private WalletActivity screen;
    private TextView balance;

    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.signIn();
        screen = Robolectric.buildActivity(WalletActivity.class).setup().get();
        balance = screen.findViewById(R.id.wallet_amount);
        Stub.await(() -> balance.getText().toString().startsWith("R$"));
    }

    /** Opens the card dialog and waits for its saved cards. */
    private RecyclerView openCards(int cards) {
        screen.findViewById(R.id.addMoney).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.payment_card_recycleview);
        Stub.await(() -> count(list) == cards);
        return list;
    }

    /** Confirms the dialog with the card chosen on bind, and waits for the top-up's answer. */
    private void payWithTheDefaultCard() {
        Dialog cards = ShadowDialog.getLatestDialog();
        assertEquals(true, ((RadioButton) row(cards.findViewById(R.id.payment_card_recycleview), 0).findViewById(R.id.radioButton)).isChecked());
        cards.findViewById(R.id.confirm).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotSame(cards, progress);
        Stub.await(() -> !progress.isShowing());
    }

    @Test
    public void addsMoneyWithTheDefaultCardOnlyOnceTheChargeIsPaid() {
        assertEquals("R$50,00", text(balance));
        screen.findViewById(R.id.hundred_amount).performClick();
        openCards(2);
        payWithTheDefaultCard();
        assertEquals("R$50,00", text(balance));
        assertEquals("100", text(screen.findViewById(R.id.walletInput)));

        Stub.backend.setCardCharger((user, card, amount) -> "card_1".equals(card));
        openCards(2);
        payWithTheDefaultCard();
        assertEquals("R$100,00 adicionados à carteira.", ShadowToast.getTextOfLatestToast());
        assertEquals("R$150,00", text(balance));
        assertEquals("", text(screen.findViewById(R.id.walletInput)));
    }

    @Test
    public void addsACardFromTheDialog() {
        ((EditText) screen.findViewById(R.id.walletInput)).setText("25,50");
        openCards(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.addCard_txt).performClick();
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(2020, add.requestCode);
        AddCard form = Robolectric.buildActivity(AddCard.class, add.intent).setup().get();
        Ui.fillCard(form, "Ana Souza", "5555555555554444", "1230", "123");
        form.findViewById(R.id.btn_confirm).performClick();
        Stub.await(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(screen).receiveResult(add.intent, Activity.RESULT_OK, new Intent());
        assertNotSame(before, ShadowDialog.getLatestDialog());
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.payment_card_recycleview);
        Stub.await(() -> count(list) == 3);
        assertEquals("XXXX-XXXX-XXXX-4444", text(row(list, 2).findViewById(R.id.card_number)));
    }

    @Test
    public void anEmptyAmountIsRefused() {
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.addMoney).performClick();
        assertEquals("Por favor, insira o valor", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
