/*
 * Shows a list of fleets as single-choice rows that can be narrowed by a name query. Binding reads
 * rows from mFleetFilteredList, which starts as the full list. The Filter replaces it in
 * publishResults and then calls notifyDataSetChanged. A tap on a row or its radio button stores
 * that row's position in mSelectedItem, rebinds the rows so only that position shows as checked,
 * and passes the position to the FleetsCallback. Because mSelectedItem holds a position and not an
 * item, after a filter it points at whatever fleet now sits there.
 */
package com.app.amygouser.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Models.NoFleets;
import com.app.amygouser.R;
import com.app.amygouser.callbacks.FleetsCallback;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class NoFleetsAdapter extends RecyclerView.Adapter<NoFleetsAdapter.FleetsHolder> implements Filterable {

    private ArrayList<NoFleets> mFleetList, mFleetFilteredList;
    private FleetsCallback mCallback;
    /**
     * Adapter position of the chosen row in the list currently shown. At -1 no position matches,
     * so every radio button binds unchecked. The holder's click listener writes it and
     * onBindViewHolder reads it.
     */
    public int mSelectedItem = -1;
    int clickCount = 0;
    public Context mContext;
    SharedHelper sharedHelper;

    public NoFleetsAdapter(Context mContext, ArrayList<NoFleets> mFleetList,FleetsCallback mCallback) {
        this.mContext = mContext ;
        this.mFleetList = mFleetList;
        // Both fields start as the same list object. Filtering only replaces the
        // mFleetFilteredList reference and never alters mFleetList.
        this.mFleetFilteredList = mFleetList;
        this.mCallback = mCallback;
        sharedHelper = new SharedHelper(mContext);
    }

    @NonNull
    @Override
    public FleetsHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The row layout is inflated against the parent without attaching it, so its layout
        // parameters suit the RecyclerView. Every holder gets the adapter's own callback.
        return new FleetsHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_no_fleets_found, viewGroup, false), mCallback);
    }

    @Override
    public void onBindViewHolder(@NonNull final FleetsHolder fleetsHolder, int i) {

        // Binding indexes the filtered list, like getItemCount, so both stay in step after a
        // filter is published.
        NoFleets fleet = mFleetFilteredList.get(i);

        // The checked state and the img view are set both ways on every bind, so a recycled holder
        // never keeps the tick of the row it showed before.
        fleetsHolder.radioButton.setChecked(i == mSelectedItem);

        fleetsHolder.mTextName.setText(fleet.getCompany());
        // The currency prefix comes first: a fare of 25 shows as "GH₵ 25".
        fleetsHolder.txt_estimatedfare.setText(String.format("%s %s", "GH\u20b5",fleet.getEstimated_fare()));
        // The label also comes before the value, so a time of 10 shows as "mins 10".
        fleetsHolder.txt_estimatedtime.setText(String.format("%s %s", "mins",fleet.getTime()));

        // Glide loads the logo asynchronously and replaces any pending load into this ImageView
        // when the holder is rebound.
        Glide.with(mContext).load(fleet.getLogo()).into(fleetsHolder.img_fleetslogo);

        if (mSelectedItem == i) {
            fleetsHolder.img.setVisibility(View.VISIBLE);
        } else {
            fleetsHolder.img.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return mFleetFilteredList.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is only reused for
        // the position it was created for.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it names a slot and not a fleet; after filtering, the same id
        // can belong to another fleet.
        return position;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // An empty query restores the full list. Otherwise an item is kept when its name
                // starts with the query, ignoring case: "ab" matches "Abc" but not "Cab".
                // The result goes to the list only in publishResults, on the main thread.
                ArrayList<NoFleets> result;
                if (charString.isEmpty()) {
                    result = mFleetList;
                } else {
                    ArrayList<NoFleets> filteredList = new ArrayList<>();
                    for (NoFleets fleet : mFleetList) {
                        // The query is tested against getName, while the row's title text shows
                        // getCompany.
                        if (fleet.getName().toLowerCase().startsWith(charString.toLowerCase()))
                            filteredList.add(fleet);
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // This runs on the main thread after performFiltering. For an empty query it puts
                // back the very mFleetList object, not a copy.
                mFleetFilteredList = (ArrayList<NoFleets>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * This is an inner, non-static class, so its listener can write the adapter's mSelectedItem
     * and call the adapter's notify methods.
     */
    public class FleetsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView mTextName,txt_estimatedfare,txt_estimatedtime;
        public ImageView img_fleetslogo, img;
        public RadioButton radioButton;

        private FleetsCallback mCallback;

        public FleetsHolder(@NonNull View view, FleetsCallback mCallback) {
            super(view);
            mTextName = (TextView) view.findViewById(R.id.txt_fleetsname);
            txt_estimatedfare = (TextView) view.findViewById(R.id.txt_estimatedfare);
            txt_estimatedtime = (TextView) view.findViewById(R.id.txt_estimatedtime);
            img_fleetslogo = view.findViewById(R.id.img_fleetslogo);
            radioButton = view.findViewById(R.id.ic_tickIcon);
            img = view.findViewById(R.id.img);

            this.mCallback = mCallback;

            // The row and its radio button share this one listener, so both taps take the same
            // path.
            View.OnClickListener onClickListener=new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is stored before the rows are notified, so the rebinding pass
                    // checks only this row. A tap on row 3 after row 1 unchecks row 1 and checks
                    // row 3.
                    mSelectedItem = getAdapterPosition();
                    // This rebinds every row from position 0 up to the size of mFleetList, so the
                    // previously selected row is redrawn unchecked, wherever it was.
                    notifyItemRangeChanged(0, mFleetList.size());
                    mCallback.onItemClick(getAdapterPosition());
                    clickCount++;
                }
            };
            radioButton.setOnClickListener(onClickListener);
            view.setOnClickListener(onClickListener);
        }

        @Override
        public void onClick(View view) {
            if (view == itemView) {
                mCallback.onItemClick(getAdapterPosition());
            }
            if(view==radioButton){
                mCallback.onItemClick(getAdapterPosition());//Simply pass position to do things..
            }
        }
    }

}
