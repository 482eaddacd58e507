/*
 * Lists saved cards held in a JSONArray and lets the user pick one of them by tapping. Each row
 * shows the card's name, its expiry, a masked number, a masked CVV and the brand read from a
 * cardform Card. The selection is the "isSelected" string on each JSON object. A tap rewrites
 * these strings, and notifyDataSetChanged redraws the tick image from them.
 */
package com.app.amygouser.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.R;
import com.craftman.cardform.Card;

import org.json.JSONArray;
import org.json.JSONException;

public class PaymentCardAdapter extends RecyclerView.Adapter<PaymentCardAdapter.MyViewHolder> {

    JSONArray jsonArray;
    Context context;

    public PaymentCardAdapter(JSONArray jsonArray, Context context) {
        this.jsonArray = jsonArray;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.credit_card_items, null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.cardName.setText(jsonArray.optJSONObject(position).optString("cardName"));
        holder.cardExpiryDate.setText(jsonArray.optJSONObject(position).optString("cardExpiryDate"));
        // Only the last four digits show, as in CardsListAdapter; the CVV is never shown.
        String number = jsonArray.optJSONObject(position).optString("cardNumber");
        // The number "1234567812345678" shows as "XXXX-XXXX-XXXX-5678". Math.max keeps substring
        // in range, so "12" shows as "XXXX-XXXX-XXXX-12" and an empty or missing number shows as
        // the bare prefix.
        holder.cardNumber.setText("XXXX-XXXX-XXXX-" + number.substring(Math.max(0, number.length() - 4)));
        holder.cvvNumber.setText("***");
        // The Card is built only to read getBrand, so its other constructor arguments are left as
        // zero and empty.
        Card card = new Card(jsonArray.optJSONObject(position).optString("cardNumber"),
                0, 0, "");
        holder.cardType.setText(card.getBrand());

        String selected = jsonArray.optJSONObject(position).optString("isSelected");
        if (selected.equalsIgnoreCase("true")) {

            holder.cardSelected.setVisibility(View.VISIBLE);
        } else {
            holder.cardSelected.setVisibility(View.GONE);

        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the selected card clears it and leaves no card selected. Tapping any
                // other card first resets every row to "false" and then marks only that card.
                if (selected.equalsIgnoreCase("true")) {
                    jsonArray.optJSONObject(position).remove("isSelected");
                    try {
                        jsonArray.optJSONObject(position).put("isSelected", "false");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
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


                }

                // selected and position were captured at bind time, so a full rebind is needed to
                // refresh them along with the tick images.
                notifyDataSetChanged();

            }
        });

    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView cardName, cardNumber, cardExpiryDate, cvvNumber, cardType;
        ImageView cardSelected;


        public MyViewHolder(View view) {
            super(view);

            cardName = view.findViewById(R.id.cardName);
            cardNumber = view.findViewById(R.id.cardNumber);
            cvvNumber = view.findViewById(R.id.cvvNumber);
            cardType = view.findViewById(R.id.cardType);
            cardExpiryDate = view.findViewById(R.id.cardExpiryDate);
            cardSelected = view.findViewById(R.id.cardSelected);
        }
    }
}
