// Stand-in for Facebook Login's LoginManager: not the real SDK. Holds the login Intent's action and
// request code; it keeps no session, so logOut has nothing to clear.
package com.facebook.login;

public class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.login.LOGIN";
    public static final int REQUEST_CODE = 0xFB01;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
