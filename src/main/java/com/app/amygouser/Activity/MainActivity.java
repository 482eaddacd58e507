/*
 * Wires the views, builds the three payment types and starts separate loads for the profile,
 * services, cards, last trips and promo codes, each of whose callbacks fills only its own view.
 * The trip lives in SharedHelper (S_* pickup, D_* drop-off, current request id), so showTrip
 * rereads it after a location lookup, an address pick or a status push instead of keeping copies.
 * Address pickers come back through onActivityResult, keyed by the REQUEST_* codes; a
 * change-destination pick also posts the new drop-off for the ride under way. Ride status arrives
 * over EventBus between onStart and onStop.
 */
package com.app.amygouser.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.amygouser.Adapters.LastTripsAdapter;
import com.app.amygouser.Adapters.PayMentAdapter;
import com.app.amygouser.Adapters.ServiceListAdapter;
import com.app.amygouser.Adapters.TabAdapter;
import com.app.amygouser.FireBase.OnRequestStatus;
import com.app.amygouser.Fragment.CouponsPagerFragment;
import com.app.amygouser.Helper.Activity;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.Helper.Utils;
import com.app.amygouser.Models.CardsList;
import com.app.amygouser.Models.ChangeDestination;
import com.app.amygouser.Models.ChangePayment;
import com.app.amygouser.Models.FleetsList;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Volley.VolleyCallback;
import com.app.amygouser.apiretrofit.ApiClient;
import com.app.amygouser.callbacks.AddCardClickCallback;
import com.app.amygouser.callbacks.PriceCallback;
import com.google.gson.Gson;
import com.tooltip.Tooltip;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Home screen: opens every other screen, plans a trip (pickup, drop-off, service, payment) and
 * shows the ride status that pushes bring. The adapters write the chosen service and payment into
 * the static fields below.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, PriceCallback, AddCardClickCallback {

    /**
     * Static so the adapters can write them without a reference to this screen; their values
     * outlive any one instance of it.
     */
    public static String serviceTypeValue = "";
    public static String serviceTypeName = "";
    public static String paymentMode = "";
    public static String isWalletSelected = "0";
    /**
     * Static so the static disMissToolTip can reach it; only the newest tooltip is held here.
     */
    private static Tooltip tooltip;

    /**
     * Request codes for startActivityForResult: REQUEST_ADD_CARD is handled on its own, and the
     * other three are address picks.
     */
    private static final int REQUEST_PICKUP = 1, REQUEST_DROP = 2, REQUEST_CHANGE_DESTINATION = 3, REQUEST_ADD_CARD = 4;

    /** Buttons that open a screen needing no extras, in the same order as SCREENS. */
    private static final int[] SCREEN_BUTTONS = {R.id.btnProfile, R.id.btnPayment, R.id.btnWallet, R.id.btnCards,
            R.id.btnYourTrips, R.id.btnHistory, R.id.btnShare, R.id.btnRideMMN, R.id.btnSos, R.id.btnHelpDesk,
            R.id.btnPriceEstimation, R.id.btnBottomSheet};
    /**
     * Index i here is opened by the button at index i of SCREEN_BUTTONS, so both arrays must keep
     * the same length and order; for example, btnWallet at index 2 opens WalletActivity.
     */
    private static final Class<?>[] SCREENS = {ProfileActivity.class, PaymentActivity.class, WalletActivity.class,
            CardListActivity.class, YourTripActivity.class, HistoryActivity.class, ShareActivity.class, RideMMN.class,
            SosActivity.class, HelpDeskActivity.class, PriceEstimationActivity.class, BottomSheetDialog.class};

    SharedHelper sharedHelper = new SharedHelper(this);
    private TextView pickupText, dropText, driversNearText, statusText;
    private Button btnFleets, btnChangeDestination, btnChangePayment;
    private RecyclerView servicesRecycler, paymentsRecycler, lastTripsRecycler;
    private ViewPager couponsPager;
    /** Cash, card and wallet; PayMentAdapter keeps the selection in each entry's "isSelected". */
    private JSONArray paymentTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        // Built before setPayments so the adapter has the types; cards are shown empty until
        // getCards answers.
        paymentTypes = buildPaymentTypes();
        setPayments(new JSONArray());
        // showTrip first shows whatever trip is stored; setPickupFromLocation acts only when no
        // pickup exists and calls showTrip again once the address is known.
        showTrip();
        setPickupFromLocation();
        // These loads run side by side; the order in which their answers arrive does not matter
        // because each one fills a different view.
        getProfile();
        getServices();
        getCards();
        getLastTrips();
        getPromoCodes();
    }

    private void initViews() {
        // Every table button gets this screen as its listener, and onClick looks the button up by
        // id.
        for (int id : SCREEN_BUTTONS) {
            findViewById(id).setOnClickListener(this);
        }
        pickupText = findViewById(R.id.pickupText);
        dropText = findViewById(R.id.dropText);
        driversNearText = findViewById(R.id.driversNearText);
        statusText = findViewById(R.id.statusText);
        btnFleets = findViewById(R.id.btnFleets);
        btnChangeDestination = findViewById(R.id.btnChangeDestination);
        btnChangePayment = findViewById(R.id.btnChangePayment);
        servicesRecycler = findViewById(R.id.servicesRecycler);
        paymentsRecycler = findViewById(R.id.paymentsRecycler);
        lastTripsRecycler = findViewById(R.id.lastTripsRecycler);
        couponsPager = findViewById(R.id.couponsPager);
        servicesRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        paymentsRecycler.setLayoutManager(new LinearLayoutManager(this));
        lastTripsRecycler.setLayoutManager(new LinearLayoutManager(this));
        pickupText.setOnClickListener(this);
        dropText.setOnClickListener(this);
        btnFleets.setOnClickListener(this);
        btnChangeDestination.setOnClickListener(this);
        btnChangePayment.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each table entry is checked with no break; a table button launches its screen, and it
        // matches none of the views in the chain below.
        for (int i = 0; i < SCREEN_BUTTONS.length; i++) {
            if (v.getId() == SCREEN_BUTTONS[i]) {
                Activity.launch(this, SCREENS[i]);
            }
        }
        if (v == pickupText) {
            // Pickup and drop-off share one picker: the boolean says which slot it writes, and the
            // request code tells onActivityResult what to do next.
            chooseAddress(true, REQUEST_PICKUP);
        } else if (v == dropText) {
            chooseAddress(false, REQUEST_DROP);
        } else if (v == btnFleets) {
            startActivity(new Intent(this, FleetsListingActivity.class)
                    .putExtra("Lat", toDouble(sharedHelper.getS_lat()))
                    .putExtra("long", toDouble(sharedHelper.getS_lng())));
        } else if (v == btnChangeDestination) {
            chooseAddress(false, REQUEST_CHANGE_DESTINATION);
        } else if (v == btnChangePayment) {
            changePayment();
        }
    }

    private void chooseAddress(boolean isSource, int requestCode) {
        Intent intent = new Intent(this, SourceDestinationNewActivity.class);
        intent.putExtra(SourceDestinationNewActivity.EXTRA_IS_SOURCE, isSource);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or add-card screen leaves everything as it was.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A new card changes only the card list, so the trip views are not refreshed.
        if (requestCode == REQUEST_ADD_CARD) {
            getCards();
            return;
        }
        // The picker has already written the new address into SharedHelper, so showTrip only
        // rereads it.
        showTrip();
        if (requestCode == REQUEST_CHANGE_DESTINATION) {
            // changeDestination sends the D_* values the picker has just stored.
            changeDestination();
        } else if (servicesRecycler.getAdapter() != null) {
            // Rebinding the selected service makes the adapter ask for a new estimate.
            servicesRecycler.getAdapter().notifyDataSetChanged();
        }
    }

    /** Shows the stored pickup and drop-off, the ride buttons, and counts the drivers near the pickup. */
    private void showTrip() {
        pickupText.setText(sharedHelper.getS_address());
        dropText.setText(sharedHelper.getD_address());
        // The change buttons apply only during a ride, which is marked by a stored request id; an
        // empty id hides them.
        int rideViews = sharedHelper.getCurrentRequestId().isEmpty() ? View.GONE : View.VISIBLE;
        btnChangeDestination.setVisibility(rideViews);
        btnChangePayment.setVisibility(rideViews);
        // With no pickup latitude stored, no nearby-driver search is made.
        if (!sharedHelper.getS_lat().isEmpty()) {
            getNearbyDrivers();
        }
    }

    /** With no pickup chosen yet, the pickup starts at the device's last known location. */
    private void setPickupFromLocation() {
        // Returns early when a pickup is already stored, so a chosen address is not overwritten,
        // or when fine-location permission has not been granted; no permission is requested here.
        if (!sharedHelper.getS_lat().isEmpty()
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Enabled providers are tried in turn and the first with a cached fix is used; the return
        // after the lookup ends the loop. If no provider has a fix, the pickup stays empty.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                sharedHelper.setS_lat(String.valueOf(location.getLatitude()));
                sharedHelper.setS_lng(String.valueOf(location.getLongitude()));
                ApiCall.getCompleteAddressString(this, location.getLatitude(), location.getLongitude(), new com.app.amygouser.Helper.Callback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONObject first = response.optJSONArray("results").optJSONObject(0);
                        // An empty results array stores an empty address, while the coordinates
                        // taken from the fix are kept.
                        sharedHelper.setS_address(first == null ? "" : first.optString("formatted_address"));
                        showTrip();
                    }
                });
                return;
            }
        }
    }

    private static double toDouble(String value) {
        // An empty string becomes 0 instead of a parse error; for example, "" gives 0.0 and "12.5"
        // gives 12.5.
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    private String token() {
        // The Retrofit calls take the authorization header as an argument, so each builds it here
        // from the stored token.
        return "Bearer " + sharedHelper.getToken();
    }

    /** Keeps the SOS number of the profile; SosAlertActivity dials it. */
    private void getProfile() {
        ApiCall.getMethodHeaders(this, UrlHelper.PROFILE, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                sharedHelper.setSOSNumber(response.optJSONObject("data").optString("sos_number"));
            }
        });
    }

    private void getNearbyDrivers() {
        ApiClient.getApiService().getNearbyDrivers(token(), toDouble(sharedHelper.getS_lat()), toDouble(sharedHelper.getS_lng()))
                .enqueue(new Callback<FleetsList>() {
                    @Override
                    public void onResponse(Call<FleetsList> call, Response<FleetsList> response) {
                        if (response.isSuccessful() && response.body() != null) {
                            // The text shows the size of the returned driver list; a failed
                            // response or a null body leaves the previous text.
                            driversNearText.setText(getString(R.string.home_drivers_near, response.body().getNearbyDriversList().size()));
                        }
                    }

                    @Override
                    public void onFailure(Call<FleetsList> call, Throwable t) {
                        // A network failure is only logged, so the count keeps its old text.
                        Utils.log("nearby", "" + t);
                    }
                });
    }

    private void getServices() {
        ApiCall.getMethodHeaders(this, UrlHelper.SERVICE_LIST, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // This screen is passed both as the context and as the PriceCallback that the
                // adapter reports to.
                servicesRecycler.setAdapter(new ServiceListAdapter(response.optJSONArray("data"), MainActivity.this, MainActivity.this));
            }
        });
    }

    /** Called by ServiceListAdapter each time it binds the selected service; names it in a tooltip. */
    @Override
    public void onItemSelected(int selectedPosition, String fare) {
        disMissToolTip();
        // The text is serviceTypeName as it stands when this runs; the tooltip goes away when
        // tapped.
        tooltip = new Tooltip.Builder(servicesRecycler, R.style.Tooltip2).setCancelable(true)
                .setGravity(Gravity.TOP).setDismissOnClick(true).setCornerRadius(15f)
                .setText(serviceTypeName).show();
    }

    @Override
    protected void onDestroy() {
        // A tooltip left showing would outlive this screen's window.
        disMissToolTip();
        super.onDestroy();
    }

    public static void disMissToolTip() {
        // Dismisses only a tooltip that is still showing, so calling this twice, or before any
        // tooltip exists, does nothing.
        if (tooltip != null && tooltip.isShowing()) {
            tooltip.dismiss();
        }
    }

    private JSONArray buildPaymentTypes() {
        JSONArray array = new JSONArray();
        // Types are numbered from 1 in this order: cash is "1", card "2" and wallet "3"; cash
        // starts selected.
        String[] names = {getString(R.string.cash), getString(R.string.card), getString(R.string.home_wallet)};
        try {
            for (int i = 0; i < names.length; i++) {
                array.put(new JSONObject().put("name", names[i]).put("type", String.valueOf(i + 1))
                        .put("isSelected", i == 0 ? "true" : "false"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    private void setPayments(JSONArray cards) {
        // A new adapter is built on every call but reuses the same paymentTypes array, so the
        // selection flags stored there survive a card reload.
        paymentsRecycler.setAdapter(new PayMentAdapter(paymentTypes, cards, this, 0, this));
    }

    /** The saved cards are shown under the card payment type. */
    private void getCards() {
        ApiClient.getApiService().getCardsListt("XMLHttpRequest", token()).enqueue(new Callback<CardsList>() {
            @Override
            public void onResponse(Call<CardsList> call, Response<CardsList> response) {
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // Gson turns the card models back into JSON text, so PayMentAdapter
                        // receives cards as a JSONArray like the payment types.
                        setPayments(new JSONArray(new Gson().toJson(response.body().getDataArrayList())));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<CardsList> call, Throwable t) {
                Utils.log("cards", "" + t);
            }
        });
    }

    @Override
    public void onItemAddCardClick(int position) {
        // Coming back with RESULT_OK under REQUEST_ADD_CARD reloads the card list in
        // onActivityResult.
        startActivityForResult(new Intent(this, AddCardEstimation.class), REQUEST_ADD_CARD);
    }

    private void getLastTrips() {
        ApiCall.getMethodHeaders(this, UrlHelper.GET_HISTORY, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray trips = response.optJSONArray("data"); // none without trips or on an error object
                // Falling back to an empty array means the adapter always gets a list.
                lastTripsRecycler.setAdapter(new LastTripsAdapter(trips != null ? trips : new JSONArray(), MainActivity.this));
            }
        });
    }

    private void getPromoCodes() {
        ApiCall.getMethodHeaders(this, UrlHelper.PROMOCODES, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray promos = response.optJSONArray("data");
                // One coupon page is added per promo, and each page is titled with its code.
                TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
                for (int i = 0; i < promos.length(); i++) {
                    JSONObject promo = promos.optJSONObject(i);
                    adapter.addFragment(CouponsPagerFragment.newInstance(promo.optString("promo_code"),
                            promo.optString("promo_description"), promo.optString("expiration")), promo.optString("promo_code"));
                }
                couponsPager.setAdapter(adapter);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while the screen is started, so status pushes update the views only
        // while it is visible; because the subscription is sticky, the latest status arrives at
        // once on registering.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /** Sticky: the last status posted by FcmMessageService arrives as soon as the screen registers. */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRequestStatus(OnRequestStatus event) {
        JSONObject push = event.getObject();
        statusText.setText(push.optString("message"));
        // A push without a request id (a promotion, say) leaves the current ride as it is.
        if (!push.optString("request_id").isEmpty()) {
            // The stored id is what the change-destination and change-payment calls send.
            sharedHelper.setCurrentRequestId(push.optString("request_id"));
        }
        // Shows the change buttons now that a request id may be stored.
        showTrip();
    }

    private void changeDestination() {
        // The progress dialog is dismissed in both callbacks, so it closes whether or not the call
        // succeeds.
        Utils.show(this);
        ApiClient.getApiService().ChangeDestination(token(), sharedHelper.getD_lat(), sharedHelper.getD_lng(),
                sharedHelper.getD_address(), sharedHelper.getCurrentRequestId()).enqueue(new Callback<ChangeDestination>() {
            @Override
            public void onResponse(Call<ChangeDestination> call, Response<ChangeDestination> response) {
                Utils.dismiss();
                // An error status or a null body is treated like a network failure and shows the
                // generic text.
                showAnswer(response.isSuccessful() && response.body() != null ? response.body().getMessage() : null);
            }

            @Override
            public void onFailure(Call<ChangeDestination> call, Throwable t) {
                Utils.dismiss();
                showAnswer(null);
            }
        });
    }

    /** Sends the payment mode last chosen in the payment list for the current ride. */
    private void changePayment() {
        Utils.show(this);
        // paymentMode is the static field set from the payment list; if nothing was chosen, it
        // still holds the empty default.
        ApiClient.getApiService().ChangePayment(token(), paymentMode, sharedHelper.getCurrentRequestId()).enqueue(new Callback<ChangePayment>() {
            @Override
            public void onResponse(Call<ChangePayment> call, Response<ChangePayment> response) {
                Utils.dismiss();
                showAnswer(response.isSuccessful() && response.body() != null ? response.body().getMessage() : null);
            }

            @Override
            public void onFailure(Call<ChangePayment> call, Throwable t) {
                Utils.dismiss();
                showAnswer(null);
            }
        });
    }

    /** Shows the server's message, or a generic failure text when there is none. */
    private void showAnswer(String message) {
        Utils.toast(this, message != null ? message : getString(R.string.home_request_failed));
    }
}
