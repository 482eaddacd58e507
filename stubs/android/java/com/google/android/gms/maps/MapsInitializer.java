// Stand-in for Google Maps' MapsInitializer: not the real Maps SDK. The plain map view needs no set-up.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    public static void initialize(Context context) {
    }
}
