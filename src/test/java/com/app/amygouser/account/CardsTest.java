/*
 * Exercises the saved-card screens against the backend stub: the card list with its add form, the
 * add form's refusal of empty fields, and CardsListAdapter's choice of the default card. The list
 * tests build CardListActivity, wait on the main looper until the stub's cards are bound, then
 * read rows through Stub.row. The adapter test drives CardsListAdapter directly with Gson-built
 * cards and records each position its callback reports.
 */
package com.app.amygouser.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Activity.AddCard;
import com.app.amygouser.Activity.CardListActivity;
import com.app.amygouser.Adapters.CardsListAdapter;
import com.app.amygouser.Models.CardsList;
import com.app.amygouser.R;
import com.app.amygouser.Stub;
import com.braintreepayments.cardform.view.CardForm;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CardsTest extends Ui {
    /**
     * Builds the card list, with intent as its launch intent (null for a plain start), and blocks
     * until the list holds exactly count rows, so callers get a list already filled from the
     * backend; a count that never arrives ends in Stub.await's timeout error.
     */
    private static RecyclerView cards(Intent intent, int count) {
        RecyclerView list = Robolectric.buildActivity(CardListActivity.class, intent).setup().get()
                .findViewById(R.id.recyclerview_notifications);
        Stub.await(() -> count(list) == count);
        return list;
    }

    @Test
    public void listsTheSavedCardsAndAddsOne() {
        RecyclerView list = cards(null, 2);
        assertEquals("XXXX-XXXX-XXXX-1111 VISA", texts(Stub.row(list, 0), R.id.card_number, R.id.card_brand));
        // The floating button starts AddCard; its intent is replayed into a new AddCard so the
        // form gets the extras the list sent.
        list.getRootView().findViewById(R.id.fab).performClick();
        Intent add = shadowOf((CardListActivity) list.getContext()).getNextStartedActivity();
        AddCard form = Robolectric.buildActivity(AddCard.class, add).setup().get();
        fillCard(form, "Ana Souza", "5555555555554444", "1230", "123");
        form.findViewById(R.id.btn_confirm).performClick();
        // Confirming posts the card asynchronously, so the test waits until the form starts its
        // next screen.
        Stub.await(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent back = shadowOf(form).getNextStartedActivity();
        // The returning intent clears the top of the stack, so building CardListActivity from it
        // stands for reopening the list, which now reads 3 cards.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        list = cards(back, 3);
        View added = Stub.row(list, 2);
        assertEquals("XXXX-XXXX-XXXX-4444 MASTERCARD", texts(added, R.id.card_number, R.id.card_brand));
        // The newly added card, at position 2, is checked, while the first card is no longer
        // checked.
        assertTrue(checked(added));
        assertFalse(checked(Stub.row(list, 0)));
    }

    @Test
    public void aCardFormWithAnEmptyFieldIsRefused() {
        AddCard form = Robolectric.buildActivity(AddCard.class, new Intent().putExtra("CardAddType", "AddCard")).setup().get();
        CardForm card = form.findViewById(R.id.card_form);
        // Name and CVV are both empty, yet after the first confirm only the name is flagged; the
        // CVV error shows only after the name is filled and confirm is pressed again.
        fillCard(form, "", "5555555555554444", "1230", "");
        form.findViewById(R.id.btn_confirm).performClick();
        assertTrue(card.getCardholderNameEditText().isError());
        assertFalse(card.getCvvEditText().isError());
        card.getCardholderNameEditText().setText("Ana Souza");
        form.findViewById(R.id.btn_confirm).performClick();
        assertTrue(card.getCvvEditText().isError());
        // Runs pending looper work once, so a request sent by the refused form would have had its
        // chance to start an activity.
        Stub.await(() -> true);
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void theDefaultCardIsChosenOnBindAndATapMovesIt() {
        // Gson fills only is_default, so card 1 is the default: binding must check row 1 and
        // report position 1 to the callback.
        List<CardsList.Data> cards = Arrays.asList(new Gson().fromJson("[{is_default:'0'},{is_default:'1'}]", CardsList.Data[].class));
        List<Integer> chosen = new ArrayList<>();
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new CardsListAdapter(list.getContext(), new ArrayList<>(cards), chosen::add));
        assertTrue(checked(Stub.row(list, 1)) && !checked(Stub.row(list, 0)));
        assertEquals(Arrays.asList(1), chosen);
        // Tapping row 0 moves the default: is_default becomes "1" on card 0 and "0" on card 1, and
        // the callback's last position is 0.
        Stub.row(list, 0).performClick();
        assertTrue(checked(Stub.row(list, 0)) && !checked(Stub.row(list, 1)));
        assertEquals("1 0", cards.get(0).getIs_default() + " " + cards.get(1).getIs_default());
        assertEquals(0, (int) chosen.get(chosen.size() - 1));
        CardsListAdapter adapter = (CardsListAdapter) list.getAdapter();
        // A holder made outside the RecyclerView is bound first to card 1, then to card 0, as a
        // recycled holder would be; card 0 must stay the default afterwards.
        CardsListAdapter.MyViewHolder recycled = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(recycled, 1);
        adapter.bindViewHolder(recycled, 0); // the holder of card 1 now shows the default card
        assertEquals("1 0", cards.get(0).getIs_default() + " " + cards.get(1).getIs_default());
    }
}
