/*
 * Sends an SOS alert for the current ride request as soon as the screen opens, and shows the
 * user's stored location on a map with a marker and its street address. onCreate binds the views,
 * asks for the map asynchronously, wires both back controls and then posts the alert in
 * CreateAlertHelp. When the map is ready, setupMap centres it on the coordinates stored in
 * SharedHelper and adds a scaled SOS marker. getAddress then reverse-geocodes the same coordinates
 * through ApiCall and shows the first result's formatted address. The alert's outcome reaches the
 * user only as a toast when it fails.
 */
package com.app.amygouser.Activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.amygouser.Helper.Callback;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.ToastBuilder;
import com.app.amygouser.Helper.Utils;
import com.app.amygouser.Models.SOSSendAlertResponse;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.apiretrofit.ApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ShareTripDetailsActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {
    private ImageView mImageviewback;
    private Context mContext;
    SharedHelper sharedHelper = new SharedHelper(this);
    private Button btn_GoBack;
    private TextView txt_address;
    private ImageView userImageIncoming;
    private TextView userNameOnGoing,ratingText,carRegnumberOngoing ,seviceType ;
    private ImageView carImage;
    private GoogleMap mMap;
    public Drawable locationmarker;
    private SupportMapFragment mapFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_trip);
        initObjects();
        initMaps();
        initCallbacks();
        // Runs after initObjects because Utils.show needs mContext. Each creation of this activity
        // sends one alert.
        CreateAlertHelp();

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        setupMap();
    }

    /**
     * Only onMapReady sets mMap, so when this is called from onCreate the first branch runs, and
     * setupMap runs later through the callback.
     */
    private void initMaps() {
        if(mMap == null) {
            // The cast needs R.id.map to be a SupportMapFragment in the layout. getMapAsync later
            // calls onMapReady on this activity with the map.
            mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }
        if(mMap != null) {
            setupMap();
        }
    }

    private void setupMap() {
        // The coordinates are stored as strings; a null or non-numeric value makes parseDouble
        // throw.
        LatLng latLng = new LatLng(Double.parseDouble(sharedHelper.getS_lat()),Double.parseDouble(sharedHelper.getS_lng()));
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(latLng)
                .zoom(19)
                .build();
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        mMap.setPadding(0, 0, 0, 0);
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setMapToolbarEnabled(false);
        mMap.getUiSettings().setCompassEnabled(false);
        locationmarker = getResources().getDrawable(R.drawable.sos_location_marker);
        // The cast works only while sos_location_marker is a bitmap drawable; any other drawable
        // type throws a ClassCastException here.
        Bitmap bitmap = ((BitmapDrawable) locationmarker).getBitmap();
        // The marker bitmap is scaled to 120 by 120 pixels without filtering before it becomes the
        // icon.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, 120, 120, false);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmapResized));
        mMap.addMarker(markerOptions);
        // Called only from here, so the address lookup starts after the map is ready and the
        // marker has been placed.
        getAddress();
    }

    private void getAddress(){
        ApiCall.getCompleteAddressString(this,Double.parseDouble(sharedHelper.getS_lat()),Double.parseDouble(sharedHelper.getS_lng()), new Callback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray results = jsonObject.getJSONArray("results");
                    // Only the first result is used. An empty results array makes getJSONObject(0)
                    // throw a JSONException, which the catch logs, and the address text stays
                    // unchanged.
                    JSONObject main_object = results.getJSONObject(0);
                    JSONArray array = main_object.getJSONArray("address_components");

                    for(int i = 0; i < array.length(); i++){
                        JSONObject object2 = array.getJSONObject(i);
                        String long_name = object2.getString("long_name");
                        JSONArray mtypes = object2.getJSONArray("types");
                        String Type = mtypes.getString(0);
                    }
                    // The address shown is the formatted_address of that same first result, read
                    // again from the top-level object.
                    String add = ((JSONArray)jsonObject.get("results")).getJSONObject(0)
                            .getString("formatted_address");
                    txt_address.setText(add);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initCallbacks() {
        mImageviewback.setOnClickListener(this);
        btn_GoBack.setOnClickListener(this);
    }

    /*
     * I only call one time to onCreate().
     * Here I initialize the views recover of the resource XML.*/
    private void initObjects() {

        mContext = ShareTripDetailsActivity.this;
        mImageviewback = findViewById(R.id.img_back);
        btn_GoBack = findViewById(R.id.btn_GoBack);
        txt_address = findViewById(R.id.txt_address);
        userImageIncoming = findViewById(R.id.userImageIncoming);
        userNameOnGoing = findViewById(R.id.userNameOnGoing);
        carImage = findViewById(R.id.carImage);
        ratingText = findViewById(R.id.ratingText);
        carRegnumberOngoing = findViewById(R.id.carRegnumberOngoing);
        seviceType = findViewById(R.id.seviceType);
        setData();
    }

    private void setData() {
    }

    @Override
    public void onClick(View v) {
        // The back image and the Go Back button both go back the same way.
        if (v == mImageviewback){
            onBackPressed();
        }
        if (v == btn_GoBack){
            onBackPressed();
        }
    }
    private void CreateAlertHelp(){
        Utils.show(mContext);
        // The alert is tied to the current request id stored in SharedHelper and is sent with the
        // bearer token and the XMLHttpRequest value.
        ApiClient.getApiService().SendSOS("XMLHttpRequest","Bearer " + sharedHelper.getToken(), sharedHelper.getCurrentRequestId()).enqueue(new retrofit2.Callback<SOSSendAlertResponse>() {
            @Override
            public void onResponse(Call<SOSSendAlertResponse> call, Response<SOSSendAlertResponse> response) {
                SOSSendAlertResponse sosSendAlertResponse = response.body();
                Log.e("CreateAlertHelp", "" + response.toString());
                // Every path dismisses the progress dialog. A failure reported by the server
                // reaches the user as a toast with the server's message, any other one as
                // sos_alert_failed.
                if (response.isSuccessful() && sosSendAlertResponse!=null){
                    Utils.dismiss();
                    // When the server reports success, nothing is shown apart from closing the
                    // dialog.
                    if (!sosSendAlertResponse.isSuccess()){
                        ToastBuilder.build(mContext,sosSendAlertResponse.getMessage());
                    }
                } else {
                    Utils.dismiss();
                    ToastBuilder.build(mContext, mContext.getString(R.string.sos_alert_failed));
                }

            }

            @Override
            public void onFailure(Call<SOSSendAlertResponse> call, Throwable t) {
                // A transport failure takes the same path as a rejected response: the dialog
                // closes and sos_alert_failed is shown.
                Utils.dismiss();
                ToastBuilder.build(mContext, mContext.getString(R.string.sos_alert_failed));
            }
        });
    }
}
