/*
 * Loads the user's saved cards from the backend and shows them in a RecyclerView, and handles taps
 * to add a card or select one. onCreate must create the objects first, because the callbacks, the
 * RecyclerView setup and the request all use those fields. The adapter keeps a reference to
 * mCardlistData, so a response refills that same list and notifies the adapter. Tapping an item
 * stores its card id in SharedHelper, and the add button opens AddCard with the "AddCard" type.
 */
package com.app.amygouser.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Adapters.CardsListAdapter;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.Helper.Utils;
import com.app.amygouser.Models.CardsList;
import com.app.amygouser.R;
import com.app.amygouser.apiretrofit.ApiService;
import com.app.amygouser.callbacks.CardItemCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Extends AppCompatActivity directly rather than BaseActivity, so it repeats the ViewPump wrapping
 * itself.
 */
public class CardListActivity extends AppCompatActivity implements View.OnClickListener, CardItemCallback{

    private ImageView mImageBack;

    private FloatingActionButton fab;

    private LinearLayout mEmptyNotifications;

    private CardsListAdapter mAdapter;

    private RecyclerView mRecyclerView;

    private Context mContext;

    private SharedHelper sharedHelper;

    private LinearLayoutManager mLayoutManager;

    /**
     * Shared with the adapter. It must be changed in place, with clear and addAll, rather than
     * replaced, or the adapter would keep showing the old list.
     */
    private ArrayList<CardsList.Data> mCardlistData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_list);
        initObjects();
        initCallbacks();
        initRecyclerView();
        getCardsList();
    }

    private void initObjects() {
        mContext = CardListActivity.this;
        sharedHelper = new SharedHelper(this);

        mRecyclerView = findViewById(R.id.recyclerview_notifications);
        mEmptyNotifications = findViewById(R.id.empty_layout);
        mImageBack = findViewById(R.id.navigation_icon);
        fab = findViewById(R.id.fab);
        // The empty layout is looked up here, but the response handler never changes its
        // visibility.
        mLayoutManager = new LinearLayoutManager(mContext);
        mCardlistData = new ArrayList<>();
        mAdapter = new CardsListAdapter(mContext,mCardlistData, this);
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        // Fixed size means changes to the adapter's contents do not trigger a new layout of the
        // RecyclerView itself.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initCallbacks() {
        mImageBack.setOnClickListener(this);
        fab.setOnClickListener(this);
    }

    private void getCardsList() {
        Utils.show(this);
        Gson gson = new GsonBuilder().create();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(UrlHelper.BASE_URL).addConverterFactory(GsonConverterFactory.create(gson)).build();
        ApiService api = retrofit.create(ApiService.class);
        Call<CardsList> call = api.getCardsListt("XMLHttpRequest",
                "Bearer  " + sharedHelper.getToken());
        call.enqueue(new Callback<CardsList>() {
            @Override
            public void onResponse(Call<CardsList> call, Response<CardsList> response) {
                CardsList cardsList = response.body();
                Log.e("response",""+response.toString());
                if ((response.isSuccessful()) && cardsList != null) {
                    // The list is cleared before the new items are added, so a repeated load
                    // replaces the cards instead of appending duplicates.
                    mCardlistData.clear();
                    mCardlistData.addAll(cardsList.getDataArrayList());
                    mAdapter.notifyDataSetChanged();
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

    @Override
    public void onClick(View v) {
        if(v == mImageBack){
            onBackPressed();
        }
        if(v == fab){
            Bundle bundle = new Bundle();
            // "AddCard" is not "Wallet", so after a successful add AddCard goes back here with
            // CLEAR_TOP instead of returning a result.
            bundle.putString("CardAddType", "AddCard");
            Intent intent = new Intent(CardListActivity.this, AddCard.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void onCardItemClick(int position) {
        sharedHelper.setSelectedCardId((mCardlistData.get(position).getCard_id()));
        Log.e("DataCardId",""+(mCardlistData.get(position).getCard_id()));
    }
}
