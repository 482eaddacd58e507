package com.app.amygouser.Activity;

import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.Helper.Utils;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Volley.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the backend to mail a reset code to the account's email, then sets a new password with
 * that code. The server checks the code: a wrong one comes back as an error answer, which ApiCall
 * shows. Closes back to sign-in once the password is saved.
 */
public class ForgotPassword extends BaseActivity implements View.OnClickListener {

    EditText email, otp, newPassword, confirmPassword;
    Button sendCode, save;
    LinearLayout resetLayout;
    // The email the code was sent to; the reset uses it even if the field is edited afterwards.
    String sentEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        email = findViewById(R.id.email);
        otp = findViewById(R.id.otp);
        newPassword = findViewById(R.id.newPassword);
        confirmPassword = findViewById(R.id.confirmPassword);
        sendCode = findViewById(R.id.sendCode);
        save = findViewById(R.id.save);
        resetLayout = findViewById(R.id.resetLayout);
        sendCode.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            if (v == sendCode) {
                sendCode();
            } else if (v == save) {
                resetPassword();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendCode() throws JSONException {
        final String mail = email.getText().toString().trim();
        // As SignInActivity: blank and malformed emails get their own messages.
        if (mail.length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            Utils.toast(this, getResources().getString(mail.length() == 0 ? R.string.please_enter_valid_email : R.string.please_enter_valid_email_addresss));
            return;
        }
        JSONObject object = new JSONObject();
        object.put("email", mail);
        ApiCall.PostMethod(this, UrlHelper.FORGOT_PASSWORD, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                sentEmail = mail;
                resetLayout.setVisibility(View.VISIBLE);
                Utils.toast(ForgotPassword.this, getResources().getString(R.string.forgot_code_sent));
            }
        });
    }

    private void resetPassword() throws JSONException {
        String password = newPassword.getText().toString();
        if (!password.equals(confirmPassword.getText().toString())) {
            Utils.toast(this, getResources().getString(R.string.password_and_confirm_password));
            return;
        }
        JSONObject object = new JSONObject();
        object.put("email", sentEmail);
        object.put("otp", otp.getText().toString().trim());
        object.put("password", password);
        object.put("password_confirmation", confirmPassword.getText().toString());
        ApiCall.PostMethod(this, UrlHelper.RESET_PASSWORD, object, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                Utils.toast(ForgotPassword.this, getResources().getString(R.string.password_changed_successfully));
                finish();
            }
        });
    }
}
