/*
 * Shows a list of saved places from a JSONArray, one row per object with its title and address.
 * Tapping a row passes that place's address, latitude and longitude strings to
 * SourceDestinationNewActivity.handleSearchClick. Tapping the close icon removes the object from
 * the array, redraws the list and posts its location_id to the delete-location endpoint without
 * waiting for the reply. The adapter keeps the caller's array object, so removals made here are
 * seen by the caller as well.
 */
package com.app.amygouser.Adapters;

import android.app.Activity;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Activity.SourceDestinationNewActivity;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Volley.VolleyCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedAdapter extends RecyclerView.Adapter<SavedAdapter.MyViewHolder> {
    Activity context;
    JSONArray jsonArray;
    int selectedPosition;
    private SparseBooleanArray selectedItems;
    private int currentPostion;
    private final boolean isLongPressed = false;
    private final String TAG = SavedAdapter.class.getSimpleName();

    public SavedAdapter(JSONArray jsonArray, Activity activity) {
        this.jsonArray = jsonArray;
        this.context = activity;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView name, location;
        LinearLayout rootView;
        LinearLayout closeIcon;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.place_name);
            location = view.findViewById(R.id.place_detail);
            rootView = view.findViewById(R.id.rootView);
            closeIcon = view.findViewById(R.id.closeIcon);

        }
    }

    @Override
    public SavedAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context)
                .inflate(R.layout.save_autocomplete_row, null);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SavedAdapter.MyViewHolder holder, final int position) {
        // optString returns "" for a missing key, so a row lacking title or address shows empty
        // text rather than failing.
        final JSONObject jsonObject = jsonArray.optJSONObject(position);
        holder.name.setText(jsonObject.optString("title"));
        holder.location.setText(jsonObject.optString("address"));
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SourceDestinationNewActivity.handleSearchClick(jsonObject.optString("address"), jsonObject.optString("latitude"), jsonObject.optString("longitude"), context);
            }
        });
        holder.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // JSONArray.remove(int) exists only from API 19 (KitKat). On older devices the row
                // stays in the list, but the delete request below is still sent.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    jsonArray.remove(position);
                }
                // A full refresh is used because removing one element shifts the index of every
                // later row by one.
                notifyDataSetChanged();
                try {
                    // jsonObject was captured at bind time, so it still holds the location_id
                    // after its removal from the array.
                    deleteALocation(jsonObject.optString("location_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void deleteALocation(String id) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("location_id", id);
        // Sends the request through the no-progress variant with an empty success handler, so the
        // server's reply is ignored.
        ApiCall.PostMethodHeadersNoProgress(context, UrlHelper.DELETE_LOCATION, params,
                new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                    }
                });
    }

    @Override
    public int getItemCount() {
        return jsonArray.length();
    }
}
