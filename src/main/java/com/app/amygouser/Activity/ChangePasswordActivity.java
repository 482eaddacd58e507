/*
 * Lets the user set a new password by posting it, together with a confirmation, to the
 * change-password endpoint through the Volley helper. The update button builds a JSON body from
 * both fields and sends it. On success it shows a toast and starts ProfileActivity, while this
 * screen stays on the stack. Both password fields use a custom transformation that shows one
 * asterisk for each typed character.
 */
package com.app.amygouser.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.Helper.Utils;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Volley.VolleyCallback;
import com.google.android.material.textfield.TextInputLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity {

	EditText newPassword;

	EditText confirmPassword;

	ImageView navigation_icon;

	TextInputLayout inputTwo, inputThree;

	Button updateButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		initViews();
		initListeners();
	}

	private void initListeners() {

		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A JSONException while building the body is only printed, and in that case no
				// request is sent.
				try {
					updatePassword();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		navigation_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void updatePassword() throws JSONException {
		// Only the success path is handled here; any error reporting is left to ApiCall.
		ApiCall.PostMethodHeaders(this, UrlHelper.CHANGE_PASSWORD, getInputParams(), new VolleyCallback() {

			@Override
			public void onSuccess(JSONObject object) {
				Utils.toast(ChangePasswordActivity.this, getResources().getString(R.string.password_changed_successfully));
				Intent intent = new Intent(ChangePasswordActivity.this, ProfileActivity.class);
				startActivity(intent);
			}
		});

	}

	private JSONObject getInputParams() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// Both values are sent exactly as typed, with no local check for a match or for empty
		// fields.
		jsonObject.put("password", newPassword.getText().toString());
		jsonObject.put("password_confirmation", confirmPassword.getText().toString());
		return jsonObject;
	}
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	private void initViews() {

		newPassword = findViewById(R.id.newPassword);

		confirmPassword = findViewById(R.id.confirmPassword);

		inputTwo = findViewById(R.id.inputTwo);

		inputThree = findViewById(R.id.inputThree);

		updateButton = findViewById(R.id.updateButton);

		navigation_icon = findViewById(R.id.navigation_icon);

		// Each field gets its own transformation instance, so the two masks are independent.
		newPassword.setTransformationMethod(new MyPasswordTransformationMethod());
		confirmPassword.setTransformationMethod(new MyPasswordTransformationMethod());

	}

	/**
	 * Masks the displayed text: charAt always returns an asterisk while length follows the source.
	 * For example, "abc" is drawn as "***".
	 */
	public class MyPasswordTransformationMethod extends PasswordTransformationMethod {
		@Override
		public CharSequence getTransformation(CharSequence source, View view) {
			return new PasswordCharSequence(source);
		}

		private class PasswordCharSequence implements CharSequence {
			private CharSequence mSource;
			public PasswordCharSequence(CharSequence source) {
				mSource = source; // Store char sequence
			}
			public char charAt(int index) {
				return '*';
			}

			public int length() {
				return mSource.length(); // Return default
			}

			public CharSequence subSequence(int start, int end) {
				return mSource.subSequence(start, end); // Return default
			}
		}
	}

}
