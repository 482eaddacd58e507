/*
 * Runs the sign-up screen. It collects a referral, names, mobile number, email, password and a CPF
 * split over four fields, checks them locally, then checks the CPF against a remote endpoint
 * before it posts a multipart registration that carries the profile photo. When registration
 * succeeds, the access token and cpf from the response go into SharedHelper and phoneLogin hands
 * off to SiginMobileActivity with a Bundle. Google sign-in takes another path: googlesign starts
 * the picker, onActivityResult routes RC_SIGN_IN to handleSignInResult, and that fills the shared
 * social fields (imageURL, fb_email, unique_id, names, social_login_type) which phoneLogin reads.
 * Photo capture and gallery picks write uploadFile, which the CPF check then requires before it
 * registers.
 */
package com.app.amygouser.Activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.VolleyError;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.ToastBuilder;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.Helper.Utils;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Volley.VolleyCallback;
import com.app.amygouser.Volley.VolleyErrorCallback;
import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.hbb20.CountryCodePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the photo, register and sign-in views; it also implements
 * OnConnectionFailedListener because enableAutoManage(this, this) in initSocialLogins needs a
 * failure listener.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    public static int APP_REQUEST_CODE = 99;

    /**
     * Built with the activity as its context when the instance is constructed, before onCreate
     * runs; every token and profile value this screen saves goes through it.
     */
    SharedHelper sharedHelper = new SharedHelper(this);
    private final String TAG = RegisterActivity.class.getSimpleName();
    Context context;

    /**
     * Filled in initViews; they stay null until onCreate has run it, so listeners and validators
     * must not touch them earlier.
     */
    EditText firstName, lastName, email, passWord, mobileNumber, referral, confirmPassword;
    RelativeLayout registerFacebook, registerGoogle;
    ImageView bg_img;
    Button registerButton;
    TextView sign_up;
    CircleImageView profilePic;
    CountryCodePicker countryCodePicker;


    //    Camera
    private File uploadFile;


    //    google signin
    private final int RC_SIGN_IN = 10;
    /**
     * Built in initSocialLogins and auto-managed with this activity; onStart asks it for a silent
     * sign-in, and onPause stops auto-management and disconnects it.
     */
    private GoogleApiClient mGoogleApiClient;

    private CallbackManager callbackManager;
    /**
     * Set to true by either social button and to false by the register button, then passed as
     * "isSocialLogin" in phoneLogin's bundle so the next screen can tell the flows apart.
     */
    private boolean isSocialLogin = false;
    /**
     * Written by handleSignInResult from the Google account and read back by phoneLogin and
     * sociallogin; they keep their last values for as long as the activity lives.
     */
    private String unique_id, imageURL, social_login_type;
    private String firstSubString;
    private String secondSubString;


    /**
     * fb_email holds the Google account email after handleSignInResult; phoneNumberString and
     * country_code are only read, by sociallogin, in this screen.
     */
    private String fb_email, fb_name, phoneNumberString, country_code;


    /**
     * Set once in initValues to ANDROID_ID, or to a fixed marker text if that lookup throws, and
     * sent as device_id by every request builder here.
     */
    private String device_UDID;

    //    cpf edit text
    private EditText cpf1;
    /**
     * cpf1 to cpf4 are joined in that order, each one trimmed, to form the CPF that onClick
     * validates and getMultipartInputs uploads.
     */
    private EditText cpf2;
    private EditText cpf3;
    private EditText cpf4;


    /**
     * Last gallery result from onActivityResult request code 1; handleimage turns it into a file
     * path.
     */
    private Uri uri;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, or Android throws once the content
        // is set. initViews must run before initListners, because the listeners attach to the
        // views it looks up; initValues then sets device_UDID for later requests.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_register);
        initViews();
        initListners();
        initValues();
        // Builds mGoogleApiClient here, so it already exists when onStart, which always follows
        // onCreate, calls silentSignIn.
        initSocialLogins();
        hideSoftKeyBoard();
    }

    private void moveSignActivity() {
        Intent intent = new Intent(RegisterActivity.this, SignInActivity.class);
        // NEW_TASK with CLEAR_TASK ends this screen's task, so Back from the sign-in screen does
        // not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Falls back to a new, unattached View when nothing has focus, so getWindowToken can be called
     * without a null check.
     */
    private void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        assert imm != null;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    //    google sign in
    private void initSocialLogins() {
        // requestEmail is needed for handleSignInResult to get a value from acct.getEmail().
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage connects and disconnects the client with the activity's lifecycle and
        // sends connection failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this , this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();


        // Log the signing key hash
        try {
            // Takes a SHA digest of each signing certificate and logs it as Base64. Both checked
            // exceptions are swallowed, so a failure simply logs nothing.
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
        }


    }

    /**
     * Sends the social profile fields to SOCIAL_LOGIN. On success it stores access_token and then
     * loads the profile through getProfileData, which decides where the user goes next.
     */
    private void sociallogin() {
        JSONObject object = new JSONObject();
        try {
            // Concatenating with "" turns a null token into the four-letter text "null" rather
            // than leaving the key out.
            object.put("device_token", "" + sharedHelper.getFireBaseToken());
            object.put("device_type", "android");
            object.put("device_id", device_UDID);
            object.put("avatar", imageURL);
            object.put("login_by", social_login_type);
            object.put("first_name", firstSubString);
            object.put("last_name", secondSubString);
            object.put("email", fb_email);
            object.put("mobile", phoneNumberString);
            object.put("country_code", country_code);
            object.put("social_unique_id", unique_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiCall.PostMethod(this, UrlHelper.SOCIAL_LOGIN, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG, "onSuccess: res" + response);
                sharedHelper.setToken("" + response.optString("access_token"));
                getProfileData();
            }
        });
    }

    /**
     * Builds email/password credentials and posts them to SOCIAL_LOGIN. Any exception while
     * building is swallowed, so a partly filled object is still sent.
     */
    private void signIn(String email, String password, String socialUniqueId) {
        JSONObject object = new JSONObject();
        try {
            object.put("email", email);
            object.put("password", password);
            object.put("device_type", "android");
            object.put("device_token", sharedHelper.getFireBaseToken());
            object.put("device_id", device_UDID);
            object.put("social_unique_id", socialUniqueId);
        } catch (Exception e) {

        }
        ApiCall.PostMethod(RegisterActivity.this, UrlHelper.SOCIAL_LOGIN, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // optString yields an empty string when access_token is absent, so the stored
                // token is "" in that case, not null.
                sharedHelper.setToken("" + response.optString("access_token"));
                getProfileData();
            }
        });
    }

    private void initValues() {

        try {
            // ANDROID_ID is read from Settings.Secure; a failure falls back to a fixed string so
            // device_id is never left unset.
            device_UDID = android.provider.Settings.Secure.getString(getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
            Utils.log(TAG, "Device UDID:" + device_UDID);
        } catch (Exception e) {
            device_UDID = "COULD NOT GET UDID";
            e.printStackTrace();
            Utils.log(TAG, "Failed to complete device UDID");
        }
    }

    private void initListners() {
        profilePic.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        sign_up.setOnClickListener(this);

        // The Facebook button only sets the social flag here; no sign-in is started from this
        // listener.
        registerFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSocialLogin = true;

            }
        });

        // Sets the social flag before starting the Google picker, so phoneLogin later reports the
        // social flow.
        registerGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSocialLogin = true;
                googlesign();
            }
        });
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so its inflation interceptors apply to every view
        // this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    /**
     * Looks up every view and ends with intiEditKeyListener, which needs cpf1 to cpf4 to exist
     * already.
     */
    private void initViews() {

        firstName = findViewById(R.id.firstName);
        referral = findViewById(R.id.referral);
        lastName = findViewById(R.id.lastName);
        email = findViewById(R.id.email);
        passWord = findViewById(R.id.passWord);
        mobileNumber = findViewById(R.id.mobileNumber);
        registerButton = findViewById(R.id.registerButton);
        sign_up = findViewById(R.id.sign_up);
        profilePic = findViewById(R.id.profilePic);
        countryCodePicker = findViewById(R.id.countryCodePicker);

        registerFacebook = findViewById(R.id.registerFacebook);
        registerGoogle = findViewById(R.id.registerGoogle);

        confirmPassword = findViewById(R.id.confirmPassword);

        cpf1 = findViewById(R.id.edit_1);
        cpf2 = findViewById(R.id.edit_2);
        cpf3 = findViewById(R.id.edit_3);
        cpf4 = findViewById(R.id.edit_4);

        intiEditKeyListener();
    }

    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle(getResources().getString(R.string.choose_your_option));
        // The dialog offers a single camera item, so index 0 in the switch below is the only
        // choice.
        String[] pictureDialogItems = {
                getResources().getString(R.string.camera)
        };
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // From API 23 on, permissions are asked at runtime under request
                                // code 100 and onRequestPermissionsResult opens the camera after
                                // grant; older versions grant at install and open it at once.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // 100: camera permission request
                                    requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                                } else {
                                    takePhotoFromCamera();
                                }
                                break;
                        }
                    }
                });
        pictureDialog.show();
    }

    private void choosePhotoFromGallary() {
        // Uses request code 1, which onActivityResult handles as a gallery pick; it is reached
        // through permission code 101.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // 1: gallery request
        startActivityForResult(galleryIntent, 1);
    }

    private void takePhotoFromCamera() {
        // No EXTRA_OUTPUT is given, so the camera returns a thumbnail Bitmap under the "data"
        // extra, which onActivityResult case 2 reads.
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // 2: camera request
        startActivityForResult(cameraIntent, 2);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("requestCode", requestCode + "");
        switch (requestCode) {
            case 100: // camera permission
                // Needs at least two results, with the first two granted (camera and read
                // storage); the third, write storage, is not checked. For example, [GRANTED,
                // DENIED, GRANTED] shows the camera error toast.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    takePhotoFromCamera();
                } else {
                    Utils.toast(this, getResources().getString(R.string.camera_permission_error));
                }
                break;

            case 101: // storage permission
                // Code 101 checks only the first result before it opens the gallery.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choosePhotoFromGallary();
                } else {
                    Utils.toast(this, getResources().getString(R.string.storage_permission_error));
                }
        }
        if (requestCode != 100) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not checked; each case guards only on data being non-null, so a cancelled
        // pick that returns no data changes nothing.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1: // gallery
                if (data != null) {
                    uri = data.getData();
                    if (uri != null) {
                        handleimage(uri);
                    } else {
                        Utils.toast(this, "Unable to select image");
                    }
                }
                break;
            case 2: // camera
                if (data != null) {
                    // Saves the thumbnail through Utils.getImageUri, resolves it back to a
                    // filesystem path, and only shows the preview if that file exists; uploadFile
                    // is set either way.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    Uri imageUri = Utils.getImageUri(getApplicationContext(), bitmap);

                    uploadFile = new File(Utils.getRealPathFromURI(this,imageUri));


                    if(uploadFile.exists()){
                        profilePic.setImageBitmap(bitmap);
                    }

                }
                break;
        }

            // RC_SIGN_IN (10) is checked after the switch because it matches neither 1 nor 2, so
            // the three request codes never overlap.
            if(requestCode==RC_SIGN_IN){

                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                handleSignInResult(result);
            }

    }

    /**
     * Starts an authenticated chain: it updates the mobile number and country code, then on
     * success calls confirmOtp, which in turn calls getProfileData.
     */
    private void updatePhoneNumber(final String phoneNumberString, String country_code) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("mobile", phoneNumberString);
        object.put("country_code", country_code);
        ApiCall.PostMethodHeaders(this, UrlHelper.UPDATE_PROFILE, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    confirmOtp();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts an otp field with headers to VERIFY; on success it reloads the profile, and that
     * decides between phone verification and the main screen.
     */
    private void confirmOtp() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("otp", "1");
        ApiCall.PostMethodHeaders(this, UrlHelper.VERIFY, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                getProfileData();
            }
        });
    }



    private void googlesign() {
        // The result comes back in onActivityResult under RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d(TAG, "handleSignInResult:" + result.isSuccess());
        // A failed result is only logged. On success, the account's fields overwrite the shared
        // social fields, and any NullPointerException (such as a null account) is swallowed, so no
        // handoff happens then.
        if (result.isSuccess()) {
            try {
                GoogleSignInAccount acct = result.getSignInAccount();
                Log.e(TAG, "display name: " + acct.getDisplayName());

                Log.d(TAG, "handleSignInResult: "+acct.getPhotoUrl());
                // Concatenating with "" turns a missing photo URL into the text "null".
                imageURL = "" + acct.getPhotoUrl();
                fb_email = acct.getEmail();
                unique_id = acct.getId();
                firstSubString = "";
                secondSubString = "";
                firstSubString = acct.getGivenName();
                secondSubString = acct.getFamilyName();

                // Marks the flow as Google before phoneLogin copies social_login_type into the
                // bundle.
                social_login_type = "google";

                phoneLogin();

            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // If cached credentials are valid, opr.isDone() is true and opr.get() returns at once;
        // otherwise an empty callback is registered for the pending result.
        OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(mGoogleApiClient);
        if (opr.isDone()) {
            // If the user's cached credentials are valid, the OptionalPendingResult will be "done"
            // and the GoogleSignInResult will be available instantly.
            Log.d(TAG, "Got cached sign-in");
            GoogleSignInResult result = opr.get();

        } else {
            opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
                @Override
                public void onResult(GoogleSignInResult googleSignInResult) {
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops auto-management before disconnecting, so the client no longer follows this
        // activity's lifecycle after it is paused.
        mGoogleApiClient.stopAutoManage(this);
        mGoogleApiClient.disconnect();
    }



    private void handleimage(Uri uri) {
        // Resolves the content Uri to a path twice: once for the Glide preview and once for
        // uploadFile, so the preview and the uploaded file come from the same path.
        Glide.with(this).load(Utils.getRealPathFromURI(this,uri)).into(profilePic);
        uploadFile = new File(Utils.getRealPathFromURI(this,uri));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onClick(View v) {
        // Compares views by identity in three separate ifs, so each click matches at most one
        // branch.
        if (v == profilePic) {
            showPictureDialog();
        }

        if (v == registerButton) {
            isSocialLogin = false;

            // Joins the trimmed CPF parts, e.g. "123", "456", "789", "09" gives "12345678909".
            String cpfNumber = cpf1.getText().toString().trim()+cpf2.getText().toString().trim()+cpf3.getText().toString().trim()+cpf4.getText().toString().trim();

            // isValidInputs returns the text "true" on success or the message for the first
            // failing field, so only "true" leads to the remote CPF check.
            String valid = isValidInputs(cpfNumber);
            Log.e("validateCPf",""+valid);

            if(valid.equalsIgnoreCase("true")) {
                ValidateCpf(cpfNumber);
            }
        }

        if(v == sign_up){
            moveSignActivity();
        }
    }

    private void ValidateCpf(String cpf) {

        // Calls Utils.show with this activity before the request goes out.
        Utils.show(this);

        String CPfValidateInputs = "YOUR_CPF_API_TOKEN/1/"+cpf;

        // Sends a GET with headers to GET_CPF_VALIDATION followed by the literal path segment and
        // the CPF digits.
        ApiCall.getMethodHeadersCPF(this, UrlHelper.GET_CPF_VALIDATION+CPfValidateInputs, new VolleyCallback() {

            @Override
            public void onSuccess(JSONObject response) {



               Log.e("onSuccess","onSuccess: "+response.toString());

                // A "status" of "1" counts as a valid CPF; registration then also needs
                // uploadFile, or a toast asks for a profile photo. Any other status shows the
                // response's "erro" text.
                if(response.optString("status").equalsIgnoreCase("1")) {
                    ToastBuilder.build(RegisterActivity.this,"Sucesso na validação do CPF");
                    // go For registration
                    if(uploadFile!=null) {
                        registerWithImage();
                    } else {
                        ToastBuilder.build(RegisterActivity.this,"Faça upload da foto do perfil ");

                    }
                } else {
                    Utils.toast(RegisterActivity.this,response.optString("erro"));

                }

            }
        }, new VolleyErrorCallback() {
            @Override
            public void onErrorCallback(VolleyError error) {
                // Network or HTTP failures show a fixed invalid-CPF toast and log the Volley
                // error.
                ToastBuilder.build(RegisterActivity.this,"Insira um CPF válido");
                Log.e("error","error: "+error.toString());

            }
        });

    }



    private void registerWithoutImage() {
        // Posts getNormalInputs as JSON to REGISTER; the response must contain a "data" object
        // that itself holds an "access_token" object with "accessToken".
        ApiCall.PostMethod(RegisterActivity.this, UrlHelper.REGISTER, getNormalInputs(),new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.e(TAG, "onSuccess:" + response);
                JSONObject jsonData = response.optJSONObject("data");
                JSONObject jsonAccessToken = jsonData.optJSONObject("access_token");

                sharedHelper.setToken(jsonAccessToken.optString("accessToken"));
                sharedHelper.setCpf(jsonData.optString("cpf"));
                phoneLogin();
            }
        });
    }

    private void signIn() {
        // Posts getInputs to LOGIN, then stores access_token and loads the profile.
        ApiCall.PostMethod(this, UrlHelper.LOGIN, getInputs(), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                sharedHelper.setToken("" + response.optString("access_token"));
                getProfileData();
            }
        });
    }


    private void getProfileData() {
        // Copies the profile fields from "data" into SharedHelper; welcome_image is read from the
        // top-level response, not from "data".
        ApiCall.getMethodHeaders(this, UrlHelper.PROFILE, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG, "onSuccess: " + response);
                JSONObject jsonData = response.optJSONObject("data");
                // The logged-in flag is set before routing, so it is already "true" even when the
                // user is sent on to phone verification.
                sharedHelper.setIsLogged("true");
                sharedHelper.setEmail(jsonData.optString("email"));
                sharedHelper.setCpf(jsonData.optString("cpf"));
                sharedHelper.setfName(jsonData.optString("first_name"));
                sharedHelper.setlName(jsonData.optString("last_name"));
                sharedHelper.setMobileNumber(jsonData.optString("mobile"));
                sharedHelper.setCountryCode(jsonData.optString("country_code"));
                sharedHelper.setReferralCode(jsonData.optString("referal"));
                sharedHelper.setMyId(jsonData.optString("id"));
                sharedHelper.setImageWelcome(response.optString("welcome_image"));
                sharedHelper.setProfilePic(jsonData.optString("picture"));
                sharedHelper.setWalletBalance(jsonData.optString("wallet_balance"));
                sharedHelper.setFleet(jsonData.optString("fleet"));
                sharedHelper.setTimeout(jsonData.optString("time_out"));
                // An otp_activation of "0" sends the user to phone verification through
                // phoneLogin; any other value, including a missing one, goes to MainActivity.
                if (jsonData.optString("otp_activation").equalsIgnoreCase("0")) {
                    phoneLogin();
                }else{
                    moveMainActivity();
                }
            }
        });
    }


    private void moveMainActivity() {
        // Sets the logged-in flag again before it clears the task, so MainActivity becomes the
        // only screen left.
        sharedHelper.setIsLogged("true");
        Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }


    /**
     * Builds a password-grant body: the email field is sent as "username", together with the
     * client id, client secret and device fields.
     */
    private JSONObject getInputs() {
        JSONObject object = new JSONObject();
        try {
            object.put("username", email.getText().toString());
            object.put("password", passWord.getText().toString());
            object.put("device_type", "android");
            object.put("device_token", sharedHelper.getFireBaseToken());
            object.put("device_id", device_UDID);
            object.put("client_secret", UrlHelper.CLIENT_SECRET);
            object.put("client_id", UrlHelper.CLIENT_ID);
            object.put("grant_type", "password");
        } catch (Exception e) {

        }
        return object;
    }

    public void phoneLogin() {

        // Bundles the social fields as they stand, so after a manual registration they hold
        // whatever values they had, possibly null. The mobile value is the field's current text,
        // which may be empty in the Google flow.
        Bundle bundle = new Bundle();
        bundle.putString("imageURL", imageURL);
        bundle.putString("social_login_type", social_login_type);
        bundle.putString("firstSubString", firstSubString);
        bundle.putString("secondSubString", secondSubString);
        bundle.putString("fb_email", fb_email);
        bundle.putString("unique_id", unique_id);
        bundle.putBoolean("isSocialLogin", isSocialLogin);
        bundle.putString("mobile", mobileNumber.getText().toString());

        Intent intent = new Intent(this, SiginMobileActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);

    }

    private String isValidInputs(String cpf) {
        // Checks fields top to bottom and stops at the first failure, which gets focus and an
        // error mark; the order of these checks decides which field the user is sent to.
        if (referral.getText().toString().length() == 0) {
            referral.requestFocus();
            referral.setError(getResources().getString(R.string.please_enter_valid_refferal));
            return getResources().getString(R.string.please_enter_valid_refferal);
        } else if (firstName.getText().toString().length() == 0) {
            firstName.requestFocus();
            firstName.setError(getResources().getString(R.string.please_enter_valid_firstname));
            return getResources().getString(R.string.please_enter_valid_firstname);
        } else if (lastName.getText().toString().length() == 0) {
            lastName.requestFocus();
            lastName.setError(getResources().getString(R.string.please_enter_valid_lastname));
            return getResources().getString(R.string.please_enter_valid_lastname);
        } else if (mobileNumber.getText().toString().length() == 0) {
            mobileNumber.requestFocus();
            mobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile));
            return getResources().getString(R.string.please_enter_valid_mobile);
        } else if (email.getText().toString().length() == 0) {
            email.requestFocus();
            email.setError(getResources().getString(R.string.please_enter_valid_email));
            return getResources().getString(R.string.please_enter_valid_email);
        } else if (passWord.getText().toString().length() <= 5) {
            passWord.requestFocus();
            passWord.setError(getResources().getString(R.string.please_enter_valids_password));
            return getResources().getString(R.string.please_enter_valids_password);
        } else if (!confirmPassword.getText().toString().equals(passWord.getText().toString())) {
            confirmPassword.requestFocus();
            confirmPassword.setError(getResources().getString(R.string.password_and_confirm_password));
            return getResources().getString(R.string.password_and_confirm_password);
        } else if (!isEmailValid(email.getText().toString())) {
            email.requestFocus();
            email.setError(getResources().getString(R.string.please_enter_valid_email_addresss));
            return getResources().getString(R.string.please_enter_valid_email_addresss);
        }else if (cpf.length() == 0) {
            ToastBuilder.build(this,"Please Enter CPF");
            return "Please Enter CPF";
        }

        return "true";
    }

    boolean isEmailValid(CharSequence email) {
        // Matches the whole string against Android's built-in EMAIL_ADDRESS pattern.
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }


