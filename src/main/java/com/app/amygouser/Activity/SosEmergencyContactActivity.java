/*
 * Lists the user's emergency contacts, adds a contact through a full-screen dialog with an
 * optional photo from the gallery or camera, and deletes a contact when the adapter reports a
 * delete click. Contacts come from a Retrofit call into mContactList, the same list the adapter
 * holds, so clearing and refilling it and then calling notifyDataSetChanged refreshes the rows.
 * Adding uses Volley: a JSON post when no photo was chosen, a multipart post with the photo
 * otherwise, and either success reloads the list. The photo reaches uploadFile through handleimage
 * for gallery picks or through onActivityResult for camera shots, and opening the dialog resets
 * it. Permission request codes 100 and 101 gate the camera and gallery launches.
 */
package com.app.amygouser.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Adapters.SOSContactAdapter;
import com.app.amygouser.Helper.Activity;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.ToastBuilder;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.Helper.Utils;
import com.app.amygouser.Models.DeleteEmergencyContactResponse;
import com.app.amygouser.Models.SOSEmergencyContactResponse;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Volley.VolleyCallback;
import com.app.amygouser.apiretrofit.ApiClient;
import com.app.amygouser.callbacks.SosConatctCallback;
import com.bumptech.glide.Glide;
import com.hbb20.CountryCodePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements SosConatctCallback so the adapter can pass delete clicks back through
 * onItemDeleteClick.
 */
public class SosEmergencyContactActivity extends BaseActivity implements View.OnClickListener, SosConatctCallback {


