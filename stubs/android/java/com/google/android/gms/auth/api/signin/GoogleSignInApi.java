// Stand-in for Google Sign-In's GoogleSignInApi: not the real SDK and no Google account. The
// sign-in Intent (action SIGN_IN_ACTION, extra "request_email") is answered by whoever handles it;
// the account's fields come back as extras. No account is ever saved, so silent sign-in fails.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;

public class GoogleSignInApi {
    public static final String SIGN_IN_ACTION = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Intent getSignInIntent(GoogleApiClient client) {
        GoogleSignInOptions options = (GoogleSignInOptions) client.getOptions();
        return new Intent(SIGN_IN_ACTION).putExtra("request_email", options != null && options.requestEmail);
    }

    /** No Intent or no account id: not a success. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getExtras()));
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return new OptionalPendingResult<>(new GoogleSignInResult(null), false);
    }
}
