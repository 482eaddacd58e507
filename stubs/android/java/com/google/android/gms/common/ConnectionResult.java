// Stand-in for Play services' ConnectionResult: not the real SDK. Nothing connects here, so none is made.
package com.google.android.gms.common;

public class ConnectionResult {
}
