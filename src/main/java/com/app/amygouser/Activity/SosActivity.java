/*
 * Shows the SOS screen for the current ride. onCreate binds the views and then fetches the user's
 * emergency contacts; five or more contacts switch to the layout for sending alerts, and fewer
 * show the initial layout for adding contacts. Taps either open SosAlertActivity with the contact
 * count, open SosEmergencyContactActivity, send an alert for the stored ride id through
 * CreateAlertHelp, or close the screen. The contact list is shared state between the fetch
 * callback and onClick, and a progress indicator covers each network call.
 */
package com.app.amygouser.Activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.amygouser.Helper.Activity;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.ToastBuilder;
import com.app.amygouser.Helper.Utils;
import com.app.amygouser.Models.SOSEmergencyContactResponse;
import com.app.amygouser.Models.SOSSendAlertResponse;
import com.app.amygouser.R;
import com.app.amygouser.apiretrofit.ApiClient;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SosActivity extends BaseActivity implements View.OnClickListener {

    private Context mContext;
    private Button initial_get_help;
    SharedHelper sharedHelper = new SharedHelper(this);
    private LinearLayout layout_add_contact, layout_initial_include, layout_after_include, layout_after_sos_contact, layout_after_sos_help, layout_close_sos;
    private ImageView img_after_sms_send,mImageviewback;
    private TextView txt_message_sent;
    /**
     * Starts empty, so the count sent to SosAlertActivity is 0 until getContactList replaces it
     * with the server's list.
     */
    private ArrayList<SOSEmergencyContactResponse.Contacts> Contact =new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos);
        initObjects();
        initCallbacks();
        // Runs after initObjects because its callback toggles the layouts bound there. The list is
        // fetched only here, so contacts added on another screen appear only after this activity
        // is created again.
        getContactList();
    }

    private void initCallbacks() {
        initial_get_help.setOnClickListener(this);
        layout_after_sos_help.setOnClickListener(this);
        layout_add_contact.setOnClickListener(this);
        mImageviewback.setOnClickListener(this);
        layout_close_sos.setOnClickListener(this);
        layout_after_sos_contact.setOnClickListener(this);
    }

    private void initObjects() {
        mContext = this;
        initial_get_help = findViewById(R.id.initial_get_help);
        layout_add_contact = findViewById(R.id.layout_add_contact);
        layout_initial_include = findViewById(R.id.layout_initial_include);
        layout_after_include = findViewById(R.id.layout_after_include);
        mImageviewback = findViewById(R.id.img_back);
        layout_after_sos_help = findViewById(R.id.layout_after_sos_help);
        layout_after_sos_contact = findViewById(R.id.layout_after_sos_messgae);
        img_after_sms_send = findViewById(R.id.img_after_sms_send);
        txt_message_sent = findViewById(R.id.txt_message_sent);
        layout_close_sos = findViewById(R.id.layout_close_sos);
    }

    @Override
    public void onClick(View view) {
        // The null branch sends 0 when a response has replaced the list with null; otherwise the
        // current size is sent, for example 3 for three contacts.
        if (view == initial_get_help){
            if (Contact != null){
                Bundle bundle = new Bundle();
                bundle.putInt("Contactlist",Contact.size());
                Activity.launchWithBundle(mContext,SosAlertActivity.class,bundle);
            }else {
                Bundle bundle = new Bundle();
                bundle.putInt("Contactlist",0);
                Activity.launchWithBundle(mContext,SosAlertActivity.class,bundle);
            }

        }
        if (view == layout_add_contact){
            Activity.launch(mContext,SosEmergencyContactActivity.class);
        }
        // Tapping the message row sends the alert itself instead of opening another screen.
        if (view == layout_after_sos_contact){
            CreateAlertHelp();
        }
        if (view == layout_after_sos_help){
            Bundle bundle = new Bundle();
            bundle.putInt("Contactlist",Contact.size());
            Activity.launchWithBundle(mContext,SosAlertActivity.class,bundle);
        }
        // The back arrow and the close row both leave through the normal back navigation.
        if (view == mImageviewback){
            onBackPressed();
        }
        if (view == layout_close_sos){
            onBackPressed();
        }
    }

    private void getContactList() {
        Utils.show(mContext);
        // Sends "XMLHttpRequest" and a bearer header built from the stored access token. enqueue
        // runs the call asynchronously and delivers the result to the callbacks below on the main
        // thread, where views can be updated.
        ApiClient.getApiService().getEmergencyContactList("XMLHttpRequest", "Bearer " + sharedHelper.getToken()).enqueue(
                new Callback<SOSEmergencyContactResponse>() {
                    @Override
                    public void onResponse(Call<SOSEmergencyContactResponse> call, Response<SOSEmergencyContactResponse> response) {
                        SOSEmergencyContactResponse contactResponse = response.body();
                        Log.e("getContactList",""+response.toString());
                        // The indicator is dismissed on every path. A response with isSuccess
                        // false leaves the list and the layouts as they were.
                        if (response.isSuccessful() && contactResponse != null) {
                            Utils.dismiss();
                            if (contactResponse.isSuccess()) {
                                Contact = contactResponse.getContactsArrayList();
                                // The condition means five or more: 4 contacts keep the initial
                                // layout, while 5 or 7 switch to the alert layout.
                                if (contactResponse.getContactsArrayList().size() == 5 || contactResponse.getContactsArrayList().size() > 5){
                                    layout_after_include.setVisibility(View.VISIBLE);
                                    layout_initial_include.setVisibility(View.GONE);
                                }else {
                                    layout_after_include.setVisibility(View.GONE);
                                    layout_initial_include.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            Utils.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call<SOSEmergencyContactResponse> call, Throwable t) {
                        Utils.dismiss();
                    }
                });
    }

    /**
     * Sends an alert for the ride id stored in SharedHelper. On success the row switches to the
     * check icon and green "Alert Sent Successfully" text; otherwise the server's message, or
     * sos_alert_failed when there is none, is shown. The progress indicator is dismissed on every
     * outcome.
     */
    private void CreateAlertHelp() {
        Utils.show(mContext);
        // The ride id is the current request id stored in SharedHelper; this call does not check
        // it first.
        ApiClient.getApiService().SendSOS("XMLHttpRequest", "Bearer " + sharedHelper.getToken(),sharedHelper.getCurrentRequestId())
                .enqueue(new Callback<SOSSendAlertResponse>() {
                    @Override
                    public void onResponse(Call<SOSSendAlertResponse> call, Response<SOSSendAlertResponse> response) {
                        SOSSendAlertResponse sendAlertResponse = response.body();
                        Log.e("CreateAlertHelp",""+response.toString());
                        if (response.isSuccessful() && sendAlertResponse != null) {
                            Utils.dismiss();
                            if (sendAlertResponse.isSuccess()) {
                                ToastBuilder.build(mContext, "Ride details shared successfully");
                                img_after_sms_send.setImageResource(R.drawable.ic_checked_right);
                                txt_message_sent.setTextColor(ContextCompat.getColor(mContext,R.color.acceptGreen));
                                txt_message_sent.setText("Alert Sent Successfully");
                            } else {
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
