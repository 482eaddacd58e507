// Stand-in for Play services' ResultCallback: not the real SDK. Receives a pending result.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
