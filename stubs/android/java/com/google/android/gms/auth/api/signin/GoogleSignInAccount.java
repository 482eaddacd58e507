// Stand-in for Google Sign-In's GoogleSignInAccount: not the real SDK. Read from the sign-in
// result's extras: id, email, display_name, given_name, family_name, photo_url.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

public class GoogleSignInAccount {
    private final Bundle fields;

    GoogleSignInAccount(Bundle fields) {
        this.fields = fields;
    }

    public String getId() {
        return fields.getString("id");
    }

    public String getEmail() {
        return fields.getString("email");
    }

    public String getDisplayName() {
        return fields.getString("display_name");
    }

    public String getGivenName() {
        return fields.getString("given_name");
    }

    public String getFamilyName() {
        return fields.getString("family_name");
    }

    public Uri getPhotoUrl() {
        String url = fields.getString("photo_url");
        return url == null ? null : Uri.parse(url);
    }
}
