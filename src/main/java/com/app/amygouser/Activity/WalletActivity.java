/*
 * Shows the user's wallet balance and tops it up with a saved card. setValues loads the balance
 * from the profile endpoint, and the preset buttons or typed text fill walletInput. addMoney opens
 * a dialog whose CardsListAdapter reports the chosen card back through onCardItemClick into
 * cardid. Confirming sends the amount and cardid in addMoneyTOWallet, which updates the shown and
 * cached balance. Adding a card from the dialog starts AddCard with request code 2020, and a
 * successful return rebuilds the dialog so the new card is listed.
 */
package com.app.amygouser.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Adapters.CardsListAdapter;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.Helper.Utils;
import com.app.amygouser.Models.AddMoney;
import com.app.amygouser.Models.CardsList;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Volley.VolleyCallback;
import com.app.amygouser.apiretrofit.ApiService;
import com.app.amygouser.callbacks.CardItemCallback;
import com.google.gson.GsonBuilder;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class WalletActivity extends BaseActivity implements CardItemCallback {

    private ImageView navigation_icon;
    TextView wallet_amount;
    /**
     * Holds the auth token sent by both Retrofit calls and the cached wallet balance that
     * setValues and addMoneyTOWallet write.
     */
    SharedHelper sharedHelper = new SharedHelper(this);
    EditText walletInput;
    Button hundred_amount, two_hundred_amount, five_hundred_amount, addMoney;
    /**
     * Lives in the card dialog, not the activity layout, so it is looked up again each time
     * processPaymentCard builds a dialog.
     */
    RecyclerView payment_card_recycleview;
    private final String TAG = WalletActivity.class.getSimpleName();
    private LinearLayoutManager mLayoutManagerCardlist;

    private CardsListAdapter            cardsListAdapter;
    /**
     * Backing list shared with cardsListAdapter; getCardsList refills it in place and
     * onCardItemClick reads the chosen card from it by position.
     */
    private ArrayList<CardsList.Data> mCardlistData;
    /** The card dialog shown last; onActivityResult closes it before opening the fresh one. */
    private Dialog dialogAddCards;

    /**
     * Card id for the top-up; empty means no card is chosen and the dialog's confirm button
     * refuses. onCardItemClick sets it, including when the adapter binds a default card, and
     * processPaymentCard does not clear it.
     */
    String cardid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        // initViews must run first because initLisnters attaches listeners to the views it finds.
        initViews();
        initLisnters();
        setValues();
    }

    /**
     * Fetches the profile with auth headers and caches data.wallet_balance. It then reads the
     * value back, formats it to two decimals and swaps the dot for a comma; for example "12.5"
     * becomes "12.50" and shows as the currency symbol followed by "12,50". It expects a data
     * object with a numeric wallet_balance.
     */
    private void setValues() {
        ApiCall.getMethodHeaders(WalletActivity.this, UrlHelper.PROFILE, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject object = result.optJSONObject("data");
                sharedHelper.setWalletBalance(object.optString("wallet_balance"));
                String wallet = String.format("%.02f", Double.parseDouble(sharedHelper.getWalletBalance()));
                wallet_amount.setText(getResources().getString(R.string.money_symbols)+wallet.replace('.', ','));
            }
        });
    }

    private void initLisnters() {
        navigation_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The preset buttons replace whatever is typed, so tapping 100 then 500 leaves "500".
        hundred_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              walletInput.setText("100");
            }
        });
        two_hundred_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                walletInput.setText("200");
            }
        });
        five_hundred_amount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                walletInput.setText("500");
            }
        });
        addMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused here; the text itself is sent as the amount,
                // trimmed, once a card is confirmed.
                if (!walletInput.getText().toString().isEmpty()) {
                    processPaymentCard();
                } else {
                    Toast.makeText(WalletActivity.this, "Por favor, insira o valor", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Builds a new dialog each time with a fresh list, adapter and layout manager, so reopening
     * shows a newly loaded card list rather than the previous one.
     */
    private void processPaymentCard() {

        dialogAddCards = new Dialog(this);
        dialogAddCards.setCancelable(true);
        dialogAddCards.setCanceledOnTouchOutside(true);
        dialogAddCards.setContentView(R.layout.dialog_addcard_payment);

        dialogAddCards.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialogAddCards.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);

        TextView cancel = (TextView) dialogAddCards.findViewById(R.id.cancel);
        TextView addCard_txt = (TextView) dialogAddCards.findViewById(R.id.addCard_txt);
        mLayoutManagerCardlist = new LinearLayoutManager(this);
        payment_card_recycleview = (RecyclerView) dialogAddCards.findViewById(R.id.payment_card_recycleview);
        Button confirm = (Button) dialogAddCards.findViewById(R.id.confirm);
        mCardlistData = new ArrayList<>();
        cardsListAdapter = new CardsListAdapter(this, mCardlistData, this);

        // The list and adapter are created above before initRecyclerView reads them; getCardsList
        // then fills the list asynchronously, so the dialog can show before the cards arrive.
        initRecyclerView();
        getCardsList();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogAddCards.dismiss();
            }
        });

        addCard_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("CardAddType", "Wallet");
                Intent intent = new Intent(WalletActivity.this, AddCard.class);
                intent.putExtras(bundle);
                // Request code 2020 is the one onActivityResult checks before it reopens this
                // dialog.
                startActivityForResult(intent, 2020);
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // addMoneyTOWallet reads walletInput and cardid at this moment; the dialog closes
                // right away while the request runs.
                if (!cardid.isEmpty()) {
                    addMoneyTOWallet();
                    dialogAddCards.dismiss();
                } else {
                    Toast.makeText(WalletActivity.this, "Adicione o cart\u00e3o", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialogAddCards.show();
    }

    private void initRecyclerView() {
        payment_card_recycleview.setLayoutManager(mLayoutManagerCardlist);
        payment_card_recycleview.setNestedScrollingEnabled(false);
        payment_card_recycleview.setHasFixedSize(true);
        payment_card_recycleview.setAdapter(cardsListAdapter);
    }

    /**
     * Shows the progress indicator, builds a Retrofit client with Gson and asks for the user's
     * cards. Every response and failure path dismisses the indicator; only a successful response
     * with a body changes the list.
     */
    private void getCardsList() {
        Utils.show(this);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlHelper.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .build();

        ApiService service = retrofit.create(ApiService.class);
        Call<CardsList> call = service.getCardsListt("XMLHttpRequest", "Bearer  " + sharedHelper.getToken());

        call.enqueue(new Callback<CardsList>() {
            @Override
            public void onResponse(Call<CardsList> call, Response<CardsList> response) {
                CardsList cardsList = response.body();
                Log.e("response", "" + response.toString());
                if (response.isSuccessful() && cardsList != null) {
                    Log.e("response", "" + cardsList.getDataArrayList().size());
                    // Clearing and refilling the same list object keeps the adapter pointing at
                    // it, so notifyDataSetChanged is enough to redraw.
                    mCardlistData.clear();
                    mCardlistData.addAll(cardsList.getDataArrayList());
                    cardsListAdapter.notifyDataSetChanged();
                    Utils.dismiss();
                } else {
                    Utils.dismiss();
                }
            }

            @Override
            public void onFailure(Call<CardsList> call, Throwable t) {
                Utils.dismiss();
            }
        });
    }

    /**
     * Sends the trimmed amount and the selected card id. On success it clears the input and shows
     * the server message. It then displays the returned balance (two decimals from the server)
     * with a comma, as setValues does, and caches it as it comes. A declined or failed top-up
     * says so.
     */
    private void addMoneyTOWallet() {
        Utils.show(this);
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(UrlHelper.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .build();

        ApiService service = retrofit.create(ApiService.class);
        // The amount is sent as text after trimming, so " 200 " goes out as "200".
        Call<AddMoney> call = service.AddMoney("XMLHttpRequest", "Bearer " + sharedHelper.getToken(), walletInput.getText().toString().trim(), cardid);

        call.enqueue(new Callback<AddMoney>() {
            @Override
            public void onResponse(Call<AddMoney> call, Response<AddMoney> response) {
                AddMoney addMoney = response.body();
                Log.e("response", "" + response.toString());
                if (response.isSuccessful() && addMoney != null) {
                    Utils.dismiss();
                    walletInput.setText("");
                    Utils.toast(WalletActivity.this, addMoney.getMessage());
                    wallet_amount.setText(getResources().getString(R.string.money_symbols)+addMoney.getWallet_balance().replace('.', ','));
                    sharedHelper.setWalletBalance(addMoney.getWallet_balance());
                } else {
                    Utils.dismiss();
                    Utils.toast(WalletActivity.this, getString(R.string.home_request_failed));
                }
            }

            @Override
            public void onFailure(Call<AddMoney> call, Throwable t) {
                Utils.dismiss();
                Utils.toast(WalletActivity.this, getString(R.string.home_request_failed));
            }
        });
    }

    /**
     * Only looks up views of the activity layout; the dialog's views are found in
     * processPaymentCard.
     */
    private void initViews() {
        navigation_icon = findViewById(R.id.navigation_icon);
        wallet_amount = findViewById(R.id.wallet_amount);
        hundred_amount = findViewById(R.id.hundred_amount);
        two_hundred_amount = findViewById(R.id.two_hundred_amount);
        five_hundred_amount = findViewById(R.id.five_hundred_amount);
        addMoney = findViewById(R.id.addMoney);
        walletInput = findViewById(R.id.walletInput);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so view inflation in this activity passes through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2020) {
            // A cancelled add-card screen does not reopen the dialog.
            if (resultCode == RESULT_OK) {
                if (dialogAddCards != null) {
                    dialogAddCards.dismiss();
                }
                processPaymentCard();
            }
        }
    }

    /**
     * Called by CardsListAdapter on row taps, radio checks and binds of the default card; position
     * indexes mCardlistData, the same list the adapter shows.
     */
    @Override
    public void onCardItemClick(int position) {
        cardid = mCardlistData.get(position).getCard_id();
    }
}
