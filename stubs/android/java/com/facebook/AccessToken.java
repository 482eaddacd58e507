// Stand-in for Facebook Login's AccessToken: not the real SDK. It holds the signed-in account's
// fields, which the "me" GraphRequest answers from.
package com.facebook;

import android.os.Bundle;

public class AccessToken {
    final Bundle account;

    public AccessToken(Bundle account) {
        this.account = account;
    }
}
