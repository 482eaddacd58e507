/*
 * Lists payment methods from a JSONArray whose objects carry "name", "type" and an "isSelected"
 * string, and shows a nested list of saved cards inside each row. Type "1" is drawn as cash, "2"
 * as card, "3" as wallet, and any other type as a card row. Tapping an unselected row marks it
 * alone as "true" and calls notifyDataSetChanged. Rebinding the selected row then writes CASH,
 * CARD or WALLET into MainActivity.paymentMode and SharedHelper. Card taps in the nested
 * CardsListAdapter return through onCardItemClick and store the card id, while "add card" taps go
 * to the AddCardClickCallback with the row position.
 */
package com.app.amygouser.Adapters;

import android.content.Context;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Activity.MainActivity;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Models.CardsList;
import com.app.amygouser.R;
import com.app.amygouser.callbacks.AddCardClickCallback;
import com.app.amygouser.callbacks.CardItemCallback;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PayMentAdapter extends RecyclerView.Adapter<PayMentAdapter.MyViewHolder> implements CardItemCallback {
    JSONArray jsonArray;
    Context context;
    int type;
    SharedHelper sharedHelper;
    /**
     * Holds the saved cards, decoded once in the constructor. Every row's nested CardsListAdapter
     * is built over this same list, so the positions it reports index this list in
     * onCardItemClick.
     */
    private final ArrayList<CardsList.Data> mCardlistData;
    private final AddCardClickCallback mCallback;
    private CardsListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private int currentPostion;
    private SparseBooleanArray selectedItems;
    private final int value = 0;
    int selectedPosition;

    public PayMentAdapter(JSONArray jsonArray, JSONArray cardArray, Context context, int type, AddCardClickCallback callback) {
        this.jsonArray = jsonArray;
        this.context = context;
        this.type = type;
        this.sharedHelper = new SharedHelper(context);
        this.mCallback = callback;
        Type type1 = new TypeToken<List<CardsList.Data>>() {
        }.getType();
        // cardArray is turned back into JSON text and decoded by Gson into CardsList.Data objects.
        // The anonymous TypeToken subclass keeps the generic List type available at runtime.
        List<CardsList.Data> fromJsonList = new Gson().fromJson(String.valueOf(cardArray), type1);
        mCardlistData = new ArrayList<>();
        mCardlistData.addAll(fromJsonList);

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root drops the layout's own layout_ attributes, so the
        // RecyclerView's layout manager gives the row its default layout parameters.
        View v = LayoutInflater.from(context).inflate(R.layout.payment_type_list_item, null);
        return new MyViewHolder(v, mCallback);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        holder.serviceTitle.setText(jsonArray.optJSONObject(position).optString("name"));
        holder.serviceTitle.setTextColor(context.getResources().getColor(R.color.black));
        // The type string picks the layout. "1" hides the add-card area, "2" leaves it to the
        // selection block below, and "3" shows the wallet layout with the row's name as wallet
        // text.
        if (jsonArray.optJSONObject(position).optString("type").equalsIgnoreCase("1")) {
            holder.walletLayout.setVisibility(View.GONE);
            holder.cardLayout.setVisibility(View.VISIBLE);
            holder.layout_addCard_add.setVisibility(View.GONE);
            holder.cardNumber.setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.n_money).into(holder.serviceImg);
        } else if (jsonArray.optJSONObject(position).optString("type").equalsIgnoreCase("2")) {
            holder.walletLayout.setVisibility(View.GONE);
            holder.cardLayout.setVisibility(View.VISIBLE);
            holder.cardNumber.setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.credit_card).into(holder.serviceImg);
        } else if (jsonArray.optJSONObject(position).optString("type").equalsIgnoreCase("3")) {
            holder.walletLayout.setVisibility(View.VISIBLE);
            holder.cardLayout.setVisibility(View.GONE);
            Glide.with(context).load(R.drawable.wallet).into(holder.serviceImg);
            holder.cardNumber.setVisibility(View.GONE);
            holder.layout_addCard_add.setVisibility(View.GONE);
            holder.walletTxt.setText(jsonArray.optJSONObject(position).optString("name"));
        } else {
            holder.walletLayout.setVisibility(View.GONE);
            holder.cardLayout.setVisibility(View.VISIBLE);
            holder.cardNumber.setVisibility(View.GONE);
            Glide.with(context).load("").into(holder.serviceImg);
        }

        // isSelected is stored as the string "true" or "false", not as a JSON boolean, and is
        // compared ignoring case. A missing key reads as "" and counts as not selected.
        String selected = jsonArray.optJSONObject(position).optString("isSelected");
        if (selected.equalsIgnoreCase("true")) {

            // Binding the selected row is what saves the choice: each bind writes the matching
            // mode into both the static MainActivity.paymentMode and SharedHelper. Cash and wallet
            // also clear the stored card id, while card keeps it and shows the add-card area.
            if (jsonArray.optJSONObject(position).optString("type").equalsIgnoreCase("1")) {
                MainActivity.paymentMode = "CASH";
                sharedHelper.setPaymentMode("CASH");
                holder.layout_addCard_add.setVisibility(View.GONE);
                sharedHelper.setSelectedCardId("");
            } else if (jsonArray.optJSONObject(position).optString("type").equalsIgnoreCase("2")) {
                MainActivity.paymentMode = "CARD";
                sharedHelper.setPaymentMode("CARD");
                holder.layout_addCard_add.setVisibility(View.VISIBLE);
            } else if (jsonArray.optJSONObject(position).optString("type").equalsIgnoreCase("3")) {
                MainActivity.paymentMode = "WALLET";
                sharedHelper.setPaymentMode("WALLET");
                sharedHelper.setSelectedCardId("");
                holder.layout_addCard_add.setVisibility(View.GONE);
            }

            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
            holder.layout_addCard_add.setVisibility(View.GONE);
        }

        // The checkbox only sets the wallet flag. When checked, it unchecks this row's radio
        // button on screen without touching isSelected, so the row's next bind checks it again
        // from the array. The listener is replaced on each bind, but the checkbox state itself is
        // not reset.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    MainActivity.isWalletSelected = "1";
                    sharedHelper.setIsWalletSelected("1");
                    holder.radioButton.setChecked(false);
                } else {
                    MainActivity.isWalletSelected = "0";
                    sharedHelper.setIsWalletSelected("0");
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Tapping the row that is already selected leaves the array as it is but still
                // rebinds, which writes the same payment mode again.
                if (selected.equalsIgnoreCase("true")) {

                } else {

                    // Every row is reset to "false" before this one is set to "true", so after the
                    // tap exactly one row holds "true". With three rows and row 0 selected,
                    // tapping row 2 gives false, false, true.
                    for (int i = 0; i < jsonArray.length(); i++) {

                        jsonArray.optJSONObject(i).remove("isSelected");
                        try {
                            jsonArray.optJSONObject(i).put("isSelected", "false");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        jsonArray.optJSONObject(position).put("isSelected", "true");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Selecting a radio row resets the stored wallet flag to "0"; a rebind keeps it.
                    sharedHelper.setIsWalletSelected("0");
                }

                // Rebinding all rows redraws the radio buttons and, through the selection block
                // above, saves the newly selected payment mode.
                notifyDataSetChanged();

            }
        });

        // A new layout manager and card adapter are made for each bound row, because a
        // LinearLayoutManager can be attached to only one RecyclerView. The two fields keep only
        // the latest pair, which initRecyclerView installs in this holder.
        mLayoutManager = new LinearLayoutManager(context);
        mAdapter = new CardsListAdapter(context, mCardlistData, this);
        initRecyclerView(holder);

        holder.add_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the row index captured at this bind, so the callback receives the
                // outer row's index and not a card index.
                mCallback.onItemAddCardClick(position);
            }
        });

    }

    private void initRecyclerView(MyViewHolder holder) {
        // Nested scrolling is off, so the inner card list does not scroll on its own inside the
        // outer list. setHasFixedSize tells RecyclerView that adapter changes do not change its
        // size.
        holder.payment_card_recycleview.setLayoutManager(mLayoutManager);
        holder.payment_card_recycleview.setNestedScrollingEnabled(false);
        holder.payment_card_recycleview.setHasFixedSize(true);
        holder.payment_card_recycleview.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    @Override
    public void onCardItemClick(int postion) {
        // postion comes from the nested CardsListAdapter and indexes mCardlistData. The chosen
        // card's id is stored in SharedHelper and also logged.
        sharedHelper.setSelectedCardId(mCardlistData.get(postion).getCard_id());
        Log.e("DataCardId", "" + mCardlistData.get(postion).getCard_id());
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView serviceTitle, cardNumber, walletAmount, add_card, walletTxt;
        ImageView serviceImg, walletImg;
        RadioButton radioButton;
        CheckBox checkBox;
        LinearLayout layout_addCard_add;
        RecyclerView payment_card_recycleview;
        private final AddCardClickCallback mCallback;
        RelativeLayout walletLayout, cardLayout;

        public MyViewHolder(View view, AddCardClickCallback callback) {
            super(view);

            serviceTitle = view.findViewById(R.id.serviceItem);
            serviceImg = view.findViewById(R.id.serviceImg);
            radioButton = view.findViewById(R.id.radioButton);
            cardNumber = view.findViewById(R.id.cardNumber);
            walletImg = view.findViewById(R.id.walletImg);
            checkBox = view.findViewById(R.id.checkBox);
            layout_addCard_add = view.findViewById(R.id.layout_addCard_add);
            add_card = view.findViewById(R.id.addCard_txt);
            payment_card_recycleview = view.findViewById(R.id.payment_card_recycleview);
            walletAmount = view.findViewById(R.id.walletAmount);
            walletTxt = view.findViewById(R.id.walletTxt);
            walletLayout = view.findViewById(R.id.walletLayout);
            cardLayout = view.findViewById(R.id.cardLayout);

            this.mCallback = callback;
        }

    }
}
