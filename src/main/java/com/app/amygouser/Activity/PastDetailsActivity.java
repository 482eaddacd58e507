/*
 * Shows the details of one trip, taken from a JSON array passed in the launching intent, using the
 * element at the given position. initViews reads the extras and fills the screen, branching on
 * fragmentNo. The value "2" gives the past-trip layout: receipt or cancellation info, and the
 * assigned_at time. Any other value gives the upcoming layout: a cancel button and the schedule_at
 * time. clickListener then wires the buttons to three dialogs: a receipt built from the payment
 * object, delivery details, and a cancel-reason form that posts a cancel request. The fields
 * array, position, providerjsonObject and paymentjsonObject are set once in initViews and read by
 * every later handler.
 */
package com.app.amygouser.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.app.amygouser.Fragment.UpcomingFragment;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Volley.VolleyCallback;
import com.bumptech.glide.Glide;
import com.whinc.widget.ratingbar.RatingBar;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one trip's data for its whole lifetime. Every handler reads the element at array[position]
 * instead of copying fields out.
 */
public class PastDetailsActivity extends BaseActivity {
    /**
     * Set in initViews to the trip's "provider" object, or to an empty object when that value is
     * JSON null. The cancellation label, driver header, call handlers and delivery dialog all read
     * it.
     */
    private JSONObject providerjsonObject;
    private JSONObject serviceTypeObject;
    /**
     * Comes from optJSONObject, so it is null when "payment" is missing or not an object. The
     * receipt click checks it for null and emptiness before opening the dialog.
     */
    private JSONObject paymentjsonObject;
    Button viewReceiptButton;
    Button deliveryDetailsButton;
    TextView driverName;
    RatingBar ratingBar;
    TextView bookingId;
    TextView carName;
    TextView carType;
    TextView carRegistration;
    TextView fromAddress;
    TextView toAddress;
    ImageView driverImage, navigation_icon;
    TextView dateTime;
    ImageView callImage;
    ImageView staticMapImg;
    TextView titleTxt;
    CircleImageView carImage;
    TextView paymentType;
    ImageView paymentTypeImage;
    public CardView cancelled_reason_layout;
    TextView cancelled_by;
    TextView cancelled_reason;
    /**
     * Taken from the "fragmentNo" extra. "2" selects the past-trip branch, both in initViews and
     * in the receipt click.
     */
    private String fragmentNo;
    /**
     * Index into array of the trip to show; it defaults to 0 when the extra is absent.
     */
    private int position;
    private String response;
    private JSONArray array;
    /**
     * Rebuilt from providerjsonObject each time the call icon is tapped or the permission is
     * granted.
     */
    private String DriverMobile;
    /**
     * Set to the trip's "provider_profiles" object, or to an empty object when it is JSON null.
     * The car picture, make and registration are read from it.
     */
    private JSONObject providerProfilesjsonObject;
    /**
     * Replaced by the "isDelivery" extra in initViews. The value "1" (case-insensitive) makes the
     * delivery-details button visible.
     */
    private String modeType = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_past_details);
        initViews();
        clickListener();

    }

    /**
     * Binds every view, parses the intent extras into array, and fills the screen from the
     * selected trip.
     */
    private void initViews() {

        viewReceiptButton = findViewById(R.id.viewReceiptButton);
        deliveryDetailsButton = findViewById(R.id.deliveryDetailsButton);
        navigation_icon = findViewById(R.id.navigation_icon);
        driverName = findViewById(R.id.driverName);
        ratingBar = findViewById(R.id.ratingBar);
        bookingId = findViewById(R.id.bookingId);
        carName = findViewById(R.id.carName);
        dateTime = findViewById(R.id.dateTime);
        carType = findViewById(R.id.carType);
        carRegistration = findViewById(R.id.carRegistration);
        fromAddress = findViewById(R.id.fromAddress);
        toAddress = findViewById(R.id.toAddress);
        driverImage = findViewById(R.id.driverImage);
        callImage = findViewById(R.id.callImage);
        staticMapImg = findViewById(R.id.staticMapImg);
        deliveryDetailsButton = findViewById(R.id.deliveryDetailsButton);
        titleTxt = findViewById(R.id.titleTxt);
        carImage = findViewById(R.id.carImage);
        paymentType = findViewById(R.id.paymentType);
        paymentTypeImage = findViewById(R.id.paymentTypeImage);
        cancelled_reason_layout = findViewById(R.id.cancelled_by_layout);
        cancelled_by = findViewById(R.id.cancelled_by);
        cancelled_reason = findViewById(R.id.cancelled_reason);

        Intent intent = getIntent();
        if (intent != null) {
            modeType = intent.getStringExtra("isDelivery");
            response = intent.getStringExtra("response");
            fragmentNo = intent.getStringExtra("fragmentNo");
            position = intent.getIntExtra("position", 0);
            try {
                // The "response" extra must be a JSON array string. Each element is one trip
                // object read by key below.
                array = new JSONArray(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Only "2" selects the past-ride branch; providerjsonObject is read for both branches.
        // fragmentNo must be present in the intent, since equalsIgnoreCase is called on it
        // directly.
        // A trip cancelled or scheduled before a driver was assigned has no provider.
        providerjsonObject = array.optJSONObject(position).isNull("provider") ? new JSONObject()
                : array.optJSONObject(position).optJSONObject("provider");
        if (fragmentNo.equalsIgnoreCase("2")) {
            titleTxt.setText(getString(R.string.past_details));
            // A cancelled past trip hides the receipt button and shows the cancellation card
            // instead.
            if (array.optJSONObject(position).optString("status").equalsIgnoreCase("CANCELLED")) {
                viewReceiptButton.setVisibility(View.GONE);
                cancelled_reason_layout.setVisibility(View.VISIBLE);
                // "USER" gets the "cancelled by you" text. Any other value appends the provider's
                // first_name, which is blank when provider was null.
                if (array.optJSONObject(position).optString("cancelled_by").equalsIgnoreCase("USER")) {
                    cancelled_by.setText(getString(R.string.cancelled_by_you));
                } else {
                    cancelled_by.setText(getString(R.string.cancelled_by) + providerjsonObject.optString("first_name"));
                }

                // optString turns a JSON null into the text "null", so both that text and an empty
                // string count as no reason given.
                if (!"null".equals(array.optJSONObject(position).optString("cancelled_reason")) && !"".equals(array.optJSONObject(position).optString("cancelled_reason"))) {
                    cancelled_reason.setText(getString(R.string.reason) + array.optJSONObject(position).optString("cancelled_reason"));
                } else {
                    cancelled_reason.setText(getString(R.string.no_reason));
                }

            } else {
                viewReceiptButton.setVisibility(View.VISIBLE);
            }


            // On past trips only delivery rides show the delivery-details button. The receipt
            // button's visibility was already settled by the status check above.
            if (modeType.equalsIgnoreCase("1")) {
                deliveryDetailsButton.setVisibility(View.VISIBLE);
            } else {
                deliveryDetailsButton.setVisibility(View.GONE);
            }
            {
                // assigned_at must match yyyy-MM-dd HH:mm:ss. The shown text uses a 12-hour clock,
                // so an input time of 14:05:00 displays as 02:05 with the am/pm marker.
                String assignedAt = array.optJSONObject(position).optString("assigned_at");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {

                    Date pastTime = sdf.parse(assignedAt);  //parse input
                    SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd MM yyyy hh:mm aaa");
                    dateFormat2.format(pastTime); //format output

                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // changeDateFormat returns an empty string when assigned_at fails to parse,
                // leaving the date line blank.
                dateTime.setText(changeDateFormat("yyyy-MM-dd HH:mm:ss", "d, MMM yyyy 'at' hh:mm aaa", assignedAt));
            }


        } else {

            {
                // Any fragmentNo other than "2" is treated as an upcoming trip, timed by
                // schedule_at.
                titleTxt.setText(getString(R.string.upcoming_details));

                {
                    String scheduleAt = array.optJSONObject(position).optString("schedule_at");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        Date pastTime = sdf.parse(scheduleAt);  //parse input
                        SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd MM yyyy hh:mm aaa");
                        dateFormat2.format(pastTime); //format output

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    dateTime.setText(changeDateFormat("yyyy-MM-dd HH:mm:ss", "d, MMM yyyy 'at' hh:mm aaa", scheduleAt));
                }

                // Both branches relabel viewReceiptButton with the cancel string. The click
                // handler compares this label to route taps to the cancel dialog instead of the
                // receipt.
                if (modeType.equalsIgnoreCase("1")) {
                    deliveryDetailsButton.setVisibility(View.VISIBLE);
                    viewReceiptButton.setVisibility(View.VISIBLE);
                    viewReceiptButton.setText(getString(R.string.cancel));
                } else {
                    viewReceiptButton.setText(getString(R.string.cancel));
                    viewReceiptButton.setVisibility(View.VISIBLE);
                    deliveryDetailsButton.setVisibility(View.GONE);
                }
            }

        }
        // May be null; see the field comment. The receipt click relies on that check.
        paymentjsonObject = array.optJSONObject(position).optJSONObject("payment");

        serviceTypeObject = array.optJSONObject(position).optJSONObject("service_type");

        // optInt truncates a fractional rating, so 4.6 gives 4 stars. A missing rating, as with an
        // empty provider object, gives 0.
        ratingBar.setCount(providerjsonObject.optInt("rating"));
        driverName.setText(providerjsonObject.optString("first_name"));
        // Loads the provider avatar URL into the header. The grey profile drawable shows while
        // loading or when there is nothing to load.
        Glide.with(this)
                .load(providerjsonObject.optString("avatar"))
                .placeholder(getResources().getDrawable(R.drawable.ic_profile_user_grey))
                .dontAnimate()
                .into(driverImage);
        bookingId.setText(array.optJSONObject(position).optString("booking_id"));
        // Same null-to-empty-object pattern as provider, so the optString calls below work on a
        // trip without a driver profile.
        providerProfilesjsonObject = array.optJSONObject(position).isNull("provider_profiles") ? new JSONObject()
                : array.optJSONObject(position).optJSONObject("provider_profiles");
        Glide.with(this)
                .load(providerProfilesjsonObject.optString("car_picture"))
                .placeholder(getResources().getDrawable(R.drawable.taxi_placeholder))
                .dontAnimate()
                .into(carImage);

        {
            // Only a JSON null, rendered as "null", becomes "N / A". A missing key yields an empty
            // string and so shows blank.
            if (!"null".equals(providerProfilesjsonObject.optString("car_make"))) {
                carName.setText(providerProfilesjsonObject.optString("car_make"));
            } else {
                carName.setText("N / A");
            }
        }
        if (!"null".equals(serviceTypeObject.optString("name"))) {
            carType.setText(serviceTypeObject.optString("name"));
        } else {
            carType.setText("N / A");
        }


        if (!"null".equals(providerProfilesjsonObject.optString("car_registration"))) {
            carRegistration.setText(providerProfilesjsonObject.optString("car_registration"));
        } else {
            carRegistration.setText("N / A");
        }

        // Source and destination addresses are shown as sent, with no formatting.
        fromAddress.setText(array.optJSONObject(position).optString("s_address"));
        toAddress.setText(array.optJSONObject(position).optString("d_address"));

        // Only "cash" and "card" (case-insensitive) set a label and icon. Any other mode leaves
        // both views as the layout defines them.
        String paymentMode = array.optJSONObject(position).optString("payment_mode");
        if (paymentMode.equalsIgnoreCase("cash")) {
            paymentType.setText(getString(R.string.cash));
            Glide.with(this)
                    .load(R.drawable.n_money)
                    .dontAnimate()
                    .placeholder(getResources().getDrawable(R.drawable.n_money))
                    .into(paymentTypeImage);
        } else if (paymentMode.equalsIgnoreCase("card")) {
            paymentType.setText(getString(R.string.card));
            Glide.with(this)
                    .load(R.drawable.credit_card)
                    .dontAnimate()
                    .placeholder(getResources().getDrawable(R.drawable.credit_card))
                    .into(paymentTypeImage);

        }

        // The static map URL is loaded with no placeholder, so the image stays empty until it
        // arrives.
        Glide.with(this).load(array.optJSONObject(position).optString("static_map")).into(staticMapImg);

    }

    /**
     * Parses date with oldPattern and prints it with newPattern, both in the device's default
     * locale. For example, the time 09:30:00 in the old pattern prints as 09:30 plus the marker. A
     * parse failure is logged and an empty string is returned instead of throwing.
     */
    private String changeDateFormat(String oldPattern, String newPattern, String date) {
        SimpleDateFormat oldDate = new SimpleDateFormat(oldPattern, Locale.getDefault());
        SimpleDateFormat newDate = new SimpleDateFormat(newPattern, Locale.getDefault());
        Date olDateObject = null;
        try {
            olDateObject = oldDate.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return olDateObject != null ? newDate.format(olDateObject) : "";
    }

    /**
     * Attaches listeners for delivery details, receipt or cancel, back navigation and calling the
     * driver. All of them read the state set in initViews.
     */
    private void clickListener() {

        deliveryDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeliveryDialog(array, providerjsonObject);
            }
        });

        viewReceiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label set in initViews decides the action. The cancel text opens the reason
                // dialog; otherwise a past trip opens the receipt only when the payment object is
                // non-null and non-empty, and any other case does nothing.
                if (viewReceiptButton.getText().toString().equalsIgnoreCase(getString(R.string.cancel))) {
                    // The trip's "id" is passed as a string and becomes the "id" of the cancel
                    // request body.
                    showCancelled(array.optJSONObject(position).optString("id"));

                } else if (fragmentNo.equalsIgnoreCase("2")) {
                    if (paymentjsonObject != null && paymentjsonObject.length() != 0) {
                        showReceiptDialog();

                    }
                }

            }
        });
        // The back icon only closes this activity.
        navigation_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        callImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A country_code already holding "+" is used as is. Otherwise "+" is prepended, so
                // "44" and mobile "7000" give "+447000".
                if (providerjsonObject.optString("country_code").contains("+")) {
                    DriverMobile = providerjsonObject.optString("country_code") + providerjsonObject.optString("mobile");

                } else {
                    DriverMobile = "+" + providerjsonObject.optString("country_code") + providerjsonObject.optString("mobile");


                }
                callNumber(DriverMobile);
            }
        });

    }

    /**
     * Shows a centered cancel dialog. Four preset reasons fill the text box, the user may edit it,
     * and submit sends the box's current text with requestId. Nothing here dismisses the dialog;
     * only a successful request in cancelRequests does.
     */
    private void showCancelled(String requestId) {

        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.cancel_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();

        TextView byMistake = dialog.findViewById(R.id.mistake);
        TextView driverAsked = dialog.findViewById(R.id.driver);
        TextView foundAnotherCab = dialog.findViewById(R.id.cab);
        TextView changedPlan = dialog.findViewById(R.id.plan);
        final EditText reasonTxt = dialog.findViewById(R.id.editText);
        Button submitBtn = dialog.findViewById(R.id.submitButton);
        // Each preset replaces the whole box text rather than appending to it.
        byMistake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reasonTxt.setText(getResources().getString(R.string.ordered_by));
            }
        });
        driverAsked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reasonTxt.setText(getResources().getString(R.string.driver_asked));
            }
        });
        foundAnotherCab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reasonTxt.setText(getResources().getString(R.string.hailed_another));
            }
        });
        changedPlan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reasonTxt.setText(getResources().getString(R.string.planc_change));
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The JSONException can only come from building the request body and is logged
                    // here.
                    cancelRequests(requestId, reasonTxt.getText().toString(), dialog);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds {"id": requestId, "reason": userreason} and posts it through ApiCall to the cancel
     * endpoint. On success it closes the dialog and asks UpcomingFragment to reload its list with
     * this activity as context.
     */
    public void cancelRequests(String requestId, String userreason, final Dialog dialog) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("id", requestId);
        object.put("reason", userreason);
        ApiCall.PostMethodHeaders(PastDetailsActivity.this, UrlHelper.CANCEL_REQUEST, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                dialog.dismiss();
                UpcomingFragment.getData(PastDetailsActivity.this);
            }
        });
    }

    /**
     * Without CALL_PHONE it requests the permission with code 10 and does not call.
     * onRequestPermissionsResult rebuilds the number and calls this method again once the
     * permission is granted.
     */
    private void callNumber(String driverMobile) {
        //checking the availability of the call permission
        //if the permissions are not available we are requesting the permissions
        //else by using following lines of code making a Phone call
        Intent intent = new Intent(Intent.ACTION_CALL);
        // The number goes into a tel: URI as is, including the leading "+".
        intent.setData(Uri.parse("tel:" + driverMobile));
        if (ActivityCompat.checkSelfPermission(PastDetailsActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PastDetailsActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 10);
        } else {
            startActivity(intent);
        }

    }

    /**
     * Opens a full-screen receipt built from paymentjsonObject. The caller checks that object for
     * null and emptiness before calling.
     */
    private void showReceiptDialog() {
        final Dialog receiptDialog = new Dialog(PastDetailsActivity.this);
        receiptDialog.setCancelable(true);
        receiptDialog.setCanceledOnTouchOutside(true);
        receiptDialog.setContentView(R.layout.receipt_dialog);
        receiptDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Window window = receiptDialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        receiptDialog.show();
        Button closeReceiptButton = receiptDialog.findViewById(R.id.closeReceipt);
        closeReceiptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                receiptDialog.dismiss();
            }
        });
        TextView bookingId = receiptDialog.findViewById(R.id.bookingId);
        TextView distanceTravelled = receiptDialog.findViewById(R.id.distanceTravelled);
        TextView basePriceTxt = receiptDialog.findViewById(R.id.basePrice);
        TextView distancePriceTxt = receiptDialog.findViewById(R.id.distancePrice);
        TextView TimeFare = receiptDialog.findViewById(R.id.TimeFare);
        TextView timeTaken = receiptDialog.findViewById(R.id.TimeTaken);
        TextView taxPriceTxt = receiptDialog.findViewById(R.id.taxPrice);
        TextView totalAmountTxt = receiptDialog.findViewById(R.id.totalAmount);
        TextView discountprice = receiptDialog.findViewById(R.id.discountprice);
        TextView txt_wallet_amount = receiptDialog.findViewById(R.id.txt_wallet_amount);
        LinearLayout wallet_amount_layout = receiptDialog.findViewById(R.id.wallet_amount_used_layout);
        LinearLayout discount_layout = receiptDialog.findViewById(R.id.discount_layout);
        LinearLayout minimum_fare = receiptDialog.findViewById(R.id.minimum_fare);
        TextView mini_fare = receiptDialog.findViewById(R.id.mini_fare);

        bookingId.setText(array.optJSONObject(position).optString("booking_id"));
        // distance_taken is shown exactly as sent, followed by " KM".
        distanceTravelled.setText(paymentjsonObject.optString("distance_taken") + " KM");


        // time_taken is read as a whole number of minutes, so a missing value shows "0 mins".
        timeTaken.setText(paymentjsonObject.optInt("time_taken") + " mins");

        {
            // Each amount is parsed from its string, printed with two decimals and has '.' swapped
            // for ','. So "12.5" becomes "12.50", then "12,50" after the money symbol. Under a
            // locale whose decimal separator is already a comma, the replace finds nothing to
            // change.
            float basePrice = Float.parseFloat(paymentjsonObject.optString("fixed"));
            String wordtoProduceFixed = String.format("%.02f", basePrice);

            basePriceTxt.setText(getResources().getString(R.string.money_symbols) + wordtoProduceFixed.replace('.', ','));

        }
        {
            float distance_price = Float.parseFloat(paymentjsonObject.optString("distance_price"));
            String wordtoProduceFixed = String.format("%.02f", distance_price);
            distancePriceTxt.setText(getResources().getString(R.string.money_symbols) + wordtoProduceFixed.replace('.', ','));

        }
        timeTaken.setText(paymentjsonObject.optInt("time_taken") + " mins");

        {
            float time_price = Float.parseFloat(paymentjsonObject.optString("time_price"));
            String wordtoProduceFixed = String.format("%.02f", time_price);
            TimeFare.setText(getResources().getString(R.string.money_symbols) + wordtoProduceFixed.replace('.', ','));

        }
        {
            float tax = Float.parseFloat(paymentjsonObject.optString("tax"));
            String wordtoProduceFixed = String.format("%.02f", tax);
            taxPriceTxt.setText(getResources().getString(R.string.money_symbols) + wordtoProduceFixed.replace('.', ','));

        }
        {
            float total = Float.parseFloat(paymentjsonObject.optString("total"));
            String wordtoProduceFixed = String.format("%.02f", total);
            totalAmountTxt.setText(getResources().getString(R.string.money_symbols) + wordtoProduceFixed.replace('.', ','));

        }
        // Read as decimals, so a discount below 1, such as "0.75", still shows its row. The same
        // holds for wallet and minimum_fare below.
        if (paymentjsonObject.optDouble("discount") > 0) {
            discount_layout.setVisibility(View.VISIBLE);
            {
                float discount = Float.parseFloat(paymentjsonObject.optString("discount"));
                String wordtoProduceFixed = String.format("%.02f", discount);
                discountprice.setText(getResources().getString(R.string.money_symbols) + wordtoProduceFixed.replace('.', ','));

            }

        } else {
            discount_layout.setVisibility(View.GONE);
        }
        // optDouble returns NaN for a missing or non-numeric wallet. NaN > 0 is false, so the row
        // is hidden. The same holds for discount and minimum_fare.
        if (paymentjsonObject.optDouble("wallet") > 0) {
            wallet_amount_layout.setVisibility(View.VISIBLE);
            {
                float wallet = Float.parseFloat(paymentjsonObject.optString("wallet"));
                String wordtoProduceFixed = String.format("%.02f", wallet);
                txt_wallet_amount.setText(getResources().getString(R.string.money_symbols) + wordtoProduceFixed.replace('.', ','));

            }

        } else {
            wallet_amount_layout.setVisibility(View.GONE);
        }
        // A positive minimum_fare shows its row, formatted the same way as the other amounts.
        if (paymentjsonObject.optDouble("minimum_fare") > 0) {
            minimum_fare.setVisibility(View.VISIBLE);
            {
                float minimum_fare1 = Float.parseFloat(paymentjsonObject.optString("minimum_fare"));
                String wordtoProduceFixed = String.format("%.02f", minimum_fare1);
                mini_fare.setText(getResources().getString(R.string.money_symbols) + wordtoProduceFixed.replace('.', ','));

            }
        } else {
            minimum_fare.setVisibility(View.GONE);
        }


        // Logs the whole payment object under the tag "newjson" at error level.
        Log.e("newjson", "" + paymentjsonObject);

    }

    /**
     * Shows a full-screen dialog with the driver, receiver, instructions, package and before/after
     * photos of the trip at position. A missing key shows an empty string, while a JSON null shows
     * the text "null".
     */
    private void showDeliveryDialog(final JSONArray array, JSONObject providerObject) {
        final Dialog dialog = new Dialog(PastDetailsActivity.this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.delivery_info_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setGravity(Gravity.CENTER);
        dialog.show();
        Button cancelButton = dialog.findViewById(R.id.closeDetails);
        TextView driverName = dialog.findViewById(R.id.driverName);
        TextView driverMobileNumber = dialog.findViewById(R.id.mobileNumber);

        TextView receiverName = dialog.findViewById(R.id.receiverName);
        TextView receiverMobileNumber = dialog.findViewById(R.id.receiverMobile);

        TextView pickupInstruction = dialog.findViewById(R.id.pick_up_instruction);
        TextView deliveryInstruction = dialog.findViewById(R.id.deliveryInstruction);

        TextView packageDetails = dialog.findViewById(R.id.packageDetails);
        TextView packageType = dialog.findViewById(R.id.packageType);

        CircleImageView driverImage = dialog.findViewById(R.id.driverImage);
        CircleImageView beforeImage = dialog.findViewById(R.id.beforeImage);
        CircleImageView afterImage = dialog.findViewById(R.id.afterImage);


        String name = array.optJSONObject(position).optString("receiver_name");
        String mobileNumber = array.optJSONObject(position).optString("receiver_mobile");
        String packageTypeValue = array.optJSONObject(position).optString("package_type");
        String packageDetailsValue = array.optJSONObject(position).optString("package_details");
        String pickupInstructionValue = array.optJSONObject(position).optString("pickup_instruction");
        String deliveryInstructionValue = array.optJSONObject(position).optString("delivery_instruction");
        String before_imageValue = array.optJSONObject(position).optString("before_image");
        String after_imageValue = array.optJSONObject(position).optString("after_image");


        // An empty provider object, for a trip with no driver, leaves the name blank and the
        // avatar unloaded.
        driverName.setText(providerObject.optString("first_name"));
        Glide.with(this).load(providerObject.optString("avatar")).into(driverImage);


        receiverName.setText(name);
        receiverMobileNumber.setText(mobileNumber);


        pickupInstruction.setText(pickupInstructionValue);
        deliveryInstruction.setText(deliveryInstructionValue);


        packageDetails.setText(packageDetailsValue);
        packageType.setText(packageTypeValue);

        // The before and after photo URLs load with no placeholder, so an empty URL leaves the
        // image empty.
        Glide.with(this).load(before_imageValue).into(beforeImage);
        Glide.with(this).load(after_imageValue).into(afterImage);


        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }


    //called with the result of the call permission request
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 10 is the request code used by callNumber, so only that request is handled here.
        if (requestCode == 10) {
            //If the permission is granted then the driver is called
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // Rebuilds the number exactly as the call icon does, then places the call now that
                // the permission is held.
                if (providerjsonObject.optString("country_code").contains("+")) {
                    DriverMobile = providerjsonObject.optString("country_code") + providerjsonObject.optString("mobile");

                } else {
                    DriverMobile = "+" + providerjsonObject.optString("country_code") + providerjsonObject.optString("mobile");


                }
                callNumber(DriverMobile);
            } else {

                // On denial the user only sees a short toast and no call is made.
                Toast.makeText(getApplicationContext(), getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }


}
