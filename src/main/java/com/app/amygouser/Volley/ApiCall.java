/*
 * Wraps Volley so that each screen makes a request with one call and gets the parsed JSON object
 * back in a VolleyCallback. Each public method chooses three things: whether to open the shared
 * progress dialog, whether to send the token headers from authHeaders, and whether an error
 * callback exists. It then builds a JsonObjectRequest or a MultipartRequest and passes it to add,
 * which sets the timeout and queues the request on one shared queue. Utils keeps a single dialog,
 * so when two dialog-showing requests overlap, whichever finishes first closes the dialog for
 * both.
 */
package com.app.amygouser.Volley;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.app.amygouser.Helper.Callback;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.Helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's Volley requests, all answered as JSON objects. Every call except
 * PostMethodHeadersNoProgress and getMethod shows the progress dialog and dismisses it on every
 * outcome. An error answer shows the server's "message" (or "error") as a toast.
 */
public class ApiCall {

    private static final String TAG = "ApiCall";
    /**
     * Created on first use and then shared by every call. It is built from the application
     * context, so it holds no activity.
     */
    private static RequestQueue requestQueue;

    private static RequestQueue getQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Unauthenticated POST, used where no token exists yet; the social sign-in is one example.
     */
    public static void PostMethod(Context context, String url, JSONObject params, VolleyCallback callback) {
        Utils.show(context);
        add(context, new JsonObjectRequest(Request.Method.POST, url, params,
                listener(true, callback), errorListener(context, true, null)));
    }

    /**
     * Sends the same request as PostMethod, but with headers from withHeaders. The token is
     * therefore read when Volley sends the request, not when the call is made.
     */
    public static void PostMethodHeaders(Context context, String url, JSONObject params, VolleyCallback callback) {
        Utils.show(context);
        add(context, withHeaders(context, Request.Method.POST, url, params,
                listener(true, callback), errorListener(context, true, null)));
    }

    /**
     * Neither opens nor closes the progress dialog, so it leaves alone any dialog another call has
     * open. Its errors still show the server's toast.
     */
    public static void PostMethodHeadersNoProgress(Context context, String url, JSONObject params, VolleyCallback callback) {
        add(context, withHeaders(context, Request.Method.POST, url, params,
                listener(false, callback), errorListener(context, false, null)));
    }

    /**
     * params is null, so the GET goes out with no body.
     */
    public static void getMethodHeaders(Context context, String url, VolleyCallback callback) {
        Utils.show(context);
        add(context, withHeaders(context, Request.Method.GET, url, null,
                listener(true, callback), errorListener(context, true, null)));
    }

    /**
     * A GET without the user's headers, for outside web APIs. It shows no progress dialog, so the
     * place search can be typed on while the answer comes.
     */
    public static void getMethod(Context context, String url, VolleyCallback callback) {
        add(context, new JsonObjectRequest(Request.Method.GET, url, null, listener(false, callback), errorListener(context, false, null)));
    }

    /** As getMethodHeaders; the error callback hears every failure too. */
    public static void getMethodHeadersCPF(Context context, String url, VolleyCallback callback, VolleyErrorCallback errorCallback) {
        Utils.show(context);
        // The server's toast appears before errorCallback runs, so the caller need not show that
        // message again.
        add(context, withHeaders(context, Request.Method.GET, url, null,
                listener(true, callback), errorListener(context, true, errorCallback)));
    }

    /** The map's form fields plus the picture file, as multipart/form-data. */
    public static void multiPartRegister(Context context, String url, Map<String, String> params, File file, VolleyCallback callback) {
        Utils.show(context);
        // A null header map makes MultipartRequest use Volley's defaults, so no token is sent.
        add(context, new MultipartRequest(url, params, file, null,
                listener(true, callback), errorListener(context, true, null)));
    }

    public static void multiPartRegisterHeaders(Context context, String url, Map<String, String> params, File file, VolleyCallback callback) {
        Utils.show(context);
        // authHeaders runs here, when the call is made, so the token is the one stored at that
        // moment. withHeaders, by contrast, reads the token at send time.
        add(context, new MultipartRequest(url, params, file, authHeaders(context),
                listener(true, callback), errorListener(context, true, null)));
    }

