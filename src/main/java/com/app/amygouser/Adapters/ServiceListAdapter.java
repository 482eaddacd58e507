/*
 * Shows vehicle service types as cards one third of the screen wide, built from a JSONArray in
 * which each object's "isSelected" string marks the chosen card. Binding the selected card
 * publishes its id and name to MainActivity's static fields and SharedHelper and reports it
 * through PriceCallback. It also requests a fare estimate for the stored source and destination
 * coordinates and writes the reply into the card's price text. Tapping an unselected card rewrites
 * every object's flag so only that card reads "true" and dismisses MainActivity's tooltip.
 * notifyDataSetChanged then rebinds all cards, which runs the selected-card path again.
 */
package com.app.amygouser.Adapters;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Activity.MainActivity;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Volley.VolleyCallback;
import com.app.amygouser.callbacks.PriceCallback;
import com.bumptech.glide.Glide;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
import com.tooltip.Tooltip;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceListAdapter extends RecyclerView.Adapter<ServiceListAdapter.MyViewHolder> {
    Context context;
    JSONArray jsonArray;
    int selectedPosition;
    private SparseBooleanArray selectedItems;
    private int currentPostion;
    private boolean isLongPressed = false;
    private String TAG = ServiceListAdapter.class.getSimpleName();
    /**
     * Called with position and id each time the selected card is bound, which includes every
     * rebind and scroll back into view, not only taps.
     */
    private PriceCallback mCallback;

    public ServiceListAdapter(JSONArray jsonArray, Context context, PriceCallback priceCallback) {
        this.jsonArray = jsonArray;
        this.context = context;
        this.mCallback = priceCallback;
    }


    /**
     * The selected state shows highlightedLayout and loads the image into carImage. The other
     * state shows normalLayout and loads it into carImage2.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout parentLayout;
        LinearLayout childLayout;
        private CircleImageView carImage, carImage2;
        TextView serviceTitle, servicePrice;
        private FrameLayout normalLayout;
        private RelativeLayout highlightedLayout;
        private ToolTipView mPurpleToolTipView;
        private ToolTipRelativeLayout mToolTipFrameLayout;

        public MyViewHolder(View view) {
            super(view);
            serviceTitle = view.findViewById(R.id.serviceTitle);
            servicePrice = view.findViewById(R.id.serviceprice);
            carImage = view.findViewById(R.id.carImage);
            carImage2 = view.findViewById(R.id.carImage2);
            normalLayout = view.findViewById(R.id.normalLayout);
            highlightedLayout = view.findViewById(R.id.highlightedLayout);

        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the view layout params from
        // the RecyclerView, so getLayoutParams below is not null.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_type_list_item, parent, false);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Each card takes a third of the display width: on a 1080-pixel-wide screen every card is
        // 360 pixels, so three fit across.
        layoutParams.width = getScreenWidth() / 3;
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ServiceListAdapter.MyViewHolder holder, final int position) {
        final SharedHelper sharedHelper;
        sharedHelper = new SharedHelper(context);
        // optString gives "" when the key is absent, and "" does not equal "true", so such an
        // object is treated as unselected.
        final String isSelected = jsonArray.optJSONObject(position).optString("isSelected");
        final String image = jsonArray.optJSONObject(position).optString("image");
        final String name = jsonArray.optJSONObject(position).optString("name");
        final String description = jsonArray.optJSONObject(position).optString("description");
        final String Fixed = jsonArray.optJSONObject(position).optString("fixed");
        final String price = jsonArray.optJSONObject(position).optString("price");
        final String minTime = jsonArray.optJSONObject(position).optString("time");
        holder.serviceTitle.setText(name);

        // The flag is a string compared without case, so "true" and "TRUE" both select the card.
        if (isSelected.equalsIgnoreCase("true")) {
            MainActivity.serviceTypeValue = jsonArray.optJSONObject(position).optString("id");
            MainActivity.serviceTypeName = name;
            sharedHelper.setServiceId(jsonArray.optJSONObject(position).optString("id"));
            holder.normalLayout.setVisibility(View.GONE);
            holder.highlightedLayout.setVisibility(View.VISIBLE);
            Glide.with(context).load(image).into(holder.carImage);
            holder.serviceTitle.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.serviceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            mCallback.onItemSelected(position, jsonArray.optJSONObject(position).optString("id"));
            // The request body combines the source and destination coordinates saved in
            // SharedHelper with this card's id as service_type.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("s_latitude", sharedHelper.getS_lat());
                jsonObject.put("s_longitude", sharedHelper.getS_lng());
                jsonObject.put("d_latitude", sharedHelper.getD_lat());
                jsonObject.put("d_longitude", sharedHelper.getD_lng());
                jsonObject.put("service_type", jsonArray.optJSONObject(position).optString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The reply arrives asynchronously after binding has finished. Each rebind of the
            // selected card issues a new request.
            ApiCall.PostMethodHeaders(context, UrlHelper.GET_ESTIMATION, jsonObject, new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    Log.e("priceEsitmaion", "onSuccess: res" + res);
                    // The fare is shown with a comma decimal separator after the currency symbol:
                    // an estimated_fare of "12.50" is displayed as the symbol followed by "12,50".
                    // A reply without that field shows the symbol alone.
                    holder.servicePrice.setText(context.getResources().getString(R.string.money_symbols) + res.optString("estimated_fare").replace('.', ','));
                }
            });

            // The price view becomes visible at once, while its text is filled in only when the
            // estimate reply arrives.
            holder.servicePrice.setVisibility(View.VISIBLE);
            holder.servicePrice.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.servicePrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        } else {
            // Holders are recycled, so every style the selected branch changes is reset here.
            // Without this, a reused holder would keep the accent title colour, the 14sp size and
            // a visible price.
            holder.normalLayout.setVisibility(View.VISIBLE);
            holder.highlightedLayout.setVisibility(View.GONE);
            Glide.with(context).load(image).into(holder.carImage2);
            holder.servicePrice.setVisibility(View.GONE);
            holder.serviceTitle.setTextColor(ContextCompat.getColor(context, R.color.black));
            holder.serviceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            holder.servicePrice.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.servicePrice.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the card that is already selected skips the flag rewrite and only
                // rebinds the list.
                if (!isSelected.equalsIgnoreCase("true")) {
                    MainActivity.disMissToolTip();
                    // Every object's flag is set to "false" first, so at most one card is "true"
                    // once the tapped position is marked.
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
                // Rebinding all cards redraws both the old and the new selection, and triggers the
                // selected-card binding for the new one.
                notifyDataSetChanged();
            }


        });


    }


    /**
     * Builds a tooltip anchored above the highlighted layout with three lines: base price, minimum
     * price and time. Runs of spaces pad the labels so the values line up. The tooltip can be
     * cancelled and closes when tapped.
     */
    private void showToolTip(MyViewHolder holder, String Fixed, String res, String minTime) {
        new Tooltip.Builder(holder.highlightedLayout, R.style.Tooltip2).setCancelable(true)
                .setGravity(Gravity.TOP)
                .setDismissOnClick(true)
                .setCornerRadius(15f)
                .setText(
                        context.getResources().getString(R.string.base_price) + "               " + Fixed + "\n" +
                                context.getResources().getString(R.string.min_price) + "     " + res + "\n" +
                                context.getResources().getString(R.string.time) + "                     " + minTime
                ).show();

    }


    /**
     * Returns the default display's full width in pixels, as filled into the Point by getSize.
     */
    public int getScreenWidth() {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }
}
