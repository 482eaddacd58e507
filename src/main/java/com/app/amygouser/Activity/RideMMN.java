/*
 * Shows three network totals (members, earnings and trips), fetched once when the screen is
 * created, and opens a breakdown screen for whichever total the user taps. onCreate binds the
 * views in initObjects, which also starts getMlm. The response is kept in the responseMLM field,
 * and onClick reads it to build the Bundle of label, total, passenger part and driver part that
 * RideMMNDetails receives. Taps on the totals do nothing until a response with a non-null mlm
 * object has been stored.
 */
package com.app.amygouser.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.app.amygouser.Helper.Activity;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.Utils;
import com.app.amygouser.Models.ResponseMLM;
import com.app.amygouser.R;
import com.app.amygouser.apiretrofit.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RideMMN extends AppCompatActivity implements View.OnClickListener {
    private ImageView mImageback;
    private Context mContext;
    /**
     * Created with the activity before onCreate runs; getMlm reads the bearer token from it.
     */
    SharedHelper sharedHelper = new SharedHelper(this);
    private TextView mTextTotal, mTextGanho, mTextViegem;
    private TextView mTextTotallbl, mTextGanholbl, mTextViegemlbl;
    private LinearLayout layout_total_member, layout_ganho, layout_viegem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_mmn);
        initObjects();
        // Must follow initObjects, because the listeners are attached to views that initObjects
        // looks up.
        initCallbacks();
    }

    private void initCallbacks() {
        mImageback.setOnClickListener(this);
        layout_total_member.setOnClickListener(this);
        layout_ganho.setOnClickListener(this);
        layout_viegem.setOnClickListener(this);
    }

    /*
     * I only call one time to onCreate().
     * Here I initialize the views recover of the resource XML.*/
    private void initObjects() {
        mContext = RideMMN.this;
        mImageback = findViewById(R.id.navigation_icon);
        mTextTotal = findViewById(R.id.txt_total_members);
        mTextGanho = findViewById(R.id.txt_total_ganho);
        mTextViegem = findViewById(R.id.txt_total_viegem);
        mTextTotallbl = findViewById(R.id.txt_lbl_total_members);
        mTextGanholbl = findViewById(R.id.txt_lbl_ganho);
        mTextViegemlbl = findViewById(R.id.txt_lbl_viegem);
        layout_total_member = findViewById(R.id.layout_total_member);
        layout_ganho = findViewById(R.id.layout_ganho);
        layout_viegem = findViewById(R.id.layout_viegem);

        // Started only after mContext and the text views are assigned, because Utils.show uses
        // mContext and the callback writes into those views.
        getMlm();

    }


    @Override
    public void onClick(View v) {
        // The back branch does not return, but a back tap matches none of the layout checks below,
        // so nothing else happens.
        if (v == mImageback) {
            onBackPressed();
        }
        // The totals open only once the network has answered with them.
        if (responseMLM == null || responseMLM.getMlm() == null) {
            return;
        }
         // Each tile sends the label text as title, because RideMMNDetails picks its layout by
         // matching that exact text. TotalMembers carries the total as it is shown here, and the
         // user and driver values come raw from the stored response.
         if (v == layout_total_member) {
            Bundle bundle = new Bundle();
             bundle.putString("title", mTextTotallbl.getText().toString());
             bundle.putString("TotalMembers", mTextTotal.getText().toString());
             bundle.putString("TotalUser", responseMLM.getMlm().getUser_network());
             bundle.putString("TotalDriver", responseMLM.getMlm().getDriver_network());
            Activity.launchWithBundle(mContext, RideMMNDetails.class, bundle);

         }
         // Here TotalMembers is already formatted as currency, while the cashback parts are sent
         // unformatted for RideMMNDetails to format.
         if (v == layout_ganho) {
             Bundle bundle = new Bundle();
             bundle.putString("title", mTextGanholbl.getText().toString());
             bundle.putString("TotalMembers", mTextGanho.getText().toString());
             bundle.putString("TotalUser", responseMLM.getMlm().getUser_cashback());
             bundle.putString("TotalDriver", responseMLM.getMlm().getDriver_cashback());
            Activity.launchWithBundle(mContext, RideMMNDetails.class, bundle);

         }
         if (v == layout_viegem) {
             Bundle bundle = new Bundle();
             bundle.putString("title", mTextViegemlbl.getText().toString());
             bundle.putString("TotalMembers", mTextViegem.getText().toString());
             bundle.putString("TotalUser", responseMLM.getMlm().getUser_trips());
             bundle.putString("TotalDriver", responseMLM.getMlm().getDriver_trips());
            Activity.launchWithBundle(mContext, RideMMNDetails.class, bundle);

         }

    }

    /**
     * Null until the first response arrives, and set back to null by any response that has no
     * body.
     */
    ResponseMLM responseMLM;
    private void getMlm(){
        Utils.show(mContext);
        String Token = "Bearer "+sharedHelper.getToken();

       ApiClient.getApiService().getMMN(Token).enqueue(new Callback<ResponseMLM>() {
            @Override
            public void onResponse(Call<ResponseMLM> call, Response<ResponseMLM> response) {
                 // Assigned before the success check, so a response whose isSuccess is false is
                 // still stored and can still open the details screen.
                 responseMLM = response.body();
                if (response.isSuccessful() && responseMLM!=null){
                    Utils.dismiss();
                    if (responseMLM.isSuccess()){
                        mTextTotal.setText(responseMLM.getMlm().getTotal_network());
                        // A null or non-numeric total_cashback makes parseDouble throw. Example:
                        // "12.5" becomes 12.5, format gives "12.50" under a locale that uses a
                        // dot, and the replace makes it "12,50", which is then prefixed with
                        // money_symbols.
                        double d = Double.parseDouble(responseMLM.getMlm().getTotal_cashback()) ;
                        String ee = String.format("%.02f",d);
                        String value = getResources().getString(R.string.money_symbols)+ee.replace('.',',');
                        mTextGanho.setText(value);
                        mTextViegem.setText(responseMLM.getMlm().getTotal_trips());
                    }

                }else {
                    Utils.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseMLM> call, Throwable t) {
                // On a network failure only the dialog is closed, so responseMLM keeps its earlier
                // value and the tiles stay inert on a first load.
                Utils.dismiss();

            }
        });
    }
}
