/*
 * Collects a mobile number, and optionally four CPF fragments, then either completes a
 * social-login sign-up or requests an OTP for that number. Launch extras are copied into fields by
 * processBundle. Views are bound and listeners attached in onCreate, and a sign-in click validates
 * the number. On the social path the stored profile fields and the typed number are posted to
 * SOCIAL_LOGIN. The returned access token is saved, the profile is fetched and cached in
 * SharedHelper, and MainActivity replaces the task. On the other path an OTP is requested through
 * Retrofit and handed, with the extras, to VerifyPhoneActivityAPI.
 */
package com.app.amygouser.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.ToastBuilder;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.Helper.Utils;
import com.app.amygouser.Models.OTP;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Volley.VolleyCallback;
import com.app.amygouser.Volley.VolleyErrorCallback;
import com.app.amygouser.apiretrofit.ApiClient;
import com.hbb20.CountryCodePicker;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SiginMobileActivity extends AppCompatActivity implements View.OnClickListener {

    private Context mContext;
    private RelativeLayout signIn;
    private EditText mobileNumberTwo;

    private CountryCodePicker countryCodePicker;

    SharedHelper sharedHelper = new SharedHelper(this);
    /**
     * Filled from the launching intent's extras and later forwarded unchanged into the
     * SOCIAL_LOGIN body or the verification bundle; each stays null when the intent had no extras
     * or lacked that key.
     */
    private String device_UDID, fb_email, imageURL, unique_id, firstSubString, secondSubString, social_login_type;
    /**
     * Defaults to false when there are no extras or no "isSocialLogin" key, which sends a sign-in
     * click down the OTP path.
     */
    private boolean isSocialLogin;

    /**
     * Number passed in as the "mobile" extra, used only to prefill the input field.
     */
    private String phone;

    private LinearLayout layout_cpf;

    private EditText cpf1, cpf2, cpf3, cpf4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_mobilenumber);
        // Must run before initObjects, which copies phone into the mobile field; reversing them
        // would leave the field empty.
        processBundle();
        initObjects();
        initCallbacks();
        // ANDROID_ID is read once here and reused as device_id in the social login body; any
        // exception leaves a fixed fallback text in its place.
        try {
            device_UDID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            device_UDID = "COULD NOT GET UDID";
            e.printStackTrace();
        }
        // Runs after initObjects because the watchers are attached to the cpf views found there.
        intiEditKeyListener();
    }

    /**
     * Bundle.getString returns null and getBoolean returns false for absent keys, so a partial
     * bundle leaves the missing fields at those defaults.
     */
    private void processBundle() {
        Bundle bundle = getIntent().getExtras();
        Log.e("Object for Bundle", "Inputs" + bundle);
        if (bundle != null) {
            imageURL = bundle.getString("imageURL");
            unique_id = bundle.getString("unique_id");
            fb_email = bundle.getString("fb_email");
            firstSubString = bundle.getString("firstSubString");
            secondSubString = bundle.getString("secondSubString");
            social_login_type = bundle.getString("social_login_type");
            isSocialLogin = bundle.getBoolean("isSocialLogin");
            phone = bundle.getString("mobile");
        }
    }

    /**
     * Chains focus across the CPF boxes: once a box holds more than two characters, focus jumps to
     * the next one. For example, typing "123" into the first box moves the cursor to the second.
     * The fourth box has no watcher, so focus stays there.
     */
    private void intiEditKeyListener() {
        cpf1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                if (text.length() > 2) {
                    cpf1.clearFocus();
                    cpf2.requestFocus();
                }
            }
        });

        cpf2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                if (text.length() > 2) {
                    cpf2.clearFocus();
                    cpf3.requestFocus();
                }
            }
        });

        cpf3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                if (text.length() > 2) {
                    cpf3.clearFocus();
                    cpf4.requestFocus();
                }
            }
        });

    }

    private void initCallbacks() {


        signIn.setOnClickListener(this);
    }

    private void initObjects() {


        mContext = this;
        signIn = (RelativeLayout) findViewById(R.id.signIn);
        countryCodePicker = findViewById(R.id.countryCodePicker);
        mobileNumberTwo = findViewById(R.id.mobileNumberTwo);

        layout_cpf = findViewById(R.id.layout_cpf);

        cpf1 = findViewById(R.id.edit_1);
        cpf2 = findViewById(R.id.edit_2);
        cpf3 = findViewById(R.id.edit_3);
        cpf4 = findViewById(R.id.edit_4);

        // TextView treats a null text as empty, so a missing "mobile" extra yields an empty field.
        mobileNumberTwo.setText(phone);

        Log.e("CPF", "Driver - " + sharedHelper.getCpf());
        if (!sharedHelper.getCpf().equalsIgnoreCase("null") && !sharedHelper.getCpf().isEmpty())
            layout_cpf.setVisibility(View.GONE);
        else layout_cpf.setVisibility(View.GONE);
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump interceptors act on every view this activity
        // inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {

        if (v == signIn) {
            String mobileNumber = mobileNumberTwo.getText().toString().trim();

            // The four boxes are trimmed and joined in order. For example, "123", "456", "789" and
            // "01" give "12345678901". The result is sent only on the social path; the OTP path
            // ignores it.
            String cpf = cpf1.getText().toString().trim() + cpf2.getText().toString().trim() + cpf3.getText().toString().trim() + cpf4.getText().toString().trim();

            // Includes the leading plus, such as "+55", and is taken from the picker at click
            // time.
            String countryCode = countryCodePicker.getSelectedCountryCodeWithPlus();

            // Validation runs on the trimmed text and only checks emptiness and a minimum of nine
            // characters. For example, "12345678" is rejected, while nine digits pass. Both
            // failures show the message as a field error and as a toast.
            if (mobileNumber.isEmpty()) {
                mobileNumberTwo.setError(getResources().getString(R.string.enter_mobile));
                Toast.makeText(this, getResources().getString(R.string.enter_mobile), Toast.LENGTH_LONG).show();

            } else if (mobileNumber.length() < 9) {
                mobileNumberTwo.setError(getResources().getString(R.string.please_enter_valid_mobile));
                Toast.makeText(this, getResources().getString(R.string.please_enter_valid_mobile), Toast.LENGTH_LONG).show();
            } else {
                Log.e("Mobilenew", "" + countryCodePicker.getSelectedCountryCodeWithPlus());

                // The flag from the launch extras picks the flow; only the social path uses
                // countryCode and cpf.
                if (isSocialLogin)
                    sociallogin(mobileNumber, countryCode, cpf);
                else SendOtp(mobileNumber, "SendOtp");


            }

        }

    }


    //cpf validation api
    private void ValidateCpf(String cpf, String mobileNumber, String countryCode) {

        Utils.show(mContext);
        String modifiedUrl = "YOUR_CPF_API_KEY/1/" + cpf;

        ApiCall.getMethodHeadersCPF(SiginMobileActivity.this, UrlHelper.GET_CPF_VALIDATION + modifiedUrl, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {

                ToastBuilder.build(mContext, "CPF Validation Response");

                Log.e("onSuccess", "onSuccess: " + response.toString());

                if (response.optString("status").equalsIgnoreCase("1")) {
                    ToastBuilder.build(mContext, "CPF Validation Success");
                    if (isSocialLogin)
                        sociallogin(mobileNumber, countryCode, cpf);
                    else {
                        try {
                            updatePhoneNumber(mobileNumber, countryCode, cpf);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }, new VolleyErrorCallback() {
            @Override
            public void onErrorCallback(VolleyError error) {
                ToastBuilder.build(SiginMobileActivity.this, "Insira um CPF v\u00e1lido");
                Log.e("error", "error: " + error.toString());
            }
        });

    }


    private void updatePhoneNumber(String mobileNumber, String countryCode, String cpf) throws JSONException {

        // Creating a new JSON object
        JSONObject jsonObject = new JSONObject();
        // Adding data to the object
        jsonObject.put("mobile", mobileNumber);
        jsonObject.put("country_code", countryCode);
        jsonObject.put("cpf", cpf);


        ApiCall.PostMethodHeaders(SiginMobileActivity.this, UrlHelper.UPDATE_PROFILE, jsonObject, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                getProfileData();
            }
        });
    }


    /**
     * Makes no network call itself. It bundles the social extras with the number, OTP and country
     * code, then opens the verification screen. "phoneNumber" carries the argument, while "mobile"
     * and "country_code" are re-read from the views when this runs.
     */
    public void phoneLoginFirebase(String phoneNo, String otp) {

        final Bundle bundle = new Bundle();
        bundle.putString("imageURL", imageURL);
        bundle.putString("social_login_type", social_login_type);
        bundle.putString("firstSubString", firstSubString);
        bundle.putString("secondSubString", secondSubString);
        bundle.putString("fb_email", fb_email);
        bundle.putString("unique_id", unique_id);
        bundle.putString("phoneNumber", phoneNo);
        bundle.putString("country_code", countryCodePicker.getSelectedCountryCodeWithPlus());
        bundle.putString("mobile", mobileNumberTwo.getText().toString().trim());
        bundle.putBoolean("isSocialLogin", isSocialLogin);
        bundle.putString("otp", otp);
        Intent intent = new Intent(this, VerifyPhoneActivityAPI.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Fetches the profile and copies each field of its "data" object into SharedHelper. Only after
     * that does it open MainActivity, so the cached values are written before the next screen
     * starts.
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
                sharedHelper.setReferralCode(objectUser.optString("referal"));
                sharedHelper.setMyId(objectUser.optString("id"));
                sharedHelper.setImageWelcome(objectUser.optString("welcome_image"));
                sharedHelper.setProfilePic(objectUser.optString("picture"));
                sharedHelper.setWalletBalance(objectUser.optString("wallet_balance"));
                sharedHelper.setFleet(objectUser.optString("fleet"));
                sharedHelper.setTimeout(objectUser.optString("time_out"));
                moveMainActivity();
            }
        });
    }

    private void moveMainActivity() {
        // Marks the session as logged in before MainActivity starts.
        sharedHelper.setIsLogged("true");
        Intent mainIntent = new Intent(this, MainActivity.class);
        // Clearing the task removes this screen from the back stack, so Back from MainActivity
        // does not return to sign-in.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
    }

    /**
     * Builds the social-login body from the launch extras plus the typed number, CPF and country
     * code. org.json's put with a null value removes the key, so extras absent from the bundle are
     * left out of the request.
     */
    private void sociallogin(String mobileNumber, String countryCode, String cpf) {
        JSONObject object = new JSONObject();
        try {
            // String concatenation turns a null token into the text "null" rather than dropping
            // the key.
            object.put("device_token", "" + sharedHelper.getFireBaseToken());
            object.put("device_type", "android");
            object.put("device_id", device_UDID);
            object.put("avatar", imageURL);
            object.put("login_by", social_login_type);
            object.put("first_name", firstSubString);
            object.put("last_name", secondSubString);
            object.put("email", fb_email);
            object.put("mobile", mobileNumber);
            object.put("cpf", cpf);
            object.put("country_code", countryCode);
            object.put("social_unique_id", unique_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("Object for Social", "Inputs" + object);

        ApiCall.PostMethod(this, UrlHelper.SOCIAL_LOGIN, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d("Faceboo22121k", "onSuccess: res" + response);
                // The returned access_token is saved before the profile fetch starts; optString
                // yields "" when the key is missing.
                sharedHelper.setToken(response.optString("access_token"));
                getProfileData();
            }
        });
    }

    /**
     * Shows the progress indicator and enqueues the OTP request asynchronously. Every outcome,
     * whether success, unsuccessful response or failure, dismisses the indicator. On the only path
     * that continues, the OTP from the response body is forwarded to phoneLoginFirebase.
     */
    private void SendOtp(String mobilenumber, String request_Type) {
        Utils.show(mContext);
        // request_Type arrives from onClick as the literal "SendOtp".
        Call<OTP> call = ApiClient.getApiService().SendOtp("Bearer  " + sharedHelper.getToken(), mobilenumber, request_Type);
        call.enqueue(new Callback<OTP>() {
            @Override
            public void onResponse(Call<OTP> call, Response<OTP> response) {
                OTP otps = response.body();
                Log.e("response", "" + response.toString());

                // Both a parsed body and a 2xx status are required. Otherwise the indicator is
                // dismissed and the user stays on this screen with no message.
                if (otps != null && response.isSuccessful()) {
                    Utils.dismiss();
                    Toast.makeText(SiginMobileActivity.this, getResources().getString(R.string.verfication_sent), Toast.LENGTH_LONG).show();
                    phoneLoginFirebase(mobilenumber, otps.getOtp());

                } else
                    Utils.dismiss();

            }

            @Override
            public void onFailure(Call<OTP> call, Throwable t) {
                Utils.dismiss();
                Log.e("failure", "" + t.toString());
            }
        });
    }


}
