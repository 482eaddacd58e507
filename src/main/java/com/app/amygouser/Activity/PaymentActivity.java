/*
 * Shows a payment-method picker with four options (wallet, card, cash and PayPal). Tapping an
 * option's card view shows only that option's check icon, and only the card option reveals the
 * saved-cards list. onCreate binds the views, sets the activity itself as the click listener,
 * selects cash by default, then fills a vertical RecyclerView through PaymentCardAdapter from a
 * JSONArray of card records built in code. The add-card button opens AddCard, and the navigation
 * icon closes the screen.
 */
package com.app.amygouser.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Adapters.PaymentCardAdapter;
import com.app.amygouser.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tappable option containers. onClick compares the clicked view to these references by
     * identity, so they must be the instances bound in initViews.
     */
    CardView addCard, walletParent, cardParent, cashParent,payPalParent;
    LinearLayout cardsLayout;
    /**
     * Check indicators, one per option; each set*Selected method leaves exactly one of them
     * visible.
     */
    ImageView navigation_icon, walletSelected, cardSelected, cashSelected,payPalSelected;
    RecyclerView cardsRecyclerView;
    /**
     * Card records handed to PaymentCardAdapter. getData appends to this same array, so calling it
     * a second time would add the three entries again.
     */
    JSONArray cardDetails = new JSONArray();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        // Views must be bound before listeners are attached and before setCashSelected touches
        // them, or those calls would hit null fields.
        initViews();
        initListners();
        // Cash is the default choice, so the saved-cards list starts hidden.
        setCashSelected();
        try {
            getData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds three card objects with the keys cardName, cardExpiryDate, cardNumber, isSelected and
     * cvvNumber, where isSelected holds the text "false" rather than a boolean. It then attaches
     * them to the list with a vertical, non-reversed LinearLayoutManager.
     */
    private void getData() throws JSONException {

        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cardName","Alex Sample");
        jsonObject.put("cardExpiryDate","12/27");
        jsonObject.put("cardNumber","4444333322221111");
        jsonObject.put("isSelected","false");
        jsonObject.put("cvvNumber","354");
        cardDetails.put(jsonObject);

        JSONObject jsonObject2 = new JSONObject();
        jsonObject2.put("cardName","Jordan Example");
        jsonObject2.put("cardExpiryDate","10/22");
        jsonObject2.put("cardNumber","34343434343434");
        jsonObject2.put("isSelected","false");
        jsonObject2.put("cvvNumber","187");
        cardDetails.put(jsonObject2);

        JSONObject jsonObject3 = new JSONObject();
        jsonObject3.put("cardName","Casey");
        jsonObject3.put("cardExpiryDate","04/15");
        jsonObject3.put("cardNumber","5589999888888885");
        jsonObject3.put("isSelected","false");
        jsonObject3.put("cvvNumber","206");
        cardDetails.put(jsonObject3);

        PaymentCardAdapter paymentCardAdapter = new PaymentCardAdapter(cardDetails, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        cardsRecyclerView.setLayoutManager(linearLayoutManager);
        cardsRecyclerView.setAdapter(paymentCardAdapter);
        paymentCardAdapter.notifyDataSetChanged();
    }

    private void initListners() {
        addCard.setOnClickListener(this);
        walletParent.setOnClickListener(this);
        cardParent.setOnClickListener(this);
        cashParent.setOnClickListener(this);
        payPalParent.setOnClickListener(this);
        navigation_icon.setOnClickListener(this);

    }

    private void initViews() {
        addCard = findViewById(R.id.addCard);
        cardsLayout = findViewById(R.id.cardsLayout);
        navigation_icon= findViewById(R.id.navigation_icon);
        walletSelected= findViewById(R.id.walletSelected);
        cardSelected= findViewById(R.id.cardSelected);
        cashSelected= findViewById(R.id.cashSelected);
        payPalSelected= findViewById(R.id.payPalSelected);
        walletParent= findViewById(R.id.walletParent);
        cardParent= findViewById(R.id.cardParent);
        cashParent= findViewById(R.id.cashParent);
        payPalParent= findViewById(R.id.payPalParent);
        cardsRecyclerView= findViewById(R.id.cardsRecyclerView);
    }

    @Override
    public void onClick(View v) {
        if (v == addCard) {
            moveToAddCard();
        } else if (v == walletParent) {
            setWalletSelected();
        } else if (v == cardParent) {
            setCardSelected();
        } else if (v == cashParent) {
            setCashSelected();
        } else if (v == payPalParent) {
            setPayPalSelected();
        }
        else if (v == navigation_icon) {
            finish();
        }
    }
    /**
     * Each selector hides the other three check icons and shows its own, so exactly one option
     * appears chosen; only setCardSelected makes cardsLayout visible.
     */
    private void setPayPalSelected() {
        cardsLayout.setVisibility(View.GONE);
        walletSelected.setVisibility(View.GONE);
        cardSelected.setVisibility(View.GONE);
        cashSelected.setVisibility(View.GONE);
        payPalSelected.setVisibility(View.VISIBLE);
    }

    private void setCashSelected() {
        cardsLayout.setVisibility(View.GONE);
        walletSelected.setVisibility(View.GONE);
        cardSelected.setVisibility(View.GONE);
        cashSelected.setVisibility(View.VISIBLE);
        payPalSelected.setVisibility(View.GONE);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to this
        // screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void setCardSelected() {
        cardsLayout.setVisibility(View.VISIBLE);
        walletSelected.setVisibility(View.GONE);
        cardSelected.setVisibility(View.VISIBLE);
        cashSelected.setVisibility(View.GONE);
        payPalSelected.setVisibility(View.GONE);
    }

    private void setWalletSelected() {
        cardsLayout.setVisibility(View.GONE);
        walletSelected.setVisibility(View.VISIBLE);
        cardSelected.setVisibility(View.GONE);
        cashSelected.setVisibility(View.GONE);
        payPalSelected.setVisibility(View.GONE);
    }




    /**
     * Opens AddCard on top of this screen; no result is read back, and the card list here is not
     * rebuilt on return.
     */
    private void moveToAddCard() {
        Intent intent = new Intent(PaymentActivity.this, AddCard.class);
        startActivity(intent);
    }
}
