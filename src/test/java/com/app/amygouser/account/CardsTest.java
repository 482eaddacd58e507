package com.app.amygouser.account;

import static com.app.amygouser.account.Ui.count;
import static com.app.amygouser.account.Ui.row;
import static com.app.amygouser.account.Ui.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {
    @Before
    public void setUp() throws Exception {
        Stub.start();
        Stub.signIn();
    }

    private static RecyclerView cards(CardListActivity screen, int count) {
        RecyclerView list = screen.findViewById(R.id.recyclerview_notifications);
        Stub.await(() -> count(list) == count);
        return list;
    }

    @Test
    public void listsTheSavedCardsAndAddsOne() {
        CardListActivity screen = Robolectric.buildActivity(CardListActivity.class).setup().get();
        View first = row(cards(screen, 2), 0);
        assertEquals("XXXX-XXXX-XXXX-1111", text(first.findViewById(R.id.card_number)));
        assertEquals("VISA", text(first.findViewById(R.id.card_brand)));
        screen.findViewById(R.id.fab).performClick();
        Intent add = shadowOf(screen).getNextStartedActivity();
        assertEquals("AddCard", add.getStringExtra("CardAddType"));
        AddCard form = Robolectric.buildActivity(AddCard.class, add).setup().get();
        Ui.fillCard(form, "Ana Souza", "5555555555554444", "1230", "123");
        form.findViewById(R.id.btn_confirm).performClick();
        Stub.await(() -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals("Cartão adicionado com sucesso", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(form).getNextStartedActivity();
        assertEquals(CardListActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        RecyclerView list = cards(Robolectric.buildActivity(CardListActivity.class, back).setup().get(), 3);
        View added = row(list, 2);
        assertEquals("XXXX-XXXX-XXXX-4444", text(added.findViewById(R.id.card_number)));
        assertEquals("MASTERCARD", text(added.findViewById(R.id.card_brand)));
        assertTrue(((RadioButton) added.findViewById(R.id.radioButton)).isChecked());
        assertFalse(((RadioButton) row(list, 0).findViewById(R.id.radioButton)).isChecked());
    }

    @Test
    public void aCardFormWithAnEmptyFieldIsRefused() {
        AddCard form = Robolectric.buildActivity(AddCard.class,
                new Intent().putExtra("CardAddType", "AddCard")).setup().get();
        CardForm cardForm = form.findViewById(R.id.card_form);
        Ui.fillCard(form, "", "5555555555554444", "1230", "");
        form.findViewById(R.id.btn_confirm).performClick();
        assertTrue(cardForm.getCardholderNameEditText().isError());
        assertFalse(cardForm.getCvvEditText().isError());
        cardForm.getCardholderNameEditText().setText("Ana Souza");
        form.findViewById(R.id.btn_confirm).performClick();
        assertTrue(cardForm.getCvvEditText().isError());
        Stub.await(() -> true);
        assertNull(shadowOf(form).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDefaultCardIsChosenOnBindAndATapMovesIt() {
        List<CardsList.Data> data = Arrays.asList(new Gson().fromJson(
                "[{card_id:'a',is_default:'0'},{card_id:'b',is_default:'1'}]", CardsList.Data[].class));
        List<Integer> chosen = new ArrayList<>();
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        list.setAdapter(new CardsListAdapter(list.getContext(), new ArrayList<>(data), chosen::add));
        assertTrue(((RadioButton) row(list, 1).findViewById(R.id.radioButton)).isChecked());
        assertFalse(((RadioButton) row(list, 0).findViewById(R.id.radioButton)).isChecked());
        assertEquals(Arrays.asList(1), chosen);
        row(list, 0).performClick();
        row(list, 0);
        assertEquals("1", data.get(0).getIs_default());
        assertEquals("0", data.get(1).getIs_default());
        assertEquals(0, (int) chosen.get(chosen.size() - 1));
        assertTrue(((RadioButton) row(list, 0).findViewById(R.id.radioButton)).isChecked());
        assertFalse(((RadioButton) row(list, 1).findViewById(R.id.radioButton)).isChecked());
    }
}
