/*
 * Shows the same card-entry form as AddCard and posts the details with the same Retrofit request.
 * On success it always returns RESULT_OK to the activity that launched it, so it reads no extras.
 * Views are set up before the listeners, because onClick compares against the view fields. The
 * card type string comes only from the form's type-change listener and is null until that listener
 * fires.
 */
package com.app.amygouser.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.Helper.Utils;
import com.app.amygouser.Models.AddCardsList;
import com.app.amygouser.R;
import com.app.amygouser.apiretrofit.ApiService;
import com.braintreepayments.cardform.utils.CardType;
import com.braintreepayments.cardform.view.CardEditText;
import com.braintreepayments.cardform.view.CardForm;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AddCardEstimation extends BaseActivity implements View.OnClickListener {

    CardForm cardForm;

    Button btn_confirm;

    ImageView navigation_icon;

    /**
     * Set by the card type listener, and passed as is to AddCards, so it may still be null if no
     * type was ever detected.
     */
    String CardType;

    private Context mContext;

    private SharedHelper sharedHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        initViews();
        initListners();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void initListners() {
        navigation_icon.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
    }

    private void initViews() {

        mContext = AddCardEstimation.this;
        sharedHelper = new SharedHelper(this);

        cardForm = findViewById(R.id.card_form);

        btn_confirm = findViewById(R.id.btn_confirm);

        navigation_icon = findViewById(R.id.navigation_icon);

        // Name, number, expiry and CVV are required, while postal code and mobile number are
        // turned off; the settings are applied when setup is called last.
        cardForm.cardRequired(true)
                .expirationRequired(true)
                .cvvRequired(true)
                .cardholderName(CardForm.FIELD_REQUIRED)
                .postalCodeRequired(false)
                .mobileNumberRequired(false)
                .maskCardNumber(true)
                .setup(AddCardEstimation.this);
        cardForm.setOnCardTypeChangedListener(new CardEditText.OnCardTypeChangedListener() {
            @Override
            public void onCardTypeChanged(CardType cardType) {
                CardType = cardType.toString();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The two checks are separate ifs, not else-if; this is harmless because a view can match
        // only one of the fields.
        if(v == navigation_icon){
            finish();
        }
        // The fields are checked in order: name, number, expiration month, then CVV. Only the
        // first empty one gets an error, and nothing is sent until all four have text.
        if(v == btn_confirm){
            if (cardForm.getCardholderName().isEmpty()) {
                cardForm.getCardholderNameEditText().setError("Please Enter Name");
            } else if (cardForm.getCardNumber().isEmpty()) {
                cardForm.getCardEditText().setError("Please Enter CardMumber");
            } else if (cardForm.getExpirationMonth().isEmpty()) {
                cardForm.getExpirationDateEditText().setError("Please Enter Expire eDate");
            } else if (cardForm.getCvv().isEmpty()) {
                cardForm.getCvvEditText().setError("Please Enter CVV");
            } else {
                String name = cardForm.getCardholderName();
                String number = cardForm.getCardNumber();
                String expirationYear = cardForm.getExpirationYear();
                String expirationMonth = cardForm.getExpirationMonth();
                String security_code = cardForm.getCvv();
                AddCards(name, number, expirationMonth, expirationYear, security_code, CardType);
            }
        }
    }

    /**
     * Creates a new Gson and Retrofit instance on every submit, then calls the same endpoint as
     * AddCard, with the fixed "1" as the last argument.
     */
    private void AddCards(String name, String number, String expirationMonth, String expirationYear, String security_code, String cardType) {
        Utils.show(this);
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(UrlHelper.BASE_URL).addConverterFactory(GsonConverterFactory.create(gson)).build();
        ApiService api = retrofit.create(ApiService.class);
        Log.e("cardType",""+cardType);
        Call<AddCardsList> call = api.AddCards("XMLHttpRequest",
                "Bearer  " + sharedHelper.getToken(),cardType,number, name,expirationMonth, expirationYear,security_code,"1");
        call.enqueue(new Callback<AddCardsList>() {
            @Override
            public void onResponse(Call<AddCardsList> call, Response<AddCardsList> response) {
                AddCardsList addCardsList = response.body();
                Log.e("response",""+response.toString());
                // Both a successful status and a non-null body are needed; otherwise the dialog is
                // dismissed and the failure toast is shown.
                if ((response.isSuccessful()) && addCardsList != null) {
                    Toast.makeText(mContext, "Cartão adicionado com sucesso", Toast.LENGTH_SHORT).show();
                    // The result is set and finish is requested before the dialog is dismissed;
                    // finish only schedules teardown, so the dismiss call after it still runs.
                    finishIntent(AddCardEstimation.this);
                    Utils.dismiss();
                } else {
                    Utils.dismiss();
                    Toast.makeText(mContext, "Falha ao adicionar cartão, tente novamente", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AddCardsList> call, Throwable t) {
                Utils.dismiss();
            }
        });

    }

    public static void finishIntent(Activity activity) {
        activity.setResult(Activity.RESULT_OK, new Intent());
        activity.finish();
    }
}
