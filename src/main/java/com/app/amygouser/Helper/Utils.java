package com.app.amygouser.Helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Progress dialog, toasts, logging and the image file helpers the screens share.
 */
public class Utils {

    // One dialog at a time: a new show() replaces the one showing.
    private static ProgressDialog progressDialog;

    public static void show(Context context) {
        dismiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Carregando...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /** Does nothing when no dialog is showing. */
    public static void dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * A readable file path for a file or content Uri. When the provider gives no path, the content
     * is copied into the cache dir and that copy's path is returned ("" if it can't be read).
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // Providers without a _data column: fall through to the copy.
        }
        File copy = new File(context.getCacheDir(), "picked_" + Integer.toHexString(uri.toString().hashCode()) + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            copy(in, out);
        } catch (IOException | RuntimeException e) {
            Log.e("Utils", "getRealPathFromURI: " + e);
            return "";
        }
        return copy.getAbsolutePath();
    }

    /** Writes all that the stream holds to out. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Saves the bitmap as a JPEG file in the cache dir and returns its file Uri.
     */
    public static Uri getImageUri(Context context, Bitmap bitmap) {
        File file = new File(context.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e("Utils", "getImageUri: " + e);
        }
        return Uri.fromFile(file);
    }

    /**
     * A chat message's time ("timestamp", "yyyy-MM-dd HH:mm:ss" like the backend's other dates) as
     * "HH:mm". Other text is shown as it is.
     */
    public static String getDateFormat(String timeStamp) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(timeStamp);
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        } catch (Exception e) {
            return timeStamp == null ? "" : timeStamp;
        }
    }
}
