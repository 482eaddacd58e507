/*
 * Shows a JSON array of upcoming bookings as RecyclerView rows, each with a car picture, booking
 * id, reformatted schedule time, price with a currency symbol and destination address. Tapping a
 * row or its details button opens PastDetailsActivity with the whole array serialized plus the row
 * index, so that screen reads the same booking data. The cancel button opens a reason dialog, and
 * submitting posts the booking's id and reason to the cancel endpoint; on success the dialog
 * closes and UpcomingFragment.getData is called with the activity. Two more dialog builders fill
 * delivery fields from a booking's JSON, and a call helper checks the CALL_PHONE permission before
 * dialing.
 */
package com.app.amygouser.Adapters;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Activity.PastDetailsActivity;
import com.app.amygouser.Fragment.UpcomingFragment;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Volley.VolleyCallback;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingAdapter extends RecyclerView.Adapter<UpcomingAdapter.MyViewHolder> {
    private int currentPostion;
    /**
     * Activity used for inflating rows, Glide loads, dialogs, starting screens and permission
     * requests; requestPermissions needs an Activity rather than a plain Context.
     */
    Activity context;
    /**
     * Backing data: each element is one booking object, the item count is its length, and the
     * whole array is handed to the details screen.
     */
    JSONArray jsonArray;
    int selectedPosition;
    private SparseBooleanArray selectedItems;
Context activity;

    /**
     * Keeps references to the given array and activities, with no copy made here.
     */
    public UpcomingAdapter(JSONArray jsonArray, Activity context, Context activity) {
        this.jsonArray = jsonArray;
        this.context = context;
        this.activity = activity;
    }
    /**
     * Only the seven views looked up in the constructor are assigned; every other view field stays
     * null in this holder.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView
                bookingId,
                date_time,
                price, destination;
        ImageView
                bookingImage;
        Button cancel, viewDetails;
        TextView providerName, providerMobile, lblMinimPrice,
                lblBasePrice, lblDistancePrice, lblPerMin, lblDiscount, lblTaxPrice, destinationAddress, sourceAddress;
        CircleImageView providerImage;
        TextView serviceDate, serviceName;
        ImageView staticMap;
        LinearLayout callLayout, infoLayout;


        public MyViewHolder(View itemView) {
            super(itemView);
            bookingId = itemView.findViewById(R.id.bookingId);
            date_time = itemView.findViewById(R.id.date_time);
            price = itemView.findViewById(R.id.price);
            destination = itemView.findViewById(R.id.destination);
            cancel = itemView.findViewById(R.id.cancel);
            viewDetails = itemView.findViewById(R.id.viewDetails);
            bookingImage = itemView.findViewById(R.id.bookingImage);

        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.
                from(context).inflate(R.layout.upcoming_items, null);
        return new MyViewHolder(v);
    }
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {

        // provider and service_type come from optJSONObject and may be null; service_type is
        // dereferenced for price and is_delivery without a check, so each booking needs it.
        JSONObject jsonObject = jsonArray.optJSONObject(i);
        JSONObject providerJsonObject = jsonArray.optJSONObject(i).optJSONObject("provider");
        JSONObject servicejsonObject = jsonArray.optJSONObject(i).optJSONObject("service_type");

        // schedule_at is expected in the "yyyy-MM-dd HH:mm:ss" pattern used to parse it here and
        // in changeDateFormat.
        String s1 = jsonObject.optString("schedule_at");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date newDate = null;
        try {
            newDate = sdf.parse(s1);
            sdf = new SimpleDateFormat("dd MM yyyy hh:mm aaa", Locale.getDefault());
            String date = sdf.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A trip scheduled before a driver was assigned has no provider_profiles.
        JSONObject provider_profiles = jsonObject.isNull("provider_profiles") ? new JSONObject()
                : jsonObject.optJSONObject("provider_profiles");

        // With the empty fallback object, optString returns an empty string, so no car picture URL
        // is given for bookings without a driver.
        Glide.with(context).load(provider_profiles.optString("car_picture")).into(holder.bookingImage);
        holder.bookingId.setText(jsonObject.optString("booking_id"));
        // A schedule_at that does not match the input pattern makes changeDateFormat return "",
        // leaving the time blank; a matching time of 14:05 shows as "02:05 PM" in an English
        // locale.
        holder.date_time.setText(changeDateFormat("yyyy-MM-dd HH:mm:ss", "d, MMM yyyy 'at' hh:mm aaa", s1));
        // If price is missing, optString yields "" and only the currency symbol is shown.
        holder.price.setText(context.getResources().getString(R.string.money_symbols) + servicejsonObject.optString("price"));
        holder.destination.setText(jsonObject.optString("d_address"));
        // Cancellation is keyed on the booking's "id" field, not on the displayed booking_id.
        holder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelled(jsonObject.optString("id"));
            }
        });
        // Both branches set VISIBLE, so the details button shows for every row whatever
        // is_delivery holds.
        if (servicejsonObject.optString("is_delivery").equalsIgnoreCase("1")) {
            holder.viewDetails.setVisibility(View.VISIBLE);
        } else {
            holder.viewDetails.setVisibility(View.VISIBLE);

        }


        // The details screen receives the full array as a string and the bound position i, and
        // picks the booking by that index; fragmentNo "1" is passed as a fixed string.
        holder.viewDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, PastDetailsActivity.class).putExtra("fragmentNo", "1").putExtra("isDelivery", servicejsonObject.optString("is_delivery")).putExtra("response", jsonArray.toString()).putExtra("position", i));
            }
        });


        // The whole row starts the same intent as the details button.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, PastDetailsActivity.class).putExtra("fragmentNo", "1").putExtra("isDelivery", servicejsonObject.optString("is_delivery")).putExtra("response", jsonArray.toString()).putExtra("position", i));
            }
        });

    }

    /**
     * Builds a full-screen dialog with a transparent window background and fills it with the
     * provider's first name, mobile and avatar plus the receiver and package fields from
     * deliveryObject. The dialog is shown before its views are looked up, which works because
     * setContentView has already inflated them. Missing keys become empty text through optString.
     */
    private void showDeliveryDialog(JSONObject deliveryObject, JSONObject providerJsonObject) {
        final Dialog deliveryDetailsDialog = new Dialog(context);
        deliveryDetailsDialog.setCancelable(true);
        deliveryDetailsDialog.setCanceledOnTouchOutside(true);
        deliveryDetailsDialog.setContentView(R.layout.delivery_info_dialog);
        deliveryDetailsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = deliveryDetailsDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        deliveryDetailsDialog.show();

        TextView packageType = deliveryDetailsDialog.findViewById(R.id.packageType);
        Button closeDetails = deliveryDetailsDialog.findViewById(R.id.closeDetails);
        TextView driverName = deliveryDetailsDialog.findViewById(R.id.driverName);
        TextView mobileNumber = deliveryDetailsDialog.findViewById(R.id.mobileNumber);
        TextView pick_up_instruction = deliveryDetailsDialog.findViewById(R.id.pick_up_instruction);
        TextView deliveryInstruction = deliveryDetailsDialog.findViewById(R.id.deliveryInstruction);
        TextView packageDetails = deliveryDetailsDialog.findViewById(R.id.packageDetails);
        TextView receiverMobile = deliveryDetailsDialog.findViewById(R.id.receiverMobile);
        TextView receiverName = deliveryDetailsDialog.findViewById(R.id.receiverName);
        CircleImageView driverImage = deliveryDetailsDialog.findViewById(R.id.driverImage);
        String receiver_name = deliveryObject.optString("receiver_name");

        String receiver_mobile = deliveryObject.optString("receiver_mobile");
        String package_type = deliveryObject.optString("package_type");
        String package_details = deliveryObject.optString("package_details");
        String pickup_instruction = deliveryObject.optString("pickup_instruction");
        String delivery_instruction = deliveryObject.optString("delivery_instruction");
        String before_image = deliveryObject.optString("before_image");
        String after_image = deliveryObject.optString("after_image");


        driverName.setText(providerJsonObject.optString("first_name"));
        mobileNumber.setText(providerJsonObject.optString("mobile"));
        Glide.with(context).load(providerJsonObject.optString("avatar")).into(driverImage);
        pick_up_instruction.setText(pickup_instruction);
        deliveryInstruction.setText(delivery_instruction);
        receiverName.setText(receiver_name);
        receiverMobile.setText(receiver_mobile);
        packageDetails.setText(package_details);
        packageType.setText(package_type);


        // The close button is one way out; the dialog is also cancelable by back press or an
        // outside touch.
        closeDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deliveryDetailsDialog.dismiss();

            }
        });
    }

    /**
     * Dials directly with ACTION_CALL when CALL_PHONE is granted. Otherwise it only requests the
     * permission with request code 10 and does not dial, so the call must be started again after
     * the user grants it; the result goes to the activity's onRequestPermissionsResult.
     */
    private void callNumber(String mobile) {

        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + mobile));

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.CALL_PHONE}, 10);
        } else {
            context.startActivity(callIntent);
        }

    }


    /**
     * Shows a full-width, content-height dialog with the receiver, instructions and package fields
     * and loads the before and after images with Glide. All values come through optString, so
     * absent keys show as empty text or an empty image URL.
     */
    private void showRequestInfo(JSONObject deliveryObject) {


        String receiver_name = deliveryObject.optString("receiver_name");
        String receiver_mobile = deliveryObject.optString("receiver_mobile");
        String package_type = deliveryObject.optString("package_type");
        String package_details = deliveryObject.optString("package_details");
        String pickup_instruction = deliveryObject.optString("pickup_instruction");
        String delivery_instruction = deliveryObject.optString("delivery_instruction");
        String before_image = deliveryObject.optString("before_image");
        String after_image = deliveryObject.optString("after_image");


        final Dialog dialog1 = new Dialog(context);
        dialog1.setCancelable(true);
        dialog1.setCanceledOnTouchOutside(true);
        dialog1.setContentView(R.layout.get_details_history);
        // The transparent background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        Window window = dialog1.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog1.show();

        Button finishButton = dialog1.findViewById(R.id.finishButton);
        ImageView beforeImage = dialog1.findViewById(R.id.beforeImage);
        ImageView afterImage = dialog1.findViewById(R.id.afterImage);
        TextView receiverName = dialog1.findViewById(R.id.receiverName);
        TextView receiverMobile = dialog1.findViewById(R.id.receiverMobile);
        TextView pickUpInstruction = dialog1.findViewById(R.id.pickUpInstruction);
        TextView deliveryInstruction = dialog1.findViewById(R.id.delieveryInstruction);
        TextView packageDetails = dialog1.findViewById(R.id.packageDetails);
        TextView packageType = dialog1.findViewById(R.id.packageType);


        receiverName.setText(receiver_name);
        receiverMobile.setText(receiver_mobile);
        pickUpInstruction.setText(pickup_instruction);
        deliveryInstruction.setText(delivery_instruction);
        packageDetails.setText(package_details);
        packageType.setText(package_type);
        Glide.with(context).load(before_image).into(beforeImage);
        Glide.with(context).load(after_image).into(afterImage);

        finishButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog1.dismiss();
            }
        });
    }

    /**
     * Parses dateString with currentFormat and re-formats it with requiredFormat, both in the
     * device locale, so month names and the AM/PM marker are localized. On a parse failure the
     * exception is printed, date stays null and "" is returned instead of throwing. The quoted
     * 'at' in a pattern is printed literally.
     */
    private String changeDateFormat(String currentFormat, String requiredFormat, String dateString) {
        String result = "";
        SimpleDateFormat formatter = new SimpleDateFormat(currentFormat, Locale.getDefault());
        SimpleDateFormat formatter1 = new SimpleDateFormat(requiredFormat, Locale.getDefault());
        Date date = null;
        try {
            date = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date != null) {
            result = formatter1.format(date);
        }
        return result;
    }
    /**
     * An empty array gives zero rows.
     */
    @Override
    public int getItemCount() {
        return jsonArray.length();
    }



    /**
     * Opens the cancel dialog for the booking whose server id is task_id. Each preset reason
     * overwrites the text field, and the user may still edit it before submitting; submit sends
     * whatever text is there, including an empty string.
     */
    private void showCancelled(String task_id) {

        final Dialog dialog1 = new Dialog(context);
        dialog1.setCancelable(true);
        dialog1.setCanceledOnTouchOutside(true);
        dialog1.setContentView(R.layout.cancel_dialog);
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        Window window = dialog1.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog1.show();

        TextView mistake = dialog1.findViewById(R.id.mistake);
        TextView driver = dialog1.findViewById(R.id.driver);
        TextView cab = dialog1.findViewById(R.id.cab);
        TextView plan = dialog1.findViewById(R.id.plan);
        EditText editText = dialog1.findViewById(R.id.editText);
        Button submitButton = dialog1.findViewById(R.id.submitButton);

        // Each preset reason fills the reason field
        mistake.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editText.setText(context.getResources().getString(R.string.ordered_by));
            }
        });

        driver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editText.setText(context.getResources().getString(R.string.driver_asked));
            }
        });


        cab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editText.setText(context.getResources().getString(R.string.hailed_another));
            }
        });


        plan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editText.setText(context.getResources().getString(R.string.planc_change));
            }
        });
        // A JSONException from building the request is only printed, and the dialog then stays
        // open.
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    cancelRequests(task_id, editText.getText().toString(),dialog1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Sends {id, reason} through ApiCall.PostMethodHeaders to UrlHelper.CANCEL_REQUEST. Only
     * onSuccess is handled here: the dialog is dismissed there and nowhere else in this method, so
     * it stays on screen until a successful response unless the user closes it.
     */
    public void cancelRequests(String task_id, String comment,Dialog dialog1) throws JSONException {

        JSONObject params = new JSONObject();
        params.put("id", task_id);
        params.put("reason", comment);


        ApiCall.PostMethodHeaders(context, UrlHelper.CANCEL_REQUEST, params, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                dialog1.dismiss();
                // Runs after dismissal, with the adapter's activity as the context.
                UpcomingFragment.getData(context);
            }
        });


    }
}
