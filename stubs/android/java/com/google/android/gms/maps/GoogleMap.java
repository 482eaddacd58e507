// Stand-in for Google Maps' GoogleMap: not the real Maps SDK and no tiles. A plain FrameLayout
// with a label naming the camera target and the markers, whose icons it shows in the middle.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

public final class GoogleMap {
    final FrameLayout view;
    private final TextView label;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition;
    private String markers = "";

    GoogleMap(Context context) {
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.rgb(0xDD, 0xE8, 0xD0));
        label = new TextView(context);
        label.setTextColor(Color.BLACK);
        view.addView(label);
        show();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
        show();
    }

    /**
     * This gives null until moveCamera is called, unlike the real map, which always has a camera
     * position.
     */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        view.setPadding(left, top, right, bottom);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * This returns nothing, unlike the real addMarker, which returns a Marker.
     */
    public void addMarker(MarkerOptions options) {
        markers += "\nMarcador: " + text(options.getPosition());
        if (options.getIcon() != null) {
            ImageView icon = new ImageView(view.getContext());
            icon.setImageBitmap(options.getIcon().getBitmap());
            view.addView(icon, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        show();
    }

    private void show() {
        label.setText("Mapa" + (cameraPosition == null ? "" : ": " + text(cameraPosition.target)
                + " zoom " + cameraPosition.zoom) + markers);
    }

    private static String text(LatLng latLng) {
        return String.format(Locale.US, "%.6f, %.6f", latLng.latitude, latLng.longitude);
    }
}
