/*
 * Binds a JSON array of the user's trips to rows with a heading, service name, driver name and
 * avatar, booking id, date, amount and drop address. The heading, date and amount shown depend on
 * status and position: the first row is headed as the last trip, later rows as recent, scheduled
 * trips show their scheduled time, and cancelled trips replace the heading. Tapping a row opens
 * PastDetailsActivity with the whole array as a string and the row position, using fragment 1 for
 * scheduled trips and fragment 2 otherwise.
 */
package com.app.amygouser.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Activity.PastDetailsActivity;
import com.app.amygouser.R;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LastTripsAdapter extends RecyclerView.Adapter<LastTripsAdapter.MyViewHolder> {
    JSONArray jsonArray;
    Activity context;

    private SparseBooleanArray selectedItems;
    private int currentPostion;

    int selectedPosition;

    public LastTripsAdapter(JSONArray jsonArray, Activity context) {
        this.jsonArray = jsonArray;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // With a null parent, the root's layout_* attributes from XML are dropped and RecyclerView
        // gives the row default layout params when it attaches it.
        final View v = LayoutInflater.from(context).inflate(R.layout.last_trips_itemview, null);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        final JSONObject user = jsonArray.optJSONObject(position).optJSONObject("user");
        // A trip cancelled or scheduled before a driver was assigned has no provider: its row shows
        // no name and the placeholder avatar.
        final JSONObject provider = jsonObject.isNull("provider") ? new JSONObject()
                : jsonObject.optJSONObject("provider");
        final JSONObject service_type = jsonArray.optJSONObject(position).optJSONObject("service_type");
        final JSONObject payment = jsonArray.optJSONObject(position).optJSONObject("payment");


        // service_type must be present: optJSONObject returns null for a missing key, and this
        // call would then throw.
        holder.serviceName.setText(service_type.optString("name"));

        String date = jsonObject.optString("assigned_at");



        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


        // A parse failure is only logged; binding continues.
        try {
            Date myDate = format.parse(date);
            SimpleDateFormat timeFormat = new SimpleDateFormat("dd MM yyyy hh:mm aaa");
            String finalDate = timeFormat.format(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The heading is set in two steps: here by position and SCHEDULED status, then the
        // cancelled branch replaces it. A cancelled trip at position 0 first gets last_trip, then
        // cancelled.
        if (position == 0) {
            if (jsonObject.optString("status").equalsIgnoreCase("SCHEDULED")) {
                holder.headingTextView.setText(context.getResources().getString(R.string.scheduled));
            } else {
                holder.headingTextView.setText(context.getResources().getString(R.string.last_trip));
            }

        } else {
            if (jsonObject.optString("status").equalsIgnoreCase("SCHEDULED")) {
                holder.headingTextView.setText(context.getResources().getString(R.string.scheduled));
            } else {
                holder.headingTextView.setText(context.getResources().getString(R.string.recent));

            }
        }

        // Cancelled trips show "N/A" and never touch the payment object.
        if (jsonObject.optString("status").equalsIgnoreCase("CANCELLED")) {
            holder.totalAmount.setText("N/A");
            // Reformats assigned_at to an unpadded day, short month name, year and 12-hour time;
            // unparseable input leaves the field empty.
            String dateTime = jsonObject.optString("assigned_at");
            dateTime = changeDateFormat("yyyy-MM-dd HH:mm:ss", "d, MMM yyyy 'at' hh:mm aaa", dateTime);
            holder.dateTimeTxt.setText(dateTime);
            holder.headingTextView.setText(context.getResources().getString(R.string.cancelled));
            holder.bookingId.setText(jsonObject.optString("booking_id"));

            holder.driverName.setText(provider.optString("first_name"));
            // The grey profile placeholder shows until the avatar loads, and dontAnimate turns off
            // Glide's transition into the circular view.
            Glide.with(context).load(provider.optString("avatar")).dontAnimate().
                    placeholder
                            (R.drawable.ic_profile_user_grey).into(holder.driverImage);


        } else {
            holder.driverName.setText(provider.optString("first_name"));


            holder.bookingId.setText(jsonObject.optString("booking_id"));
            // assigned_at is shown first; for a scheduled trip the block below replaces it with
            // schedule_at and the amount with N/A, so payment is read only for trips that are
            // neither cancelled nor scheduled.
            String dateTime = jsonObject.optString("assigned_at");
            dateTime = changeDateFormat("yyyy-MM-dd HH:mm:ss", "d, MMM yyyy 'at' hh:mm aaa", dateTime);
            holder.dateTimeTxt.setText(dateTime);


            if (jsonObject.optString("status").equalsIgnoreCase("SCHEDULED")) {

                holder.bookingId.setText(jsonObject.optString("booking_id"));
                dateTime = jsonObject.optString("schedule_at");
                dateTime = changeDateFormat("yyyy-MM-dd HH:mm:ss", "d, MMM yyyy 'at' hh:mm aaa", dateTime);
                holder.dateTimeTxt.setText(dateTime);

                holder.totalAmount.setText("N/A");
            } else {

                // The total is appended as the raw string, without rounding or a change of decimal
                // separator; payment must be present for trips that reach here.
                holder.totalAmount.setText(context.getResources().getString(R.string.money_symbols)
                        + "" + payment.optString("total"));
            }
            Glide.with(context).load(provider.optString("avatar")).dontAnimate().
                    placeholder
                            (R.drawable.ic_profile_user_grey).into(holder.driverImage);

        }


        holder.dropPointTxt.setText(jsonObject.optString("d_address"));


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Only SCHEDULED opens fragment 1; cancelled and all other statuses open fragment
                // 2, so the first and last branches send identical intents.
                if (jsonObject.optString("status").equalsIgnoreCase
                        ("CANCELLED")) {

                    context.startActivity(new Intent(context, PastDetailsActivity.class)
                            .putExtra("fragmentNo", "2").putExtra("isDelivery", service_type.optString("is_delivery"))
                            .putExtra("response", jsonArray.toString()).putExtra("position", position));

                } else if (jsonObject.optString("status").equalsIgnoreCase
                        ("SCHEDULED")) {

                    context.startActivity(new Intent(context, PastDetailsActivity.class)
                            .putExtra("fragmentNo", "1").putExtra("isDelivery", service_type.optString("is_delivery"))
                            .putExtra("response", jsonArray.toString()).putExtra("position", position));

                } else {


                    context.startActivity(new Intent(context, PastDetailsActivity.class)
                            .putExtra("fragmentNo", "2")
                            .putExtra("isDelivery", service_type.optString("is_delivery"))
                            .putExtra("response", jsonArray.toString()).putExtra("position", position));
                }


            }
        });
    }

    /**
     * Returns the empty string when date does not match fromFormat, since the ParseException is
     * only logged and myDate stays null.
     */
    private String changeDateFormat(String fromFormat, String toFormat, String date) {

        SimpleDateFormat inputFormat = new SimpleDateFormat(fromFormat, Locale.getDefault());
        SimpleDateFormat outputFormat = new SimpleDateFormat(toFormat, Locale.getDefault());

        Date myDate = null;
        String result = "";
        try {
            myDate = inputFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (myDate != null) {
            result = outputFormat.format(myDate);
        }

        return result;
    }


    @Override
    public int getItemCount() {
        // The count tracks the array length, so changes to the array show only after a notify call
        // on the adapter.
        return jsonArray.length();
    }

    /**
     * Holds the eight views of last_trips_itemview, found once so that recycled rows rebind
     * without new lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView headingTextView;
        TextView dropPointTxt;
        TextView dateTimeTxt;
        TextView driverName;
        TextView bookingId;
        TextView totalAmount;
        TextView serviceName;
        CircleImageView driverImage;

        public MyViewHolder(View view) {
            super(view);

            headingTextView = view.findViewById(R.id.headingTextView);
            bookingId = view.findViewById(R.id.bookingId);
            serviceName = view.findViewById(R.id.serviceName);
            driverImage = view.findViewById(R.id.driverImage);
            driverName = view.findViewById(R.id.driverName);
            dateTimeTxt = view.findViewById(R.id.dateTimeTxt);
            totalAmount = view.findViewById(R.id.totalAmount);
            dropPointTxt = view.findViewById(R.id.dropPointTxt);


        }


    }


}