    SharedHelper sharedHelper = new SharedHelper(this);
    private Context mContext;
    private ImageView mImageBack;
    private ImageView mImageviewback;
    private LinearLayout layout_add_contact;
    private Button btn_ShareDetails;


    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * The same list object is handed to the adapter in initObjects, so it must be changed in place
     * and never reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<SOSEmergencyContactResponse.Contacts> mContactList;
    private SOSContactAdapter mAdapter;
    private LinearLayout mEmptyContacts;
    /**
     * Rebuilt on each add-contact click. The EditText, picker and profilePic fields below always
     * point at the views of the most recent dialog.
     */
    Dialog AddContactsDialog;
    CountryCodePicker countryCodePicker;
    EditText firstName, lastName, email, mobileNumber;
    private CircleImageView profilePic;
    private Uri uri;
    /**
     * Null means no photo was chosen, which makes updateValues send the plain JSON request instead
     * of the multipart one.
     */
    private File uploadFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sos_emergency_contact);
        // initObjects must come first because it creates the views, layout manager and adapter
        // that initRecyclerView attaches; the contact fetch comes last, once the list can show
        // results.
        initObjects();
        initCallbacks();
        initRecyclerView();
        getContactList();
    }

    private void initRecyclerView() {
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initCallbacks() {
        mImageviewback.setOnClickListener(this);
        btn_ShareDetails.setOnClickListener(this);
        layout_add_contact.setOnClickListener(this);
    }

    private void initObjects() {

        this.mContext = SosEmergencyContactActivity.this;
        mImageviewback = findViewById(R.id.navigation_icon);
        mRecyclerView = findViewById(R.id.recyclerview_notifications);
        mEmptyContacts = findViewById(R.id.empty_layout);
        btn_ShareDetails = findViewById(R.id.btn_ShareDetails);
        layout_add_contact = findViewById(R.id.layout_add_contact);
        mLayoutManager = new LinearLayoutManager(mContext);
        mContactList = new ArrayList<>();
        // Receives this activity as its callback, which routes row delete clicks to
        // onItemDeleteClick.
        mAdapter = new SOSContactAdapter(mContext, mContactList, this);
    }

    private void AddContactsDialog() {
        AddContactsDialog = new Dialog(SosEmergencyContactActivity.this);
        // Cleared so that a photo picked for an earlier contact is not uploaded with a new one.
        uploadFile = null;
        AddContactsDialog.setCancelable(true);
        AddContactsDialog.setContentView(R.layout.dialog_add_contacts);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = AddContactsDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        // Width and height MATCH_PARENT make the dialog fill the screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        ImageView imageView = AddContactsDialog.findViewById(R.id.img_close);
        countryCodePicker = AddContactsDialog.findViewById(R.id.countryCodePicker);
        firstName = AddContactsDialog.findViewById(R.id.firstName);
        lastName = AddContactsDialog.findViewById(R.id.lastName);
        email = AddContactsDialog.findViewById(R.id.email);
        mobileNumber = AddContactsDialog.findViewById(R.id.mobileNumber);
        profilePic = AddContactsDialog.findViewById(R.id.profilePic);
        Button add_button = AddContactsDialog.findViewById(R.id.add_button);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddContactsDialog.dismiss();
            }
        });

        add_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only first name and mobile are required; last name and email may be sent empty.
                if (firstName.getText().toString().trim().isEmpty()) {
                    firstName.requestFocus();
                    firstName.setError("Please Enter Name");
                } else if (mobileNumber.getText().toString().trim().isEmpty()) {
                    mobileNumber.requestFocus();
                    mobileNumber.setError("Please Enter Mobile");
                } else {
                    try {
                        updateValues(AddContactsDialog);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            }
        });

        profilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureDialog();
            }
        });

        AddContactsDialog.show();
    }

    private void showPictureDialog() {
        AlertDialog.Builder pictureDialog = new AlertDialog.Builder(this);
        pictureDialog.setTitle(getResources().getString(R.string.choose_your_option));
        String[] pictureDialogItems = {
                getResources().getString(R.string.gallery),
                getResources().getString(R.string.camera)};

        pictureDialog.setItems(pictureDialogItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the item index: 0 is gallery and 1 is camera, in the order of
                // pictureDialogItems.
                switch (which) {
                    case 0:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // From Android 6 the launch waits for the result of request 101; older
                            // versions grant permissions at install, so the gallery opens at once.
                            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
                        } else {
                            choosePhotoFromGallary();
                        }
                        break;

                    case 1:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Asks for camera, read and write storage under code 100, and the
                            // result handler requires all three to be granted.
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
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 is handled in onActivityResult, which reads the picked image URI.
        startActivityForResult(galleryIntent, 1);
    }


    /**
     * Launch default camera application
     */
    private void takePhotoFromCamera() {
        // Builds a folder named after the app name with its spaces removed, inside external
        // storage, then a subfolder with "_Image" appended. The photo file is created inside that
        // subfolder.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), getResources().getString(R.string.app_name).replace(" ", ""));
        File mediaFile = mediaStorageDir.getAbsoluteFile();
        //check folder exists or not
        if (!mediaFile.exists()) {
            //create folder
            mediaFile.mkdir();
        }

        //create sub folder
        mediaStorageDir = new File(mediaFile, getResources().getString(R.string.app_name).replace(" ", "") + "_Image");
        mediaFile = mediaStorageDir.getAbsoluteFile();
        if (!mediaFile.exists()) {
            mediaFile.mkdir();
        }

        // nextInt(9999000) returns 0 to 9998999, so adding 1000 gives names from PROFILE_IMG_1000
        // to PROFILE_IMG_9999999.
        int iRand = new Random().nextInt(9999000) + 1000;   //generate any random number
        String path = "PROFILE_IMG_" + iRand;

        //create image file
        File file = new File(mediaFile, path + ".jpg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android 6 the camera app gets a FileProvider content URI with authority
            // "<package>.provider"; older versions pass a plain file URI.
            uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
            // Stores the path because onActivityResult for code 2 only gets the result code back
            // and reads the path from here.
            sharedHelper.setImageUploadPath(file.getAbsolutePath());
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(cameraIntent, 2);

        } else {
            uri = Uri.fromFile(file);
            sharedHelper.setImageUploadPath(file.getAbsolutePath());
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(cameraIntent, 2);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("requestCode", "" + requestCode);
        switch (requestCode) {
            case 100:
                // Length above 2 ensures all three results exist; a cancelled request gives an
                // empty array and falls through to the error toast.
                if (grantResults.length > 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    takePhotoFromCamera();
                } else {
                    Utils.toast(this, getResources().getString(R.string.camera_permission_error));
                }
                break;

            case 101:
                // One result for the single requested permission; none when the request was cancelled.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    choosePhotoFromGallary();
                } else {
                    Utils.toast(this, getResources().getString(R.string.storage_permission_error));
                }
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // data is null when the picker is dismissed without a choice, and then nothing
                // changes.
                if (data != null) {
                    uri = data.getData();
                    if (uri != null) {
                        handleimage(uri);
                    } else {
                        Utils.toast(this, getResources().getString(R.string.unable_to_select_image));
                    }
                }
                break;
            case 2:
                // The file is only created if the camera saved a photo, so a cancelled capture
                // fails exists(), and nothing is loaded and the earlier choice stays.
                File photo = new File(String.valueOf(sharedHelper.getImageUploadPath()));
                if (photo.exists()) {
                    uploadFile = photo;
                    Log.d("fsfs", "onActivityResult: " + sharedHelper.getImageUploadPath());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Glide.with(SosEmergencyContactActivity.this).load(sharedHelper.getImageUploadPath()).into(profilePic);

                    } else {
                        Glide.with(SosEmergencyContactActivity.this).load(sharedHelper.getImageUploadPath()).into(profilePic);
                    }
                }
                break;
        }
    }

    /**
     * Turns the content URI into a file path through Utils.getRealPathFromURI, shows the image in
     * profilePic, and keeps the file as uploadFile so that the next add sends the multipart
     * request.
     */
    private void handleimage(Uri uri) {
        Glide.with(SosEmergencyContactActivity.this).load(Utils.getRealPathFromURI(SosEmergencyContactActivity.this, uri)).into(profilePic);
        uploadFile = new File(Utils.getRealPathFromURI(SosEmergencyContactActivity.this, uri));
    }


    /**
     * Takes the JSON route when no photo is set and the multipart route otherwise; both post to
     * ADD_EMERGENCY_CONTACTS.
     */
    private void updateValues(Dialog AddContactsDialog) throws JSONException {

        if (uploadFile == null) {

            ApiCall.PostMethodHeaders(this, UrlHelper.ADD_EMERGENCY_CONTACTS, getUpateInputs(), new VolleyCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    // Reloads the list from the server so the new contact appears, then closes the
                    // dialog.
                    getContactList();
                    AddContactsDialog.dismiss();
                    Utils.toast(SosEmergencyContactActivity.this, "Contact Updated Successfully");

                }
            });

        } else {
            registerWithImage(AddContactsDialog);
        }
    }


    private void registerWithImage(Dialog AddContactsDialog) {
        // Sends the text fields from getMultipartInputs as form parts along with uploadFile, and
        // on success closes the dialog and reloads the list.
        ApiCall.multiPartRegisterHeaders(this, UrlHelper.ADD_EMERGENCY_CONTACTS, getMultipartInputs(), uploadFile, new VolleyCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                Utils.toast(SosEmergencyContactActivity.this, "Contact Updated Successfully");
                AddContactsDialog.dismiss();
                getContactList();

            }
        });
    }


    /**
     * Only email is trimmed here; the other fields are sent as typed, and the country code is the
     * one picked in the dialog's picker.
     */
    private JSONObject getUpateInputs() throws JSONException {
        JSONObject objects = new JSONObject();
        objects.put("first_name", firstName.getText().toString());
        objects.put("last_name", lastName.getText().toString());
        objects.put("email", email.getText().toString().trim());
        objects.put("mobile", mobileNumber.getText().toString());
        objects.put("country_code", countryCodePicker.getSelectedCountryCode());
        return objects;
    }

    /**
     * Uses the same keys as the JSON body so the server gets the same fields on both routes; here
     * email is not trimmed.
     */
    private Map<String, String> getMultipartInputs() {
        Map<String, String> params = new HashMap<>();
        params.put("first_name", firstName.getText().toString());
        params.put("last_name", lastName.getText().toString());
        params.put("email", email.getText().toString());
        params.put("mobile", mobileNumber.getText().toString());
        params.put("country_code", countryCodePicker.getSelectedCountryCode());
        return params;
    }


    @Override
    public void onClick(View v) {

        // Each check is separate, and every click matches at most one view.
        if (v == mImageviewback) {
            onBackPressed();
        }

        if (v == btn_ShareDetails) {
            Activity.launch(mContext, ShareTripDetailsActivity.class);
        }
        if (v == layout_add_contact) {
            AddContactsDialog();
        }
    }

    /**
     * Shows the progress indicator, then fetches the contacts with the bearer token. A successful,
     * non-empty result replaces the list contents and shows the list and share button. An empty
     * result shows the empty layout and hides both, while mContactList keeps its previous items
     * behind the hidden RecyclerView. A body reporting failure, an HTTP error or a network failure
     * only dismisses the progress indicator and leaves the views as they were.
     */
    private void getContactList() {
        Utils.show(mContext);

        //api call
        Call<SOSEmergencyContactResponse> call = ApiClient.getApiService().getEmergencyContactList("XMLHttpRequest", "Bearer " + sharedHelper.getToken());
        call.enqueue(new Callback<SOSEmergencyContactResponse>() {
            @Override
            public void onResponse(Call<SOSEmergencyContactResponse> call, Response<SOSEmergencyContactResponse> response) {
                SOSEmergencyContactResponse contactResponse = response.body();
                Log.e("getContactList", "" + response.toString());

                if (response.isSuccessful() && contactResponse != null) {
                    Utils.dismiss();
                    if (contactResponse.isSuccess()) {
                        if (contactResponse.getContactsArrayList().size() > 0) {
                            mContactList.clear();
                            mContactList.addAll(contactResponse.getContactsArrayList());
                            mAdapter.notifyDataSetChanged();
                            mEmptyContacts.setVisibility(View.GONE);
                            mRecyclerView.setVisibility(View.VISIBLE);
                            btn_ShareDetails.setVisibility(View.VISIBLE);
                        } else {
                            mEmptyContacts.setVisibility(View.VISIBLE);
                            mRecyclerView.setVisibility(View.GONE);
                            btn_ShareDetails.setVisibility(View.GONE);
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

    @Override
    public void onItemDeleteClick(int position) {
        // position indexes mContactList, the list the adapter displays, and the contact's server
        // id is what the delete call needs.
        DeleteContactList(mContactList.get(position).getId());
    }

    /**
     * Deletes by id and, when the server reports success, shows a toast and reloads the list. Any
     * other outcome only dismisses the progress indicator.
     */
    private void DeleteContactList(int id) {
        Utils.show(mContext);

        //api call
        Call<DeleteEmergencyContactResponse> call = ApiClient.getApiService().DeleteContact("XMLHttpRequest", "Bearer " + sharedHelper.getToken(), id);
        call.enqueue(new Callback<DeleteEmergencyContactResponse>() {
            @Override
            public void onResponse(Call<DeleteEmergencyContactResponse> call, Response<DeleteEmergencyContactResponse> response) {
                DeleteEmergencyContactResponse deleteResponse = response.body();
                if (response.isSuccessful() && deleteResponse != null) {
                    Utils.dismiss();
                    if (deleteResponse.isSuccess()) {
                        ToastBuilder.build(mContext, "Contact Deleted Successfully");
                        getContactList();
                    }
                } else {
                    Utils.dismiss();
                }
            }

            @Override
            public void onFailure(Call<DeleteEmergencyContactResponse> call, Throwable t) {
                Utils.dismiss();
            }
        });
    }
}
