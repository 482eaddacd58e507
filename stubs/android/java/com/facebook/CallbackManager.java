// Stand-in for Facebook Login's CallbackManager: not the real SDK. It finishes a login that
// LoginButton started for a result, handing the account fields the result carries to the callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> loginCallback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    /** Used by LoginButton.registerCallback. */
    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /**
     * Answers only the login request code; RESULT_OK with an account id succeeds, an "error" extra
     * fails, anything else cancels.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LoginManager.REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("id") != null) {
            loginCallback.onSuccess(new LoginResult(new AccessToken(data.getExtras())));
        } else if (data != null && data.hasExtra("error")) {
            loginCallback.onError(new FacebookException());
        } else {
            loginCallback.onCancel();
        }
        return true;
    }
}
