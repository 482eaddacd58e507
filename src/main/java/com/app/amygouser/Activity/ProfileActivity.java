/*
 * Displays and edits the user's profile. onCreate requests the profile from the server, the
 * callback stores every field in SharedHelper, and setData copies the stored values into the form
 * and locks it. The profile button toggles on isEditEnabled: in view mode it unlocks the fields,
 * and in edit mode it saves. A save sends a JSON post when no picture was chosen and a multipart
 * request with the file otherwise, and each successful save fetches the profile again, which
 * relocks the form. A new picture comes from a gallery-or-camera dialog, passes a runtime
 * permission request on API 23 and later, and arrives in onActivityResult, which sets uploadFile.
 */
package com.app.amygouser.Activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.Helper.Utils;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Volley.VolleyCallback;
import com.bumptech.glide.Glide;
import com.hbb20.CountryCodePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * edit1 to edit4 hold one CPF value split into groups of 3, 3, 3 and 2 characters; both save
     * paths join them back in that order.
     */
    EditText firstName, lastName, email, mobileNumber, edit1, edit2, edit3, edit4;
    CountryCodePicker countryCodePicker;
    Button profileButton;
    private ImageView navigation_icon;
    CircleImageView profilePic;
    Button changePassword;
    RelativeLayout editIcon;
    /**
     * True means the form is editable. It starts true and only becomes false once setData runs
     * after the first profile response, so until then the profile button saves instead of
     * unlocking, and the picture can be tapped.
     */
    Boolean isEditEnabled = true;
    private Uri uri;
    SharedHelper sharedHelper = new SharedHelper(this);
    /**
     * Image chosen from the gallery or camera. Null means saves use the plain JSON update;
     * non-null switches them to the multipart upload.
     */
    private File uploadFile;
    private final String TAG = ProfileActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        initViews();
        initListeners();
        getData();
        // The watchers react to every text change, programmatic ones included, so setData filling
        // the boxes can move focus as well.
        intiEditKeyListener();
    }

    /**
     * Chains focus through the CPF boxes: once a box holds more than two characters (three, the
     * size of each of the first groups), focus moves to the next box. edit4 is last and gets no
     * watcher.
     */
    private void intiEditKeyListener() {
        edit1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 2) {
                    edit1.clearFocus();
                    edit2.requestFocus();
                }
            }
        });

        edit2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 2) {
                    edit2.clearFocus();
                    edit3.requestFocus();
                }
            }
        });
        edit3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 2) {
                    edit3.clearFocus();
                    edit4.requestFocus();
                }
            }
        });
    }

    /**
     * Fills the form from SharedHelper rather than from the response directly, so it shows
     * whatever getData just stored, then calls disableValues to return to view mode.
     */
    private void setData() {
        profileButton.setVisibility(View.VISIBLE);
        firstName.setText(sharedHelper.getfName());
        lastName.setText(sharedHelper.getlName());
        email.setText(sharedHelper.getEmail());
        if (sharedHelper.getCpf() != null) {
            // Skips empty values and the literal text "null", which org.json's optString yields
            // for a JSON null. Any other value needs at least 11 characters or substring throws.
            // For example, "12345678901" splits into "123", "456", "789" and "01".
            if (!sharedHelper.getCpf().isEmpty() && !sharedHelper.getCpf().equalsIgnoreCase("null")) {
                edit1.setText(sharedHelper.getCpf().substring(0, 3));
                edit2.setText(sharedHelper.getCpf().substring(3, 6));
                edit3.setText(sharedHelper.getCpf().substring(6, 9));
                edit4.setText(sharedHelper.getCpf().substring(9, 11));
            }
        }
        mobileNumber.setText(sharedHelper.getMobileNumber());
        try {
            countryCodePicker.setCountryForPhoneCode(Integer.parseInt(sharedHelper.getCountryCode()));
        } catch (Exception e) {
            // missing or non-numeric country code keeps the picker's default
        }
        String imageUrl = sharedHelper.getProfilePic();
        Log.d(TAG, "setData: " + imageUrl);
        // Glide shows the grey profile placeholder while loading; a null URL leaves the current
        // picture untouched.
        if (imageUrl != null) {
            Glide.with(this).load(imageUrl).
                    placeholder(getResources().getDrawable(R.drawable.ic_profile_user_grey))
                    .dontAnimate().into(profilePic);
        }
        disableValues();
    }

    private void getData() {

        // The callback expects a data object in the response and stores its fields in SharedHelper
        // before calling setData, which reads them back from there. Both save paths call this
        // again after success.
        ApiCall.getMethodHeaders(this, UrlHelper.PROFILE, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {

                JSONObject data = result.optJSONObject("data");
                sharedHelper.setEmail(data.optString("email"));
                sharedHelper.setCpf(data.optString("cpf"));
                sharedHelper.setfName(data.optString("first_name"));
                sharedHelper.setlName(data.optString("last_name"));
                sharedHelper.setReferralCode(data.optString("referal"));
                sharedHelper.setMobileNumber(data.optString("mobile"));
                sharedHelper.setProfilePic(data.optString("picture"));
                sharedHelper.setImageWelcome(data.optString("welcome_image"));
                sharedHelper.setCountryCode(data.optString("country_code"));
                sharedHelper.setMyId(data.optString("id"));
                sharedHelper.setFleet(data.optString("fleet"));
                sharedHelper.setTimeout(data.optString("time_out"));

                setData();
            }
        });
    }

    private void initListeners() {
        profileButton.setOnClickListener(this);
        navigation_icon.setOnClickListener(this);
        changePassword.setOnClickListener(this);
        profilePic.setOnClickListener(this);
    }

    private void initViews() {
        firstName = findViewById(R.id.firstName);
        lastName = findViewById(R.id.lastName);
        email = findViewById(R.id.email);
        edit1 = findViewById(R.id.edit_1);
        edit2 = findViewById(R.id.edit_2);
        edit3 = findViewById(R.id.edit_3);
        edit4 = findViewById(R.id.edit_4);
        mobileNumber = findViewById(R.id.mobileNumber);
        countryCodePicker = findViewById(R.id.countryCodePicker);
        profileButton = findViewById(R.id.profileButton);
        navigation_icon = findViewById(R.id.navigation_icon);
        profilePic = findViewById(R.id.profilePic);
        changePassword = findViewById(R.id.changePassword);
        editIcon = findViewById(R.id.editIcon);
    }

    /**
     * Wraps the base context with ViewPump, as PaymentActivity does, so its inflation interceptors
     * apply here.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onClick(View v) {
        if (v == profileButton) {
            setEditLayout();
        } else if (v == navigation_icon) {
            onBackPressed();
        } else if (v == changePassword) {
            moveChangePasswordACtivity();
        } else if (v == profilePic) {
            // The picture opens the chooser only in edit mode; in view mode the tap does nothing.
            if (isEditEnabled) {
                showPictureDialog();
            }
        }
    }

    /**
     * Toggle keyed on isEditEnabled: view mode unlocks the form, and edit mode submits it. The
     * form returns to view mode only when the follow-up getData succeeds and setData runs.
     */
    private void setEditLayout() {
        if (!isEditEnabled) {
            enableValues();
        } else {
            try {
                updateValues();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void moveChangePasswordACtivity() {
        Intent intent = new Intent(ProfileActivity.this, ChangePasswordActivity.class);
        startActivity(intent);
    }

    /**
     * View mode locks every form field, relabels the button with the edit string and hides
     * editIcon; enableValues is the exact inverse.
     */
    private void disableValues() {
        profileButton.setText(getResources().getString(R.string.edit));
        isEditEnabled = false;
        firstName.setEnabled(false);
        email.setEnabled(false);
        edit1.setEnabled(false);
        edit2.setEnabled(false);
        edit3.setEnabled(false);
        edit4.setEnabled(false);
        lastName.setEnabled(false);
        mobileNumber.setEnabled(false);
        countryCodePicker.setEnabled(false);
        editIcon.setVisibility(View.GONE);

    }

    private void enableValues() {
        isEditEnabled = true;
        firstName.setEnabled(true);
        email.setEnabled(true);
        edit1.setEnabled(true);
        edit2.setEnabled(true);
        edit3.setEnabled(true);
        edit4.setEnabled(true);
        lastName.setEnabled(true);
        mobileNumber.setEnabled(true);
        countryCodePicker.setEnabled(true);
        profileButton.setText(getResources().getString(R.string.save));
        editIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the request type by uploadFile. uploadFile is not cleared after a successful upload,
     * so once a picture is picked, every later save from this screen takes the multipart path.
     */
    private void updateValues() throws JSONException {
        if (uploadFile == null) {
            ApiCall.PostMethodHeaders(this, UrlHelper.UPDATE_PROFILE, getUpateInputs(), new VolleyCallback() {
                @Override
                public void onSuccess(JSONObject result) {
                    Utils.log(TAG, "" + result);
                    Utils.toast(ProfileActivity.this, getResources().getString(R.string.updated_successfully));
                    getData();
                }
            });
        } else {
            registerWithImage();
        }


    }

    /**
     * Item 0 is the gallery and item 1 is the camera. On API 23 and later each first requests
     * permissions with codes 101 and 100, and onRequestPermissionsResult starts the matching
     * picker; older versions start it directly.
     */
    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle(getResources().getString(R.string.choose_your_option));
        String[] pictureDialogItems = {
                getResources().getString(R.string.gallery),
                getResources().getString(R.string.camera)
        };
        pictureDialog.setItems(pictureDialogItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                            101);
                                } else {
                                    choosePhotoFromGallary();
                                }
                                break;
                            case 1:
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(
                                            new String[]{Manifest.permission.CAMERA,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            100);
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
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 routes the picked image to the gallery branch of onActivityResult.
        startActivityForResult(i, 1);
    }

    private void takePhotoFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Request code 2. With no output URI given, the camera returns only a small thumbnail in
        // the "data" extra, which onActivityResult reads.
        startActivityForResult(takePictureIntent, 2);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("requestCode", requestCode + "");
        // These codes match the requests made in showPictureDialog.
        switch (requestCode) {
            case 100:
                // The camera path needs the first two results, CAMERA and READ_EXTERNAL_STORAGE,
                // granted; the third, WRITE_EXTERNAL_STORAGE, is not checked. A denial or fewer
                // than two results shows the camera error toast.
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        takePhotoFromCamera();
                    }
                } else {
                    Utils.toast(ProfileActivity.this, getResources().getString(R.string.camera_permission_error));
                }
                break;
            case 101:
                // The gallery path needs the single storage permission; an empty result array, as
                // Android delivers when the request is interrupted, counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        choosePhotoFromGallary();
                    }
                } else {
                    Utils.toast(ProfileActivity.this, getResources().getString(R.string.storage_permission_error));
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on the request code only; resultCode is not consulted, and a null Intent leaves
        // everything unchanged.
        switch (requestCode) {
            case 1:
                if (data != null) {
                    Uri contentUri = data.getData();
                    uri = contentUri;
                    if (contentUri != null) {
                        handleimage(contentUri);
                    } else {
                        Utils.toast(ProfileActivity.this, getResources().getString(R.string.unable_to_select_image));
                    }
                }
                break;
            case 2:
                if (data != null) {
                    // Saves the thumbnail through Utils.getImageUri and resolves it to a file
                    // path, so the same multipart upload used for gallery images can send it. The
                    // preview updates only if that file exists, but uploadFile is set either way.
                    Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
                    Uri uriImage = Utils.getImageUri(getApplicationContext(), thumbnail);
                    uploadFile = new File(Utils.getRealPathFromURI(ProfileActivity.this, uriImage));
                    if (uploadFile.exists()) {
                        profilePic.setImageBitmap(thumbnail);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void handleimage(Uri contentUri) {

        // Resolves the content URI to a file path for both the preview and uploadFile, so the next
        // save goes through registerWithImage.
        Glide.with(this).load(Utils.getRealPathFromURI(ProfileActivity.this, contentUri))
                .into(profilePic);
        uploadFile = new File(Utils.getRealPathFromURI(ProfileActivity.this, contentUri));
    }


    private void registerWithImage() {
        // Sends the same six form fields as getUpateInputs, as string parts, plus uploadFile. On
        // success it shows a toast and refetches the profile, like the JSON path.
        ApiCall.multiPartRegisterHeaders(this, UrlHelper.UPDATE_PROFILE, getMultipartInputs(), uploadFile, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Utils.log(TAG, "" + result);
                Utils.toast(ProfileActivity.this, getResources().getString(R.string.updated_successfully));
                getData();
            }
        });
    }

    /**
     * Body for the JSON update. cpf is the four boxes joined with no separator, so
     * "123"+"456"+"789"+"01" gives "12345678901", the form setData splits; country_code is the
     * picker's selected dialling code.
     */
    private JSONObject getUpateInputs() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("first_name", firstName.getText().toString());
        jsonObject.put("last_name", lastName.getText().toString());
        jsonObject.put("email", email.getText().toString());
        jsonObject.put("cpf", edit1.getText().toString() + edit2.getText().toString() + edit3.getText().toString() + edit4.getText().toString());
        jsonObject.put("mobile", mobileNumber.getText().toString());
        jsonObject.put("country_code", countryCodePicker.getSelectedCountryCode());
        return jsonObject;
    }

    /**
     * Carries the same fields as getUpateInputs, in a HashMap for the multipart request, so a
     * change to one field list needs the same change in the other.
     */
    private Map<String, String> getMultipartInputs() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("first_name", firstName.getText().toString());
        params.put("last_name", lastName.getText().toString());
        params.put("email", email.getText().toString());
        params.put("cpf", edit1.getText().toString() + edit2.getText().toString() + edit3.getText().toString() + edit4.getText().toString());
        params.put("mobile", mobileNumber.getText().toString());
        params.put("country_code", countryCodePicker.getSelectedCountryCode());
        return params;
    }

}