    /**
     * Reverse geocoding through Google's geocoding web API; the whole answer goes to the callback.
     */
    public static void getCompleteAddressString(Context context, double latitude, double longitude, Callback callback) {
        Utils.show(context);
        // The coordinates go in through Java's double-to-text conversion, which does not depend on
        // locale. For example, -23.5 and -46.6 give latlng=-23.5,-46.6.
        String url = UrlHelper.GEOCODE + "?latlng=" + latitude + "," + longitude;
        add(context, new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is closed before the callback runs, so a dialog opened by a
                        // request started inside the callback stays open.
                        Utils.dismiss();
                        callback.onSuccess(response);
                    }
                }, errorListener(context, true, null)));
    }

    /**
     * Every request passes through here, so all share the one queue and the same rule. Each gets a
     * single 30000 ms attempt, and the request fails if no answer arrives within about 30 s.
     */
    private static void add(Context context, Request<JSONObject> request) {
        // No automatic retry: a timed-out POST must not be sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getQueue(context).add(request);
    }

    /**
     * Builds a fresh map on each call. With no stored token the header becomes "Bearer " with
     * nothing after it.
     */
    private static Map<String, String> authHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + new SharedHelper(context).getToken());
        // The usual AJAX marker header, sent next to the token on every authenticated call.
        headers.put("X-Requested-With", "XMLHttpRequest");
        return headers;
    }

    private static JsonObjectRequest withHeaders(final Context context, int method, String url, JSONObject params,
                                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // An anonymous subclass, so getHeaders runs each time Volley sends the request and picks
        // up whatever token is stored then.
        return new JsonObjectRequest(method, url, params, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return authHeaders(context);
            }
        };
    }

    /**
     * progress tells whether this listener must close the dialog its caller opened. Calls that
     * open no dialog leave any open dialog untouched.
     */
    private static Response.Listener<JSONObject> listener(final boolean progress, final VolleyCallback callback) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (progress) {
                    // Closing the dialog before callback.onSuccess keeps alive a dialog opened by
                    // a follow-up request inside the callback, as in VerifyPhoneActivityAPI's
                    // chains.
                    Utils.dismiss();
                }
                callback.onSuccess(response);
            }
        };
    }

    /**
     * On failure it closes the dialog, logs the error, shows the server's message if there is one,
     * then calls the optional callback. A timeout or a failed connection brings no body, so it
     * shows no toast at all.
     */
    private static Response.ErrorListener errorListener(final Context context, final boolean progress,
                                                        final VolleyErrorCallback errorCallback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progress) {
                    Utils.dismiss();
                }
                Log.e(TAG, "onErrorResponse: " + error);
                String message = serverMessage(error);
                if (!message.isEmpty()) {
                    Utils.toast(context, message);
                }
                if (errorCallback != null) {
                    errorCallback.onErrorCallback(error);
                }
            }
        };
    }

    /** The "message" (else "error") text of an error answer's JSON body, or "". */
    private static String serverMessage(VolleyError error) {
        // Timeouts and connection failures carry no networkResponse and end here with "".
        if (error.networkResponse == null || error.networkResponse.data == null) {
            return "";
        }
        try {
            // The body is decoded as UTF-8 whatever charset the server declares. A body that is
            // not JSON, such as an HTML error page, throws JSONException and yields "".
            JSONObject body = new JSONObject(new String(error.networkResponse.data, "UTF-8"));
            String message = body.optString("message");
            // An empty "message" counts as absent. For example, {"message":"","error":"Not found"}
            // gives "Not found", and a body with neither key gives "".
            return message.isEmpty() ? body.optString("error") : message;
        } catch (JSONException | UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * A POST of form fields and one file part named "picture", answered as JSON.
     */
    private static class MultipartRequest extends Request<JSONObject> {

        /**
         * getBody uses this value between parts, and getBodyContentType announces it. Both read
         * this one field, so they always agree.
         */
        private final String boundary = "----AppBoundary" + System.currentTimeMillis();
        private final Map<String, String> params;
        private final File file;
        private final Map<String, String> headers;
        private final Response.Listener<JSONObject> listener;

        MultipartRequest(String url, Map<String, String> params, File file, Map<String, String> headers,
                         Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.params = params;
            this.file = file;
            this.headers = headers;
            this.listener = listener;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // With null headers Volley's defaults apply, which is what multiPartRegister sends.
            return headers != null ? headers : super.getHeaders();
        }

        @Override
        public String getBodyContentType() {
            return "multipart/form-data; boundary=" + boundary;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // The body holds one text part per map entry, in the map's iteration order, then the
            // picture part, then the closing boundary. The file is read in full into memory each
            // time Volley asks for the body.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                // params must not be null. An empty map sends only the picture.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    write(body, "--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                            + (entry.getValue() == null ? "" : entry.getValue()) + "\r\n");
                }
                // The picture part is always written, so file must not be null. It is always
                // labelled image/jpeg, whatever the file holds.
                write(body, "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"picture\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: image/jpeg\r\n\r\n");
                try (InputStream in = new FileInputStream(file)) {
                    Utils.copy(in, body);
                }
                // The leading CRLF ends the file's bytes. The "--" after the boundary marks the
                // last part.
                write(body, "\r\n--" + boundary + "--\r\n");
            } catch (IOException e) {
                // getBody may only throw AuthFailureError, so a read failure is rethrown as one.
                // Volley then fails the request, and errorListener runs with no server body, so no
                // toast is shown.
                throw new AuthFailureError("Cannot read " + file + ": " + e.getMessage());
            }
            return body.toByteArray();
        }

        private static void write(ByteArrayOutputStream out, String text) throws IOException {
            // Part headers and field values are encoded as UTF-8, so non-ASCII names and values
            // keep their characters.
            out.write(text.getBytes("UTF-8"));
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // Unlike serverMessage, this decoding follows the charset the response declares,
                // falling back to UTF-8 when none is given.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JSONException e) {
                // A body that is not a JSON object becomes a ParseError and reaches errorListener
                // just as a network failure does.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            // Volley delivers responses on the main thread, so the listener may touch views and
            // the progress dialog.
            listener.onResponse(response);
        }
    }
}
