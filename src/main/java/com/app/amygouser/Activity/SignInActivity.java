/*
 * Runs the sign-in screen for three routes: email and password, Facebook through the SDK
 * LoginButton, and Google through a GoogleApiClient. The password route checks the inputs, posts
 * them to the LOGIN endpoint, saves the returned access token, loads the profile into SharedHelper
 * and then calls phoneLogin. The Facebook and Google callbacks instead fill the shared identity
 * fields and call phoneLogin directly, which opens SiginMobileActivity with those fields. onCreate
 * must bind the views before it registers listeners and the Facebook callback. It also asks for
 * fine location shortly after start, and initializes maps once that is granted.
 */
package com.app.amygouser.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.Helper.Utils;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Volley.VolleyCallback;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.maps.MapsInitializer;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {
    ImageView bg_img;
    public static int APP_REQUEST_CODE = 99;
    TextView forgot_password, sign_up;
    Button sign_in;
    EditText emailId, passWord;
    RelativeLayout faceBook, google;
    Context context;
    /**
     * Built in a field initializer with this activity as its context. It stores the access token,
     * the Firebase token and the profile fields that getProfileData copies in and phoneLogin reads
     * back.
     */
    SharedHelper sharedHelper = new SharedHelper(this);
    private GoogleApiClient mGoogleApiClient;
    /**
     * Identity fields are shared by whichever social callback ran last, the Facebook graph
     * callback or handleSignInResult. phoneLogin and sociallogin read them, so on a password
     * sign-in they hold null or whatever an earlier social attempt left.
     */
    private String firstSubString, secondSubString, fb_email, fb_name, unique_id, social_login_type, imageURL, device_UDID, country_code, phoneNumberString;
    /**
     * Set by onClick before each route starts and forwarded unchanged to SiginMobileActivity in
     * phoneLogin.
     */
    boolean isSocialLogin = false;
    private final String TAG = SignInActivity.class.getSimpleName();
    /**
     * Request code 10 links googlesign's startActivityForResult to the matching branch in
     * onActivityResult.
     */
    private final int RC_SIGN_IN = 10;
    /**
     * Created in initSocialLogins. onActivityResult forwards results to it, which is how the
     * LoginButton result reaches the registered FacebookCallback.
     */
    private CallbackManager callbackManager;
    LoginButton fblogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sign_in);

        // The order matters: initListners and initSocialLogins dereference views such as fblogin,
        // so initViews has to run before them.
        initViews();
        initValues();
        initListners();
        initMaps();
        initSocialLogins();
    }

    private void initSocialLogins() {
        // Configure sign-in to request the user's ID, email address, and basic profile. ID and
        // basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
        // enableAutoManage ties the client's connection to this activity's lifecycle and routes
        // connection failures to onConnectionFailed; onDestroy undoes it with stopAutoManage.
        mGoogleApiClient = new GoogleApiClient.Builder(this).enableAutoManage(this, this).addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        // Logs a Base64 SHA digest of each signing certificate, which is the key hash format
        // Facebook Login uses. Lookup failures are only logged and do not stop setup.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.e("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("dfsdfsdf", "error:" + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e("mameee", "error:" + e.getMessage());
        }

        callbackManager = CallbackManager.Factory.create();

        // Register a callback to respond to the user
        fblogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {

                // Asks the Graph API for the user that the new access token belongs to. The fields
                // come from the parameters bundle set below, and onCompleted runs later, after
                // executeAsync.
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        Log.v("facebookSignin", String.valueOf(object));
                        try {
                            // When there is no email, because it was not granted or does not
                            // exist, the SDK session is logged out and an error toast appears, so
                            // the next tap starts a fresh login. Any exception in parsing takes
                            // the same path.
                            if (object.has("email")) {
                                fb_email = object.getString("email");
                                fb_name = object.getString("name");
                                firstSubString = "";
                                secondSubString = "";
                                // Splits on single spaces: "A B" gives "A" and "B"; "A B C" gives
                                // "A" and "B", dropping "C"; a one-word name makes splited[1]
                                // throw, so the whole name becomes the first name and the last
                                // name stays empty.
                                try {
                                    String[] splited = fb_name.split(" ");
                                    firstSubString = splited[0];
                                    secondSubString = splited[1];
                                } catch (Exception e) {
                                    firstSubString = fb_name;
                                    secondSubString = "";
                                }
                                unique_id = object.getString("id");
                                Log.e("unique_id", "unique_id" + unique_id);
                                // The avatar is the public picture URL built from the Graph user
                                // id rather than a field of the response.
                                imageURL = "https://graph.facebook.com/" + unique_id + "/picture?type=large";
                                social_login_type = "facebook";

                                // Goes straight to the mobile-number screen with isSocialLogin
                                // true; this callback posts nothing to the backend.
                                phoneLogin();
                            } else {
                                LoginManager.getInstance().logOut();
                                Toast.makeText(SignInActivity.this, getResources().getString(R.string.fb_error), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            LoginManager.getInstance().logOut();
                            Toast.makeText(SignInActivity.this, getResources().getString(R.string.fb_error), Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                });
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email,gender,birthday");
                request.setParameters(parameters);
                // Returns at once, so the identity fields are filled only when onCompleted runs.
                request.executeAsync();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                Log.v("LoginActivity", String.valueOf(error.getCause()));
            }
        });


    }

    /**
     * Posts the social identity gathered by the Facebook or Google callbacks, plus device
     * identifiers and the phone fields. Like signIn, it then saves the returned access_token and
     * loads the profile, which ends in phoneLogin.
     */
    private void sociallogin() {
        JSONObject params = new JSONObject();
        try {
            // Concatenating with "" turns a null Firebase token into the string "null", so the key
            // is always sent.
            params.put("device_token", "" + sharedHelper.getFireBaseToken());
            params.put("device_type", "android");
            params.put("device_id", device_UDID);
            params.put("avatar", imageURL);
            params.put("login_by", social_login_type);
            params.put("first_name", firstSubString);
            params.put("last_name", secondSubString);
            params.put("email", fb_email);
            params.put("mobile", phoneNumberString);
            params.put("country_code", country_code);
            params.put("social_unique_id", unique_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiCall.PostMethod(SignInActivity.this, UrlHelper.SOCIAL_LOGIN, params, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d("Faceboo22121k", "onSuccess: res");
                sharedHelper.setToken(result.optString("access_token"));
                getProfileData();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so that views inflated in this activity pass through ViewPump's
        // interceptors.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    private void initListners() {
        forgot_password.setOnClickListener(this);
        sign_up.setOnClickListener(this);
        faceBook.setOnClickListener(this);
        google.setOnClickListener(this);
        sign_in.setOnClickListener(this);
    }

    private void initViews() {
        bg_img = findViewById(R.id.bg_img);
        forgot_password = findViewById(R.id.forgot_password);
        sign_up = findViewById(R.id.sign_up);
        sign_in = findViewById(R.id.sign_in);
        emailId = findViewById(R.id.emailId);
        passWord = findViewById(R.id.passWord);
        faceBook = findViewById(R.id.faceBook);
        google = findViewById(R.id.google);
        fblogin = findViewById(R.id.fb_login_button);
    }

    private void initValues() {
        try {
            device_UDID = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            Utils.log(TAG, "Device UDID:" + device_UDID);
        } catch (Exception e) {
            device_UDID = "COULD NOT GET UDID";
            e.printStackTrace();
            Utils.log(TAG, "Failed to complete device UDID");
        }
    }

    @Override
    public void onClick(View v) {
        // Compares views by identity against the fields bound in initViews; each of the five
        // listeners set in initListners leads to one branch.
        if (v == forgot_password) {
            moveForgotpassActivity();
        } else if (v == sign_up) {
            moveRegisterActivity();
        } else if (v == sign_in) {
            isSocialLogin = false;
            // isValidInputs returns the literal "true" or an error message. When validation fails
            // it runs a second time to get the message for the toast.
            if (isValidInputs().equalsIgnoreCase("true")) {
                signIn();
            } else {
                Utils.toast(this, isValidInputs());
            }
        } else if (v == faceBook) {
            isSocialLogin = true;
            // The custom faceBook layout passes the tap on to the SDK LoginButton, so the result
            // reaches the callback registered in initSocialLogins.
            fblogin.performClick();
        } else if (v == google) {
            isSocialLogin = true;
            googlesign();
        }

    }

    /**
     * Checks in a fixed order, and the first failure wins: an email of only spaces trims to empty
     * and reports the email message even if the password is also empty. The password is not
     * trimmed, so "  " passes the empty check.
     */
    private String isValidInputs() {
        if (emailId.getText().toString().trim().length() == 0) {  // email empty
            return getResources().getString(R.string.please_enter_valid_email);
        } else if (passWord.getText().toString().length() == 0) {  // password empty
            return getResources().getString(R.string.please_enter_valid_password);
        } else if (!isEmailValid()) {   // check mail
            return getResources().getString(R.string.please_enter_valid_email_addresss);
        }
        return "true";
    }

    boolean isEmailValid() {
        String email = emailId.getText().toString().trim();
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Chain: LOGIN returns an access_token, which is saved, then getProfileData fills
     * SharedHelper, then phoneLogin opens the mobile screen. Each step starts only from the
     * previous step's success callback.
     */
    private void signIn() {
        isSocialLogin = false;
        ApiCall.PostMethod(SignInActivity.this, UrlHelper.LOGIN, getInputs(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                sharedHelper.setToken(result.optString("access_token"));
                Log.e("dhadhsjd", "access token received");
                getProfileData();
            }
        });
    }

    /**
     * Copies the profile's "data" object into SharedHelper. optString stores "" for any missing
     * key rather than failing.
     */
    private void getProfileData() {
        ApiCall.getMethodHeaders(SignInActivity.this, UrlHelper.PROFILE, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONObject userObject = result.optJSONObject("data");
                sharedHelper.setEmail(userObject.optString("email"));
                sharedHelper.setCpf(userObject.optString("cpf"));
                sharedHelper.setfName(userObject.optString("first_name"));
                sharedHelper.setlName(userObject.optString("last_name"));
                sharedHelper.setMobileNumber(userObject.optString("mobile"));
                sharedHelper.setCountryCode(userObject.optString("country_code"));
                sharedHelper.setReferralCode(userObject.optString("referal"));
                sharedHelper.setMyId(userObject.optString("id"));
                sharedHelper.setImageWelcome(userObject.optString("welcome_image"));
                sharedHelper.setProfilePic(userObject.optString("picture"));
                sharedHelper.setWalletBalance(userObject.optString("wallet_balance"));
                sharedHelper.setFleet(userObject.optString("fleet"));
                // Must come after the setters, because phoneLogin reads the mobile number back
                // from SharedHelper.
                phoneLogin();
            }
        });
    }

    /**
     * The end point shared by every route: password sign-in after the profile loads, and both
     * social callbacks directly. It packs the current identity fields and device data into extras
     * for SiginMobileActivity.
     */
    public void phoneLogin() {
        Bundle bundle = new Bundle();
        bundle.putString("imageURL", imageURL);
        bundle.putString("social_login_type", social_login_type);
        bundle.putString("firstSubString", firstSubString);
        bundle.putString("secondSubString", secondSubString);
        bundle.putString("fb_email", fb_email);
        bundle.putString("unique_id", unique_id);
        bundle.putBoolean("isSocialLogin", isSocialLogin);
        bundle.putString("device_type", "android");
        bundle.putString("device_token", sharedHelper.getFireBaseToken());
        bundle.putString("device_id", device_UDID);
        // On the password route this is the mobile just saved by getProfileData; on a social route
        // it is whatever SharedHelper already held.
        bundle.putString("mobile", sharedHelper.getMobileNumber());

        Intent okIntent = new Intent(SignInActivity.this,SiginMobileActivity.class);
        okIntent.putExtras(bundle);
        startActivity(okIntent);
    }

    /**
     * Builds the body of an OAuth password grant. The username is the raw email text, untrimmed,
     * although validation trimmed it.
     */
    private JSONObject getInputs() {
        JSONObject object = new JSONObject();
        try {
            object.put("username", emailId.getText().toString());
            object.put("password", passWord.getText().toString());
            object.put("device_type", "android");
            object.put("device_token", sharedHelper.getFireBaseToken());
            object.put("device_id", device_UDID);
            object.put("grant_type", "password");
            object.put("client_secret", UrlHelper.CLIENT_SECRET);
            object.put("client_id", UrlHelper.CLIENT_ID);
            object.put("grant_type", "password");
        } catch (Exception e) {
            Log.e("notlogin",e.toString());
        }
        return object;
    }

    /**
     * Launches the Google account picker. Its result comes back through onActivityResult under
     * RC_SIGN_IN.
     */
    private void googlesign() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }

        // Runs for every request code, the Google one included, so the LoginButton flow started
        // from onClick can deliver its result to the callback registered in initSocialLogins.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    /**
     * Chain: UPDATE_PROFILE with the new mobile and country code, then confirmOtp posts to VERIFY,
     * then getProfileData reloads the profile and ends in phoneLogin. A JSONException from
     * building the body goes to the caller.
     */
    private void updatePhoneNumber(String phoneNumber, String countryCode) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("mobile", phoneNumber);
        object.put("country_code", countryCode);

        ApiCall.PostMethodHeaders(this, UrlHelper.UPDATE_PROFILE, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    confirmOtp();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void confirmOtp() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("otp", "1");

        ApiCall.PostMethodHeaders(this, UrlHelper.VERIFY, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                getProfileData();
            }
        });
    }

    /**
     * A failed result does nothing beyond the debug log. A successful one copies the account into
     * the shared identity fields and calls phoneLogin. A NullPointerException, for example from a
     * null account, ends the flow silently.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully
            try {
                GoogleSignInAccount acct = result.getSignInAccount();
                Log.e(TAG, "display name: " + acct.getDisplayName());
                Log.d(TAG, "handleSignInResult: " + acct.getPhotoUrl());
                String personName = acct.getDisplayName();
                // Appending "" turns a missing photo into the string "null" rather than null.
                imageURL = acct.getPhotoUrl() + "";

                fb_email = acct.getEmail();
                unique_id = acct.getId();
                firstSubString = "";
                secondSubString = "";

                // Google supplies given and family names directly, so no splitting is needed as on
                // the Facebook path; either may be null.
                firstSubString = acct.getGivenName();
                secondSubString = acct.getFamilyName();
                social_login_type = "google";

                phoneLogin();
            } catch (NullPointerException e) {
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Uses the client built in onCreate, which runs before onStart, so mGoogleApiClient is
        // already set here.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            Log.d(TAG, "Got cached sign-in");
            GoogleSignInResult result = opr.get();

        } else {
            // Otherwise the silent sign-in completes asynchronously; its result is ignored.
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                }
            });
        }
    }


    /**
     * Releases the client registered with enableAutoManage in initSocialLogins, then disconnects
     * it, once the screen is gone: a pause keeps it for the sign-in in onStart.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mGoogleApiClient.stopAutoManage(this);
        mGoogleApiClient.disconnect();
    }

    private void moveRegisterActivity() {
        Intent okIntent = new Intent(SignInActivity.this, RegisterActivity.class);
        startActivity(okIntent);
    }

    private void moveForgotpassActivity() {
        Intent okIntent = new Intent(SignInActivity.this, ForgotPassword.class);
        startActivity(okIntent);
    }

    /**
     * Marks the user as logged in before launching. NEW_TASK with CLEAR_TASK removes this screen
     * from the back stack, so Back from MainActivity does not come back to sign-in.
     */
    private void moveMainActivity() {
        sharedHelper.setIsLogged("true");
        Intent okIntent = new Intent(SignInActivity.this, MainActivity.class);
        okIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(okIntent);
    }

    private void initMaps() {
        // Posts on this thread's looper with a 500 ms delay, so the permission dialog appears
        // after the screen has drawn.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(SignInActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1 is the case handled in onRequestPermissionsResult, which
                        // may ask again or initialize maps.
                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                    }
                }
            }
        }, 500);
    }

    /**
     * For code 1, a grant initializes maps and a denial repeats the request while the system would
     * still show it (not after "don't ask again"). An empty result means the request was
     * cancelled; it ends the loop without asking again. Results for code 1 are not passed to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MapsInitializer.initialize(this);
                } else if (grantResults.length > 0 && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
                break;
            }
            case 1212: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                break;
            }

        }
        if (requestCode != 1) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
