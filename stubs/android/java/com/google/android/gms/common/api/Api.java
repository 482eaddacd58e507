// Stand-in for Play services' Api key: not the real SDK. Its type names the options it is added with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
