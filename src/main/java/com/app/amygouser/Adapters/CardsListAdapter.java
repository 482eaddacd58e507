/*
 * Lists saved cards with a masked number, a brand and a radio button, and reports the selected
 * row's position through CardItemCallback. The selection lives in each item's is_default flag, "1"
 * or "0". A tap sets one flag to "1" and the rest to "0", and rebinding then checks only that row
 * and reports it again.
 */
package com.app.amygouser.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Models.CardsList;
import com.app.amygouser.R;
import com.app.amygouser.callbacks.CardItemCallback;

import java.util.ArrayList;

public class CardsListAdapter extends RecyclerView.Adapter<CardsListAdapter.MyViewHolder> {

    private final Context mContext;
    private final ArrayList<CardsList.Data> mCardList;
    CardItemCallback mcallback;
    /**
     * Only written when a radio becomes checked; nothing else reads it.
     */
    private int lastSelectedPosition = -1;

    public CardsListAdapter(Context mContext, ArrayList<CardsList.Data> mCardList, CardItemCallback mcallback) {
        this.mContext = mContext;
        this.mCardList = mCardList;
        this.mcallback = mcallback;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_cards, parent, false), mcallback);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        CardsList.Data item = mCardList.get(position);
        // Only the last four digits come from the item, so "4242" shows as "XXXX-XXXX-XXXX-4242".
        holder.card_number.setText("XXXX-XXXX-XXXX-" + item.getLast_four());
        holder.card_brand.setText(item.getBrand());

        // Every bind of a default row reports it to the callback, so the activity's chosen card
        // follows the default without a tap. getIs_default must not be null. The listener of the
        // holder's previous row goes first, so checking the box here does not fire it.
        holder.radioButton.setOnCheckedChangeListener(null);
        if (item.getIs_default().equalsIgnoreCase("1")) {
            holder.radioButton.setChecked(true);
            mcallback.onCardItemClick(position);
        } else {
            holder.radioButton.setChecked(false);
        }

        // A row tap checks its radio, which also runs the listener below. It then marks only this
        // card as default and rebinds every row so the other radios uncheck. position is the one
        // captured at this bind, and the full rebind keeps it current.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.radioButton.setChecked(true);
                mcallback.onCardItemClick(position);
                for (int i = 0; i < mCardList.size(); i++) {
                    mCardList.get(i).setIs_default("0");
                }
                mCardList.get(position).setIs_default("1");
                notifyDataSetChanged();
            }
        });

        // Covers taps on the radio itself: it reports the card and moves the default flag but does
        // not rebind, so other rows change on their next bind.
        holder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                {
                    lastSelectedPosition = position;
                    mcallback.onCardItemClick(lastSelectedPosition);
                    for (int i = 0; i < mCardList.size(); i++) {
                        mCardList.get(i).setIs_default("0");
                    }
                    mCardList.get(position).setIs_default("1");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCardList.size();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView card_number, card_brand;
        private final RadioButton radioButton;
        CardItemCallback mcallback;
        public MyViewHolder(View itemView, CardItemCallback mcallback) {
            super(itemView);
            card_number = itemView.findViewById(R.id.card_number);
            card_brand = itemView.findViewById(R.id.card_brand);
            radioButton = itemView.findViewById(R.id.radioButton);
            this.mcallback = mcallback;
        }
    }

}
