/*
 * Shows the fleets available near the latitude and longitude passed in the launching intent, lets
 * the user pick one, and saves that choice to the user's profile. onCreate reads the extras, binds
 * the views, and builds the adapter around the shared mFleetList before it requests the list
 * through Retrofit. Typing in the search box runs the adapter's filter. Tapping an item stores its
 * id in FleetsID. The submit button posts that id with Volley, then reloads the stored fleet and
 * timeout values from the profile and closes the screen. initObjects must run before initCallbacks
 * and initRecyclerview, because it creates the views and the adapter they use.
 */
package com.app.amygouser.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Adapters.FleetsAdapter;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.Models.Fleets;
import com.app.amygouser.Models.FleetsList;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Volley.VolleyCallback;
import com.app.amygouser.apiretrofit.ApiClient;
import com.app.amygouser.callbacks.FleetsCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FleetsListingActivity extends AppCompatActivity implements
        View.OnClickListener,
        FleetsCallback {

    /**
     * Built with the activity itself during field initialisation, before onCreate runs; it is read
     * later for the login flag, the auth token and the profile values.
     */
    SharedHelper sharedHelper = new SharedHelper(this);

    LinearLayoutManager mLayoutManager;
    FleetsAdapter mAdapter;
    private Context mContext;
    private ImageView mImageBack;
    private EditText mEditSearch;
    private RecyclerView recyclerView;
    private ArrayList<Fleets> mFleetList;
    TextView TextNodata;
    Button mBtnFleetsSubmit;
    /**
     * Starts empty, so pressing submit only shows a toast until an item has been tapped.
     */
    String FleetsID = "";
    double latitude, longitude;
    private Handler handler = new Handler();
    // Re-schedules itself every 5 seconds while the user is logged in
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (sharedHelper.getIsLogged().equalsIgnoreCase("true")) {
                handler.postDelayed(this, 5000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fleets_listing);
        processBundle();
        initObjects();
        initCallbacks();
        initRecyclerview();
        // Runs last so the adapter already wraps mFleetList when the asynchronous response
        // arrives.
        getFleetsList();

    }

    private void processBundle() {
        Intent intent = getIntent();
        if (intent != null) {
            // getDoubleExtra returns the default 0 when the "Lat" or "long" extra is absent, so a
            // missing extra sends coordinates of 0.
            latitude = intent.getDoubleExtra("Lat", 0);
            longitude = intent.getDoubleExtra("long", 0);
        }
    }

    private void initRecyclerview() {
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mAdapter);
    }

    private void initCallbacks() {
        mImageBack.setOnClickListener(this);
        mBtnFleetsSubmit.setOnClickListener(this);
    }

    private void initObjects() {
        mContext = FleetsListingActivity.this;
        mFleetList = new ArrayList<>();
        mImageBack = (ImageView) findViewById(R.id.navigation_icon);
        mEditSearch = (EditText) findViewById(R.id.edit_search);
        TextNodata = (TextView) findViewById(R.id.no_data_available);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_fleets);
        mBtnFleetsSubmit = (Button) findViewById(R.id.btn_submit);
        // Passing this as the FleetsCallback routes item taps back to onItemClick.
        mAdapter = new FleetsAdapter(FleetsListingActivity.this, mFleetList, this);
        mLayoutManager = new LinearLayoutManager(mContext);

        // On each edit, the full current text of the search box is passed to the adapter's filter.
        mEditSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //after the change calling the method and passing the search input

                mAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

                mAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == mImageBack) {
            onBackPressed();
        } else if (view == mBtnFleetsSubmit) {
            // Both null and empty mean no fleet has been tapped yet.
            if (FleetsID != null && !FleetsID.isEmpty()) {
                updateFleets(FleetsID);
            } else {
                Toast.makeText(FleetsListingActivity.this, "Please select the Service Provider", Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    public void onItemClick(int position) {
        // The position is used directly as an index into mFleetList, the list the adapter was
        // given.
        Fleets fleets = mFleetList.get(position);
        // The id is kept as text; for example, id 7 becomes "7", which is later sent as the
        // "fleet" value.
        FleetsID = String.valueOf(fleets.getId());
        Log.e("id", "" + fleets.getName());
        Log.e("id", "" + fleets.getName());
    }


    private void updateFleets(String fleet) {
        // The body is a single "fleet" field; a JSONException from put is only printed, and the
        // request is still sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("fleet", fleet);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only the success callback is handled. getData is started before the screen closes, and
        // it stores its result whenever that response arrives.
        ApiCall.PostMethodHeaders(this, UrlHelper.UPDATE_PROFILE, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                getData();
                onBackPressed();
            }
        });
    }

    private void getData() {
        ApiCall.getMethodHeaders(this, UrlHelper.PROFILE, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Copies "fleet" and "time_out" from the "data" object into SharedHelper;
                // optString yields an empty string for a missing key.
                JSONObject jsonObjectData = response.optJSONObject("data");
                sharedHelper.setFleet(jsonObjectData.optString("fleet"));
                sharedHelper.setTimeout(jsonObjectData.optString("time_out"));
            }
        });


    }

    private void getFleetsList() {
        // The token, latitude and longitude go into the request, so the list depends on the
        // coordinates taken from the intent.
        Call<FleetsList> call = ApiClient.getApiService()
                .getFleetsList("Bearer  " + sharedHelper.getToken(), latitude, longitude);

        call.enqueue(new Callback<FleetsList>() {
            @Override
            public void onResponse(Call<FleetsList> call, Response<FleetsList> response) {
                FleetsList fleetsList = response.body();
                // An unsuccessful status or a null body leaves the screen unchanged.
                if (response.isSuccessful() && fleetsList != null) {
                    if (fleetsList.getFleetsArrayList().size() > 0) {
                        TextNodata.setVisibility(View.GONE);
                        // Refills mFleetList in place rather than replacing it, because
                        // onItemClick reads positions from this same list.
                        mFleetList.clear();
                        mFleetList.addAll(fleetsList.getFleetsArrayList());
                        Log.e("Fleetlist", "" + fleetsList.getFleetsArrayList());

                        mAdapter.notifyDataSetChanged();
                    } else {
                        // An empty result shows the no-data text and leaves mFleetList as it was.
                        TextNodata.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<FleetsList> call, Throwable t) {
                // Failures are only logged, and the list keeps its previous contents.
                Log.e("failure", "" + t.toString());
            }
        });

    }

}