//    To register the image

    private void registerWithImage() {
        // Sends the form map and uploadFile as a multipart request to REGISTER; getMultipartInputs
        // is called again for the request, so the form fields are read once more at send time.
        Log.e("Filename",""+uploadFile);
        Log.e("getMultipartInputs",""+getMultipartInputs().keySet().toString());

        ApiCall.multiPartRegister(this, UrlHelper.REGISTER,getMultipartInputs(),uploadFile, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.e(TAG, "onSuccess:" + response);
                // Nothing happens when the response has no "success" key. "true" stores the cpf
                // and the nested accessToken, then hands off to phoneLogin; any other value shows
                // error_message if present, otherwise message.
                if(response.has("success")) {
                    if (response.optString("success").equalsIgnoreCase("true")) {

                        JSONObject jsonData = response.optJSONObject("data");

                        JSONObject jsonAccessToken = jsonData.optJSONObject("access_token");
                        sharedHelper.setCpf(jsonData.optString("cpf"));
                        sharedHelper.setToken(jsonAccessToken.optString("accessToken"));
                        phoneLogin();

                    } else {

                        if(response.has("error_message")) {
                            ToastBuilder.build(RegisterActivity.this, response.optString("error_message"));

                        }else {
                            ToastBuilder.build(RegisterActivity.this, response.optString("message"));

                        }
                    }
                }
            }
        });
    }

    // Moves focus to the next CPF field once a field holds more than two characters
    private void intiEditKeyListener(){

        // cpf4 gets no watcher because it is the last field. Typing a third character into cpf1
        // makes its length 3, which is over 2, so focus moves to cpf2; pasting longer text
        // triggers the same move.
        cpf1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if(editable.toString().length() > 2 ){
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

                if(editable.toString().length() > 2 ){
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

                if(editable.toString().length() > 2 ){
                    cpf3.clearFocus();
                    cpf4.requestFocus();
                }

            }
        });

    }


    private Map<String, String> getMultipartInputs() {

        // Joins the CPF parts the same way onClick does, so the uploaded cpf matches the one that
        // passed the remote check.
        String cpfNumber = cpf1.getText().toString().trim()+cpf2.getText().toString().trim()+cpf3.getText().toString().trim()+cpf4.getText().toString().trim();

        // The picker gives the selected country's dialling code, which is sent separately from the
        // mobile number.
        String selectedCountryCode = countryCodePicker.getSelectedCountryCode();

        Map<String, String> params=new HashMap<>();
        params.put("device_type", "android");
        params.put("device_id", device_UDID);
        params.put("device_token", "" + sharedHelper.getFireBaseToken());
        params.put("login_by", "manual");
        params.put("first_name", firstName.getText().toString());
        params.put("last_name", lastName.getText().toString());
        params.put("email",email.getText().toString());
        params.put("password", passWord.getText().toString());
        // Sends the password field as the confirmation too; isValidInputs has already required
        // both fields to match.
        params.put("password_confirmation", passWord.getText().toString());
        params.put("referral", referral.getText().toString());
        params.put("mobile", mobileNumber.getText().toString());
        params.put("country_code", selectedCountryCode);
        // An empty social_unique_id, together with login_by "manual", marks this as a non-social
        // registration.
        params.put("social_unique_id", "");
        params.put("grant_type", "password");
        params.put("client_secret", UrlHelper.CLIENT_SECRET);
        params.put("client_id", UrlHelper.CLIENT_ID);
        params.put("cpf", cpfNumber);

        return params;
    }


    private JSONObject getNormalInputs() {
        // Holds the same manual-registration fields as getMultipartInputs but as JSON, without cpf
        // or social_unique_id; a JSONException is printed and the partly built object is still
        // returned.
        JSONObject object = new JSONObject();
        try {

            String selectedCountryCode = countryCodePicker.getSelectedCountryCode();

            object.put("device_token", "" + sharedHelper.getFireBaseToken());
            object.put("device_type", "android");
            object.put("device_id", device_UDID);
            object.put("login_by", "manual");
            object.put("first_name", firstName.getText().toString());
            object.put("last_name", lastName.getText().toString());
            object.put("email",email.getText().toString());
            object.put("password", passWord.getText().toString());
            object.put("password_confirmation", passWord.getText().toString());
            object.put("referral", referral.getText().toString());
            object.put("mobile", mobileNumber.getText().toString());
            object.put("country_code", selectedCountryCode);
            object.put("grant_type", "password");
            object.put("client_secret", UrlHelper.CLIENT_SECRET);
            object.put("client_id", UrlHelper.CLIENT_ID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }


}
