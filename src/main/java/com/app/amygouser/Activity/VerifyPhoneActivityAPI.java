/*
 * Compares the typed code with the otp extra, and sends any request only when they match. On a
 * match, one of two chains of server calls runs, each step started from the previous call's
 * success callback. A normal account runs UPDATE_PROFILE, then VERIFY, then PROFILE. A social
 * sign-in runs SOCIAL_LOGIN, stores its access_token, then runs PROFILE. No callback here handles
 * errors, so a failed call ends its chain after ApiCall's toast. The user stays on this screen and
 * may press verify again.
 */
package com.app.amygouser.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.Helper.Utils;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Volley.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the code typed against the otp SiginMobileActivity received from sendOTP. The right code
 * saves the number (UPDATE_PROFILE then VERIFY), or for a social sign-in logs in with it
 * (SOCIAL_LOGIN); then the profile is reloaded and MainActivity opens on a cleared task.
 */
public class VerifyPhoneActivityAPI extends BaseActivity {

    EditText otpCode;
    Button verify;
    SharedHelper sharedHelper = new SharedHelper(this);
    /**
     * All are filled from the launching intent's extras. Without extras they stay null, and every
     * code is then rejected, because a non-null String never equals null.
     */
    private String otp, mobile, country_code, imageURL, social_login_type, firstSubString, secondSubString, fb_email, unique_id, device_UDID;
    /**
     * Defaults to false without extras, which chooses the phone-update chain.
     */
    private boolean isSocialLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            otp = bundle.getString("otp");
            mobile = bundle.getString("mobile");
            country_code = bundle.getString("country_code");
            isSocialLogin = bundle.getBoolean("isSocialLogin");
            imageURL = bundle.getString("imageURL");
            social_login_type = bundle.getString("social_login_type");
            firstSubString = bundle.getString("firstSubString");
            secondSubString = bundle.getString("secondSubString");
            fb_email = bundle.getString("fb_email");
            unique_id = bundle.getString("unique_id");
        }
        try {
            // ANDROID_ID is sent as device_id in the social-login body. If the lookup throws, the
            // fixed text is sent instead.
            device_UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            device_UDID = "COULD NOT GET UDID";
        }
        otpCode = findViewById(R.id.otpCode);
        verify = findViewById(R.id.verify);
        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming lets surrounding spaces pass. For example, " 1234 " matches an otp of
                // "1234".
                String code = otpCode.getText().toString().trim();
                if (!code.equals(otp)) {
                    Utils.toast(VerifyPhoneActivityAPI.this, getResources().getString(R.string.verify_invalid_otp));
                    return;
                }
                try {
                    // The branch only picks which chain starts. A JSONException here can come only
                    // from building a request body, not from the network.
                    if (isSocialLogin) sociallogin();
                    else updatePhoneNumber(code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the number to UPDATE_PROFILE with the auth headers. VERIFY is called only after this
     * succeeds, so the server holds the new number by the time the code is confirmed.
     */
    private void updatePhoneNumber(final String code) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("mobile", mobile);
        object.put("country_code", country_code);
        ApiCall.PostMethodHeaders(this, UrlHelper.UPDATE_PROFILE, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    confirmOtp(code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The code has already matched otp locally, and this call confirms it with the server. Its
     * success is the only way the normal chain reaches the profile reload.
     */
    private void confirmOtp(String code) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("otp", code);
        ApiCall.PostMethodHeaders(this, UrlHelper.VERIFY, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                getProfileData();
            }
        });
    }

    /**
     * Builds the sign-in body from the social extras, the stored FCM token and the device id. It
     * is sent with PostMethod, without auth headers, because the token only arrives in this call's
     * answer.
     */
    private void sociallogin() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("device_token", "" + sharedHelper.getFireBaseToken());
        object.put("device_type", "android");
        object.put("device_id", device_UDID);
        object.put("avatar", imageURL);
        object.put("login_by", social_login_type);
        object.put("first_name", firstSubString);
        object.put("last_name", secondSubString);
        object.put("email", fb_email);
        object.put("mobile", mobile);
        object.put("country_code", country_code);
        object.put("social_unique_id", unique_id);
        ApiCall.PostMethod(this, UrlHelper.SOCIAL_LOGIN, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                // The token must be saved before getProfileData runs, because the PROFILE call
                // reads it for its Authorization header. A missing access_token is stored as "".
                sharedHelper.setToken(result.optString("access_token"));
                getProfileData();
            }
        });
    }

    /**
     * Shared last step of both chains. It copies the user's details from the answer's "data"
     * object into SharedHelper.
     */
    private void getProfileData() {
        ApiCall.getMethodHeaders(this, UrlHelper.PROFILE, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject objectUser = response.optJSONObject("data");
                sharedHelper.setEmail(objectUser.optString("email"));
                sharedHelper.setCpf(objectUser.optString("cpf"));
                sharedHelper.setfName(objectUser.optString("first_name"));
                sharedHelper.setlName(objectUser.optString("last_name"));
                sharedHelper.setMobileNumber(objectUser.optString("mobile"));
                sharedHelper.setCountryCode(objectUser.optString("country_code"));
                // The server's key is spelled "referal", and its value is stored under
                // SharedHelper's referral_code key.
                sharedHelper.setReferralCode(objectUser.optString("referal"));
                sharedHelper.setMyId(objectUser.optString("id"));
                sharedHelper.setImageWelcome(objectUser.optString("welcome_image"));
                sharedHelper.setProfilePic(objectUser.optString("picture"));
                sharedHelper.setWalletBalance(objectUser.optString("wallet_balance"));
                sharedHelper.setFleet(objectUser.optString("fleet"));
                sharedHelper.setTimeout(objectUser.optString("time_out"));
                // Runs only after every value has been written, so MainActivity reads the freshly
                // loaded profile.
                moveMainActivity();
            }
        });
    }

    private void moveMainActivity() {
        // The logged-in flag is set only here, after a successful profile load.
        sharedHelper.setIsLogged("true");
        Intent mainIntent = new Intent(this, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the current task first. This screen and the
        // screens beneath it are gone, so Back from MainActivity can't return to them.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
    }
}
