/*
 * Variant of the service-type card strip that reads a precomputed estimated_fare from each
 * JSONArray object instead of requesting one. The chosen card is marked by swapping the background
 * of its highlighted layout, and each card is one third of the screen wide. Binding the card whose
 * "isSelected" string is "true" writes its id and name to MainActivity's static fields and saves
 * the id through SharedHelper. Tapping an unselected card rewrites every flag so only that one is
 * "true", dismisses MainActivity's tooltip and rebinds all cards through notifyDataSetChanged.
 */
package com.app.amygouser.Adapters;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Activity.MainActivity;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.R;
import com.bumptech.glide.Glide;

import org.json.JSONArray;
import org.json.JSONException;

public class ServiceListAdapterNew extends RecyclerView.Adapter<ServiceListAdapterNew.MyViewHolder> {
    Context context;
    JSONArray jsonArray;
    private SparseBooleanArray selectedItems;
    private int currentPostion;
    private boolean isLongPressed = false;
    private String TAG = ServiceListAdapterNew.class.getSimpleName();

    public ServiceListAdapterNew(JSONArray jsonArray, Context context) {
        this.jsonArray = jsonArray;
        this.context = context;
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder {

        TextView serviceTitle, serviceprice;
        private ImageView carImage2;
        private CardView cardlayoutnew;
        private LinearLayout highlightedLayout;

        public MyViewHolder(View view) {
            super(view);
            serviceTitle = view.findViewById(R.id.serviceTitle);
            serviceprice = view.findViewById(R.id.serviceprice);
            carImage2 = view.findViewById(R.id.carImage2);
            cardlayoutnew = view.findViewById(R.id.cardlayoutnew);
            highlightedLayout = view.findViewById(R.id.highlightedLayout);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false supplies layout params, so the
        // width can be set on the next lines.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.service_type_list_new, parent, false);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Each card is a third of the screen: on a 1080-pixel-wide display every card is 360
        // pixels wide.
        layoutParams.width = getScreenWidth() / 3;
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ServiceListAdapterNew.MyViewHolder holder, final int position) {
        final SharedHelper sharedHelper = new SharedHelper(context);
        final String isSelected = jsonArray.optJSONObject(position).optString("isSelected");
        final String image = jsonArray.optJSONObject(position).optString("image");
        final String name = jsonArray.optJSONObject(position).optString("name");
        final String description = jsonArray.optJSONObject(position).optString("description");
        final String Fixed = jsonArray.optJSONObject(position).optString("fixed");
        final String price = jsonArray.optJSONObject(position).optString("price");
        final String minTime = jsonArray.optJSONObject(position).optString("time");
        final String estimated_fare = jsonArray.optJSONObject(position).optString("estimated_fare");
        if (name != null) {
            holder.serviceTitle.setText(name);
        } else {
            holder.serviceTitle.setText("");
        }
        // estimated_fare must be a number; a missing field yields "", and parseFloat throws
        // NumberFormatException for "" or any non-numeric text.
        float est_price = Float.parseFloat(estimated_fare);
        // The fare is rounded to one decimal using the default locale: "12.46" becomes 12.5, shown
        // after the currency symbol with that locale's decimal separator.
        holder.serviceprice.setText(context.getString(R.string.money_symbols) + String.format("%.1f", est_price));

        // The primary colour set here stays only on the selected card, because the unselected
        // branch overrides it with text_color.
        holder.serviceTitle.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));

        // The flag is a string compared without case, so "true" and "TRUE" select the card, while
        // an absent flag ("") does not.
        if (isSelected.equalsIgnoreCase("true")) {
            MainActivity.serviceTypeValue = jsonArray.optJSONObject(position).optString("id");
            MainActivity.serviceTypeName = name;
            sharedHelper.setServiceId(jsonArray.optJSONObject(position).optString("id"));
            Glide.with(context).load(image).into(holder.carImage2);
            // Unlike the other adapter, selection is marked only by a yellow background and a
            // larger title, with the same image view used in both states.
            holder.highlightedLayout.setBackgroundResource(R.drawable.bg_rectangle_yellow);
            holder.serviceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        } else {
            Glide.with(context).load(image).into(holder.carImage2);
            holder.serviceTitle.setTextColor(ContextCompat.getColor(context, R.color.text_color));
            holder.serviceTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // The background is replaced in both branches, so a recycled holder never keeps the
            // yellow background of a previously selected card.
            holder.highlightedLayout.setBackgroundResource(R.drawable.bg_rectangle_white);
            // An alpha of 200 out of 255 leaves the white background about 78 percent opaque.
            holder.highlightedLayout.getBackground().setAlpha(200);

        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already selected card skips the flag rewrite and only rebinds the
                // list.
                if (!isSelected.equalsIgnoreCase("true")) {
                    MainActivity.disMissToolTip();
                    // Every flag is set to "false" before the tapped position is marked, so at
                    // most one card reads "true".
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
                // Rebinding redraws both the old and the new selection, and writes the new card's
                // id to MainActivity and SharedHelper.
                notifyDataSetChanged();
            }


        });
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
