/*
 * Runs a four-second SOS countdown and, unless the user cancels it, sends an SOS alert for the
 * current ride request to the server. onCreate reads the emergency-contact count from the intent
 * before building the views, so the message text can depend on it, then wires the click listeners
 * and starts the timer. The timer's onFinish calls CreateAlertHelp, which swaps the initial layout
 * for the after-alert layout when the server reports success. The call-police button opens the
 * dialer with the stored SOS number after securing CALL_PHONE, and when it has to ask first,
 * onRequestPermissionsResult finishes the dial once the permission is granted.
 */
package com.app.amygouser.Activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.ToastBuilder;
import com.app.amygouser.Helper.Utils;
import com.app.amygouser.Models.SOSSendAlertResponse;
import com.app.amygouser.R;
import com.app.amygouser.apiretrofit.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SosAlertActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Supplies the auth token, the current request id and the SOS number that the network call and
     * the dialer read.
     */
    SharedHelper sharedHelper = new SharedHelper(this);
    private Context mContext;


    private LinearLayout layout_cancel_alert;
    private TextView txt_count;
    private LinearLayout layout_sos_initial_alert;
    private LinearLayout layout_sos_after_alert;
    private LinearLayout layout_call_police;
    private TextView txt_message;
    /**
     * Stays 0 when the intent has no extras or no "Contactlist" key, because Bundle.getInt
     * defaults to 0, and 0 selects the no-contacts message.
     */
    private int ContactlistSize;
    /**
     * Shared by onCreate, which starts it, the cancel button, and onDestroy, which both cancel it
     * so that onFinish cannot send the alert afterwards.
     */
    CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_alert);
        // Must run before initObjects, which chooses the message text from ContactlistSize.
        processBundle();
        initObjects();
        initCallbacks();
        initCountDownTimer();
    }

    private void processBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ContactlistSize = bundle.getInt("Contactlist");
        }
    }

    private void initCountDownTimer() {
        // Runs 4000 ms in total and ticks every 1000 ms; integer division drops the fraction, so
        // 2500 ms left shows "2".
        countDownTimer = new CountDownTimer(4000, 1000) {
            public void onTick(long millisUntilFinished) {
                txt_count.setText(String.valueOf(millisUntilFinished / 1000));
            }

            public void onFinish() {
                // Fires once at the end of the countdown, and only if cancel() was not called
                // before it.
                CreateAlertHelp();
            }
        }.start();
    }

    private void initCallbacks() {
        layout_cancel_alert.setOnClickListener(this);
        layout_call_police.setOnClickListener(this);
    }

    private void initObjects() {

        this.mContext = SosAlertActivity.this;
        layout_cancel_alert = findViewById(R.id.layout_cancel_alert);
        txt_count = findViewById(R.id.txt_count);
        layout_sos_initial_alert = findViewById(R.id.layout_sos_initial_alert);
        layout_sos_after_alert = findViewById(R.id.layout_sos_after_alert);
        layout_call_police = findViewById(R.id.layout_call_police);
        txt_message = findViewById(R.id.txt_message);

        if (ContactlistSize == 0) {
            txt_message.setText("Velora safety team will contact you immediately, Add emergency contacts to alert them too");
        } else {
            txt_message.setText("Velora safety team will contact you immediately, meanwhile we have aleted your emergency contacts");
        }
    }


    @Override
    public void onClick(View v) {
        if (v == layout_cancel_alert) {
            // Cancelled before leaving so that the pending onFinish never sends the alert.
            countDownTimer.cancel();
            onBackPressed();
            ToastBuilder.build(mContext, "Alert Cancelled");
        }
        if (v == layout_call_police) {
            // Returns false after asking for CALL_PHONE when it is missing; the dial then goes
            // ahead in onRequestPermissionsResult.
            if (checkCallRequestPermissions()) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + sharedHelper.getSOSNumber()));
                if (ActivityCompat.checkSelfPermission(SosAlertActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(intent);
            }
        }
    }


    /**
     * Collects the missing permissions, which can only be CALL_PHONE, and requests them under code
     * 103, returning false. It returns true only when the permission is already granted.
     */
    private boolean checkCallRequestPermissions() {
        int call = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CALL_PHONE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (call != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }


    /**
     * Request code that onRequestPermissionsResult matches to resume the police call.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 103;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {

                // Preset to granted and then overwritten with the real results; an empty
                // grantResults, as from a cancelled request, skips all handling.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initialize the map with the call permission
                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for the call permission
                    if (perms.get(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {

                        // Passes now that the permission is granted, so the dialer opens without
                        // asking again.
                        if (checkCallRequestPermissions()) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + sharedHelper.getSOSNumber()));
                            if (ActivityCompat.checkSelfPermission(SosAlertActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return;
                            }
                            startActivity(intent);
                        }

                    } else {
                        // Permission Denied
                        if (ActivityCompat.shouldShowRequestPermissionRationale(SosAlertActivity.this, Manifest.permission.CALL_PHONE)) {
                            // Reached when the user denied without "don't ask again"; pressing OK
                            // sends the request once more. Otherwise the toast points the user to
                            // the settings.
                            showDialogOK("Call Permission required", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            checkCallRequestPermissions();
                                            break;
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(SosAlertActivity.this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
        // Runs for every request code, including 103.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(SosAlertActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
    }

    /**
     * Shows the progress indicator and enqueues SendSOS with the bearer token and current request
     * id. A body with success reveals the after-alert layout, a body with failure keeps the
     * initial layout, and both show the server's message. An HTTP error, an empty body or a
     * network failure shows sos_alert_failed. Each branch dismisses the progress indicator.
     */
    private void CreateAlertHelp() {
        Utils.show(mContext);

        //api call
        Call<SOSSendAlertResponse> call = ApiClient.getApiService().SendSOS("XMLHttpRequest", "Bearer " + sharedHelper.getToken(), sharedHelper.getCurrentRequestId());
        call.enqueue(new Callback<SOSSendAlertResponse>() {
            @Override
            public void onResponse(Call<SOSSendAlertResponse> call, Response<SOSSendAlertResponse> response) {
                SOSSendAlertResponse sendAlertResponse = response.body();
                Log.e("CreateAlertHelp", "" + response.toString());

                if (response.isSuccessful() && sendAlertResponse != null) {
                    Utils.dismiss();
                    if (sendAlertResponse.isSuccess()) {
                        layout_sos_initial_alert.setVisibility(View.GONE);
                        layout_sos_after_alert.setVisibility(View.VISIBLE);
                        ToastBuilder.build(mContext, sendAlertResponse.getMessage());
                    } else {
                        layout_sos_initial_alert.setVisibility(View.VISIBLE);
                        layout_sos_after_alert.setVisibility(View.GONE);
                        ToastBuilder.build(mContext, sendAlertResponse.getMessage());
                    }
                } else {
                    Utils.dismiss();
                    ToastBuilder.build(mContext, getString(R.string.sos_alert_failed));
                }
            }

            @Override
            public void onFailure(Call<SOSSendAlertResponse> call, Throwable t) {
                Utils.dismiss();
                ToastBuilder.build(mContext, getString(R.string.sos_alert_failed));
            }
        });
    }
}
