/*
 * Lets the user share a referral invite through Facebook, WhatsApp or the system chooser, and
 * shows how many users and drivers they have referred. onCreate builds urlToShare once from the
 * share_content text and an invite link carrying the stored referral code, and shows that code. It
 * then starts getReferelCount and attaches one listener per button. Every share button sends the
 * same urlToShare as plain text. getReferelCount builds its own Retrofit service against
 * UrlHelper.BASE_URL and fills the two counters when the response has a body.
 */
package com.app.amygouser.Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.Helper.Utils;
import com.app.amygouser.Models.ReferalCount;
import com.app.amygouser.R;
import com.app.amygouser.apiretrofit.ApiService;
import com.google.gson.GsonBuilder;

import java.util.List;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ShareActivity extends BaseActivity {
    ImageView fbShare, whatsappShare, moreShare,navigation_icon;
    private TextView mTextUserCount, mTextDriversCount;
    String urlToShare;
    TextView referralCode;
    SharedHelper sharedHelper = new SharedHelper(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        fbShare = findViewById(R.id.fbShare);
        // Computed once at creation, so a referral code stored later is not used until the
        // activity is created again.
        urlToShare = this.getResources().getString(R.string.share_content) + " https://share.example/invite/?id=" + sharedHelper.getReferralCode();
        whatsappShare = findViewById(R.id.whatsappShare);
        moreShare = findViewById(R.id.moreShare);
        navigation_icon = findViewById(R.id.navigation_icon);
        referralCode = findViewById(R.id.referralCode);
        referralCode.setText(sharedHelper.getReferralCode());
        
        mTextUserCount = findViewById(R.id.txt_usercount);
        mTextDriversCount = findViewById(R.id.txt_drivercount);

        // Started after both counter views are bound, because the callback writes into them.
        getReferelCount();
        
        fbShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, urlToShare);

                boolean facebookAppFound = false;
                // Finds every activity that accepts a plain-text send. The first one whose package
                // starts with the Facebook app id is pinned with setPackage, so the send goes
                // straight to that app.
                List<ResolveInfo> matches = getPackageManager().queryIntentActivities(shareIntent, 0);
                for (ResolveInfo info : matches) {
                    if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                        shareIntent.setPackage(info.activityInfo.packageName);
                        facebookAppFound = true;
                        break;
                    }
                }

                // Fall back to the web sharer when the Facebook app is not installed
                if (!facebookAppFound) {
                    // The whole share text, not just the link, is appended as the u parameter of
                    // the web sharer, and the result is opened as a view intent.
                    String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + urlToShare;
                    shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
                }

                // Launches either the send intent pinned to the Facebook app or the browser view
                // intent built above.
                startActivity(shareIntent);
            }
        });

        navigation_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        whatsappShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Pinned to the WhatsApp package. If that app is missing, startActivity throws
                // ActivityNotFoundException, which the catch turns into a toast.
                shareIntent.setPackage("com.whatsapp");
                shareIntent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                try {
                    startActivity(shareIntent);

                } catch (ActivityNotFoundException ex) {
                    Utils.toast(ShareActivity.this, "Whatsapp have not been installed.");
                }
            }
        });

        moreShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, urlToShare);
                // The chooser lets the user pick any app that accepts a plain-text send, each time
                // the button is tapped.
                startActivity(Intent.createChooser(shareIntent, "Share with yourFriends"));
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump act on the views this activity inflates. It has
        // to happen here, because attachBaseContext runs before onCreate calls setContentView.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    private void getReferelCount(){
        Utils.show(this);
        // A new Retrofit instance is built on each call, with Gson mapping the JSON body to
        // ReferalCount.
        ApiService apiService = new Retrofit.Builder()
                .baseUrl(UrlHelper.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .build().create(ApiService.class);
        // The first argument is the literal text XMLHttpRequest and the second is the stored token
        // with a Bearer prefix.
        apiService.getReferalCount("XMLHttpRequest","Bearer  " + sharedHelper.getToken()).enqueue(new Callback<ReferalCount>() {
            @Override
            public void onResponse(Call<ReferalCount> call, Response<ReferalCount> response) {
                ReferalCount referalCount = response.body();
                Log.e("response", "" + response.toString());
                if (response.isSuccessful() && referalCount !=null){
                    Utils.dismiss();
                    // String.valueOf turns the counts into text, because setText with an int would
                    // look the number up as a string resource id.
                    mTextUserCount.setText(String.valueOf(referalCount.getUser_referals()));
                    mTextDriversCount.setText(String.valueOf(referalCount.getDriver_referals()));
                } else {
                    Utils.dismiss();
                }
            }
            @Override
            public void onFailure(Call<ReferalCount> call, Throwable t) {
                // On failure the error is logged and the dialog closed, and the counters keep
                // their layout text.
                Log.e("ReferalCount", "" + t.toString());
                Utils.dismiss();
            }
        });
    }
}
