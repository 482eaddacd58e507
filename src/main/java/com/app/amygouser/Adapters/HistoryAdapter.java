/*
 * Binds a JSON array of past trips to RecyclerView rows, each showing booking id, drop address, a
 * reformatted date, the total price or N/A, and a status-dependent button label. Every bind reads
 * its entry by position from the one array held for the adapter's lifetime. Tapping the row or its
 * button opens PastDetailsActivity with the whole array serialized plus the row position, so the
 * details screen re-reads the same entry. Dates go through changeDateFormat, which yields an empty
 * string for input it cannot parse. Two helpers place a phone call behind a permission check and
 * show a dialog of delivery details.
 */
package com.app.amygouser.Adapters;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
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

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.MyViewHolder> {
    /**
     * Backing data, one JSONObject per row, kept by reference; row count and the click extras both
     * read it at the moment they run.
     */
    JSONArray jsonArray;
    /**
     * Held as an Activity rather than a Context because callNumber hands it to
     * ActivityCompat.requestPermissions, which takes an Activity.
     */
    Activity context;

    private SparseBooleanArray selectedItems;
    private int currentPostion;

    int selectedPosition;

    public HistoryAdapter(JSONArray jsonArray, Activity context) {
        this.jsonArray = jsonArray;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false lets the row's XML layout params resolve
        // against the RecyclerView while leaving the attaching to RecyclerView.
        final View v = LayoutInflater.from(context).inflate(R.layout.past_itemview, viewGroup, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // optJSONObject gives null for a missing or non-object entry. The nested service_type and
        // payment objects are dereferenced below, so each entry must carry them.
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        final JSONObject service_type = jsonArray.optJSONObject(position).optJSONObject("service_type");
        final JSONObject payment = jsonArray.optJSONObject(position).optJSONObject("payment");
        // A trip cancelled before a driver was assigned has no provider_profiles.
        final JSONObject providerProfiles = jsonObject.isNull("provider_profiles") ? new JSONObject()
                : jsonObject.optJSONObject("provider_profiles");


        String date = jsonObject.optString("finished_at");

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());


        // A date that does not match the pattern is only logged here; binding carries on.
        try {
            Date myDate = format.parse(date);
            SimpleDateFormat timeFormat = new SimpleDateFormat("dd MM yyyy hh:mm aaa", Locale.getDefault());
            String finalDate = timeFormat.format(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        try {
            Glide.with(context).load(providerProfiles.optString("car_picture")).into(holder.bookingImage);

            // The catch turns a NullPointerException from an absent payment, or a
            // NumberFormatException from a non-numeric total, into a log line instead of ending
            // the bind.
            float price = Float.parseFloat(payment.optString("total"));
            // Rounds to two decimals, then the dot becomes a comma: a total of 12.5 gives "12.50"
            // and then "12,50". String.format uses the default locale, so where that locale
            // already writes a comma the replace finds no dot.
            String priceString = String.format("%.02f", price);

            holder.price.setText(context.getResources().getString(R.string.money_symbols) + priceString.replace('.', ','));


        } catch (Exception e) {
            e.printStackTrace();
        }


        // Cancelled trips show N/A, overwriting any price set in the try above, and date the row
        // by assigned_at; every other status shows the formatted total and dates the row by
        // finished_at.
        if (jsonObject.optString("status").equalsIgnoreCase("CANCELLED")) {
            holder.price.setText("N/A");
            String dateTime = jsonObject.optString("assigned_at");
            // The output pattern gives an unpadded day, abbreviated month name, four-digit year
            // and 12-hour time with an AM/PM marker; unparseable input leaves the field empty.
            dateTime = changeDateFormat("yyyy-MM-dd HH:mm:ss", "d, MMM yyyy 'at' hh:mm aaa", dateTime);
            holder.date_time.setText(dateTime);
            holder.bookingId.setText(jsonObject.optString("booking_id"));
        } else {
            holder.bookingId.setText(jsonObject.optString("booking_id"));
            float price = Float.parseFloat(payment.optString("total"));
            String priceString = String.format("%.02f", price);
            holder.price.setText(context.getResources().getString(R.string.money_symbols)
                    + priceString.replace('.', ','));
            String dateTime = jsonObject.optString("finished_at");
            dateTime = changeDateFormat("yyyy-MM-dd HH:mm:ss", "d, MMM yyyy 'at' hh:mm aaa", dateTime);
            holder.date_time.setText(dateTime);

        }

        holder.destination.setText(jsonObject.optString("d_address"));


        // Status is compared case-insensitively, so "cancelled" and "CANCELLED" both get the red
        // Cancelled label; the button still opens the details screen either way.
        if (jsonObject.optString("status").equalsIgnoreCase("CANCELLED")) {
            holder.receiptBtn.setText(context.getResources().getString(R.string.cancelled));
            holder.receiptBtn.setTextColor(context.getResources().getColor(R.color.acceptRed));
        } else {
            holder.receiptBtn.setText(context.getResources().getString(R.string.view_details));
            holder.receiptBtn.setTextColor(context.getResources().getColor(R.color.white));
        }

        // The listener captures the position as bound and sends fragment number 2, the is_delivery
        // value from service_type, and the full array as a JSON string.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                context.startActivity(new Intent(context, PastDetailsActivity.class)
                        .putExtra("fragmentNo", "2").putExtra("isDelivery",
                                service_type.optString("is_delivery"))
                        .putExtra("response", jsonArray.toString())
                        .putExtra("position", position));
            }
        });
        // Sends the same intent as the row click, so tapping the button or the row leads to the
        // same screen.
        holder.receiptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                context.startActivity(new Intent(context, PastDetailsActivity.class)
                        .putExtra("fragmentNo", "2").putExtra("isDelivery",
                                service_type.optString("is_delivery")).
                        putExtra("response", jsonArray.toString())
                        .putExtra("position", position));

            }
        });
    }

    /**
     * Parses date with fromFormat and writes it out with toFormat, both in the default locale; a
     * ParseException is logged and leaves myDate null, so the result is the empty string rather
     * than a partial value.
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

    /**
     * With CALL_PHONE granted this dials immediately via ACTION_CALL; without it, it only requests
     * the permission with request code 10 and returns, and nothing here places the call once the
     * permission arrives.
     */
    private void callNumber(String mobile) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + mobile));
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new
                    String[]{Manifest.permission.CALL_PHONE}, 10);


            return;
        } else {
            context.startActivity(callIntent);
        }

    }

    /**
     * Fills a cancelable, full-width, centred dialog with the receiver, package and instruction
     * fields and the before and after images of the given delivery; missing keys show as empty
     * text because optString returns an empty string for them.
     */
    private void showRequestInfo(JSONObject delivery) {

        String name = delivery.optString("receiver_name");
        String mobile = delivery.optString("receiver_mobile");
        String pType = delivery.optString("package_type");
        String pDetails = delivery.optString("package_details");
        String pickup = delivery.optString("pickup_instruction");
        String drop = delivery.optString("delivery_instruction");
        String before = delivery.optString("before_image");
        String after = delivery.optString("after_image");

        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.get_details_history);
        // A transparent window background lets the layout's own background and shape show instead
        // of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        dialog.show();


        // Views are looked up after show(); they already exist because setContentView ran above,
        // so their values are filled in while the dialog is visible.
        Button finishButton = dialog.findViewById(R.id.finishButton);

        ImageView beforeImage = dialog.findViewById(R.id.beforeImage);
        ImageView afterImage = dialog.findViewById(R.id.afterImage);

        TextView receiverNameView = dialog.findViewById(R.id.receiverName);
        TextView receiverMobileView = dialog.findViewById(R.id.receiverMobile);
        TextView pickUpInstruction = dialog.findViewById(R.id.pickUpInstruction);
        TextView deliveryInstruction = dialog.findViewById(R.id.delieveryInstruction);
        TextView packageDetails = dialog.findViewById(R.id.packageDetails);
        TextView packageType = dialog.findViewById(R.id.packageType);


        receiverNameView.setText(name);
        receiverMobileView.setText(mobile);
        pickUpInstruction.setText(pickup);
        deliveryInstruction.setText(drop);
        packageDetails.setText(pDetails);
        packageType.setText(pType);

        Glide.with(context).load(before).into(beforeImage);
        Glide.with(context).load(after).into(afterImage);

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count follows the array length directly, so the list only redraws after the owner
        // calls one of the adapter's notify methods once the array changes.
        return jsonArray.length();
    }

    /**
     * Looks up the past_itemview views once per holder so that recycled rows can be rebound
     * without searching the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        LinearLayout callLayout;
        TextView destinationAddress;
        LinearLayout infoLayout;
        TextView lblBasePrice;
        TextView lblDiscount;
        TextView lblDistance;
        TextView lblDistancePrice;
        TextView lblMinimPrice;
        TextView lblPerMin;
        TextView lblTaxPrice;
        TextView lblTimeTaken;
        TextView lblTotal;
        LinearLayout lnrInvoiceSub;
        CircleImageView providerImage;
        TextView providerMobile;
        TextView providerName;
        TextView serviceName;
        TextView sourceAddress;
        ImageView staticMap;

        ImageView bookingImage;
        TextView bookingId;
        TextView date_time;
        TextView price;
        TextView destination;

        Button receiptBtn;

        public MyViewHolder(View view) {
            super(view);


            bookingImage = view.findViewById(R.id.bookingImage);
            bookingId = view.findViewById(R.id.bookingId);
            date_time = view.findViewById(R.id.date_time);
            price = view.findViewById(R.id.price);
            destination = view.findViewById(R.id.destination);
            receiptBtn = view.findViewById(R.id.receiptBtn);

        }


    }


}
