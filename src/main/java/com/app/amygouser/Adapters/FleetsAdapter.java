/*
 * Shows fleets with a name, address, logo and tick, and filters them by name prefix. It keeps the
 * whole list and a filtered view of it. The selection is stored as an index into the whole list,
 * so it holds across filtering, and every report to FleetsCallback uses that index. Until the user
 * taps a row, binding the fleet saved in SharedHelper selects and reports it.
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

import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Models.Fleets;
import com.app.amygouser.R;
import com.app.amygouser.callbacks.FleetsCallback;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class FleetsAdapter extends RecyclerView.Adapter<FleetsAdapter.FleetsHolder> implements Filterable {

    /**
     * The whole list; filtered lists hold the same objects, which lets indexOf map a shown row
     * back to its place here.
     */
    private ArrayList<Fleets> mFleetList;
    /**
     * The chosen fleet's place in the whole list (mFleetList); -1 means no row is selected.
     */
    public int mSelectedItem = -1;
    /**
     * Counts taps; while it is 0 the saved fleet is selected on bind, and the first tap ends that.
     */
    int clickCount = 0;
    public Context mContext;
    private ArrayList<Fleets> mFleetFilteredList;
    private FleetsCallback mCallback;
    SharedHelper sharedHelper;



    public FleetsAdapter(Context context, ArrayList<Fleets> list, FleetsCallback callback) {
        mContext = context;
        mFleetList = list;
        // Both fields start as the same list, so nothing is filtered until the filter publishes a
        // result.
        mFleetFilteredList = list;
        mCallback = callback;
        sharedHelper = new SharedHelper(context);

    }

    @Override
    public FleetsHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_fleets, parent, false);
        return new FleetsHolder(view, mCallback);
    }

    @Override
    public void onBindViewHolder(FleetsHolder holder, final int position) {

        Fleets fleets = mFleetFilteredList.get(position);
        // position counts in the filtered list and index in the whole list; with the filter "ab"
        // leaving only a fleet stored at 3, position 0 maps to index 3.
        int index = mFleetList.indexOf(fleets);

        holder.radioButton.setChecked(index == mSelectedItem);

        holder.mTextName.setText(fleets.getCompany());
        if(fleets.getAddress()!=null)
            holder.mTextAddress.setText(fleets.getAddress());

        Glide.with(mContext)
                .load(fleets.getLogo())
                .into(holder.mOperatorLogo);

        // The saved fleet is compared as text, so id 7 matches a stored "7". Each such bind before
        // the first tap reports it again.
        if(String.valueOf(fleets.getId()).equals(sharedHelper.getFleet()) && clickCount == 0) {
            mSelectedItem = index;
            holder.img.setVisibility(View.VISIBLE);
            mCallback.onItemClick(index);

        }else {
            // After a tap, and for every other row, the tick shows only on the selected index.
            if(mSelectedItem == index)
                holder.img.setVisibility(View.VISIBLE);
            else
                holder.img.setVisibility(View.GONE);
        }
    }
    @Override
    public int getItemCount() {
        return mFleetFilteredList.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so rows are never recycled across positions; the
     * parameter named position in onCreateViewHolder receives this value.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();

                // Empty text restores the whole list. Otherwise it matches a case-insensitive
                // prefix of getName, not the company shown; for example "ab" keeps "Abc Taxi".
                // The result goes to the list only in publishResults, on the main thread.
                ArrayList<Fleets> result;
                if (charString.isEmpty()) {
                    result = mFleetList;
                } else {

                    ArrayList<Fleets> filteredList = new ArrayList<>();

                    for (Fleets fleet : mFleetList) {

                        if (fleet.getName().toLowerCase().startsWith(charString.toLowerCase())) {
                            filteredList.add(fleet);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // An empty query publishes mFleetList itself, so the filtered field points at the
                // whole list again.
                mFleetFilteredList = (ArrayList<Fleets>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    public class FleetsHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView mTextName, mTextAddress;
        private FleetsCallback mCallback;
        public ImageView mOperatorLogo;
        public RadioButton radioButton;
        public ImageView img;

        public FleetsHolder(View itemView, FleetsCallback callback) {
            super(itemView);

            mTextName = itemView.findViewById(R.id.txt_fleetsname);
            mTextAddress = itemView.findViewById(R.id.txt_fleetsaddress);
            mOperatorLogo = itemView.findViewById(R.id.img_fleetslogo);
            radioButton = itemView.findViewById(R.id.ic_tickIcon);
            img = itemView.findViewById(R.id.img);


            mCallback = callback;

            // Maps the tapped filtered row to its whole-list index, redraws the rows so the tick
            // moves, reports the index, and raises clickCount to stop the saved-fleet
            // preselection.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedItem = mFleetList.indexOf(mFleetFilteredList.get(getAdapterPosition()));
                    notifyItemRangeChanged(0, mFleetList.size());
                    mCallback.onItemClick(mSelectedItem);
                    clickCount++;
                }
            };
            radioButton.setOnClickListener(listener);
            itemView.setOnClickListener(listener);
        }

        @Override
        public void onClick(View v) {
            if (v == itemView) {
                mCallback.onItemClick(getAdapterPosition());
            }
            if (v == radioButton) {
                mCallback.onItemClick(getAdapterPosition());
            }
        }
    }

}
