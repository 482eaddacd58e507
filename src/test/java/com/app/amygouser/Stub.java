package com.app.amygouser;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.UrlHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backendstub.BackendStub;

/** Test helper: the backend stub, started once per Robolectric sandbox, with the app's settings pointed at it. */
public final class Stub {
    public static BackendStub backend;

    public static BackendStub start() throws IOException {
        if (backend == null) {
            backend = BackendStub.start(0);
        }
        // Set on every start: a test in another sandbox (another graphics mode) has its own stub.
        System.setProperty("amygo.backend.url", backend.url());
        System.setProperty("amygo.cpf.url", backend.url() + "cpf/");
        System.setProperty("amygo.google.url", backend.url() + "google/");
        backend.reset();
        // A device signs every installed app; Robolectric's package manager gives no signature.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.app.amygouser").signatures = new Signature[]{new Signature("00")};
        return backend;
    }

    /** Signs the demo user in at the backend and saves the token as the sign-in screens do. */
    public static void signIn() throws Exception {
        new SharedHelper(RuntimeEnvironment.getApplication()).setToken(
                call(UrlHelper.LOGIN, login("demo@amygo.test", "123456")).getString("access_token"));
    }

    /** The login route's body for an account. */
    public static JSONObject login(String email, String password) throws JSONException {
        return new JSONObject().put("username", email).put("password", password).put("grant_type", "password")
                .put("client_id", UrlHelper.CLIENT_ID).put("client_secret", UrlHelper.CLIENT_SECRET);
    }

    /** The device's last known location, with the location permission that SignInActivity asks for granted. */
    public static void lastKnownLocation(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Sends a request to the backend stub as the saved user; a body makes it a JSON POST. */
    public static HttpURLConnection send(String pathOrUrl, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(pathOrUrl.startsWith("http") ? pathOrUrl : UrlHelper.BASE_URL + pathOrUrl).openConnection();
        connection.setRequestProperty("Authorization", "Bearer " + new SharedHelper(RuntimeEnvironment.getApplication()).getToken());
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    /** The JSON answer of send. */
    public static JSONObject call(String pathOrUrl, JSONObject body) throws Exception {
        try (Scanner in = new Scanner(send(pathOrUrl, body).getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.next());
        }
    }

    /** Lays the list out at the row, as scrolling to it would, and returns the bound row. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the main looper, where Volley and Retrofit answer, until the condition holds. */
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for the backend's answer");
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static void texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Fails when a visible text under the row has no room: a word wider than its TextView, or the TextView past the row's edge. */
    public static void assertRoom(ViewGroup row, View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            Rect bounds = new Rect(0, 0, text.getWidth(), text.getHeight());
            row.offsetDescendantRectToMyCoords(text, bounds);
            int room = text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight();
            for (String word : text.getText().toString().split(" ")) {
                if (bounds.right > row.getWidth() || text.getPaint().measureText(word) > room) {
                    throw new AssertionError("no room for \"" + text.getText() + "\" (" + room + " px)");
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertRoom(row, ((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Draws the activity's window into a PNG (needs @GraphicsMode(NATIVE)). */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
