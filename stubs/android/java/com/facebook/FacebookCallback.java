// Stand-in for Facebook Login's FacebookCallback: not the real SDK. Receives a login's outcome.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
