/*
 * Lists upcoming entries from the UPCOMING endpoint, showing an UpcomingAdapter over the
 * response's "data" array, or an error layout when that array is empty or missing. getData is
 * static and public, so other code can reload the list. It works on the views and activity that
 * initViews last stored in static fields.
 */
package com.app.amygouser.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Adapters.UpcomingAdapter;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Volley.VolleyCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpcomingFragment extends Fragment {
    /**
     * Static so that the static getData can reach it. initViews sets it, so getData must not run
     * before this fragment's view has been created.
     */
    private static RecyclerView recyclerView;
    private static LinearLayout errorLayout;
    public static JSONArray jsonArray = new JSONArray();
    public static Context context;
    public static Activity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upcoming, container, false);
        initViews(view);
        getData(getActivity());
        return view;
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        errorLayout = view.findViewById(R.id.errorLayout);

        context = getActivity();
        activity =getActivity();
    }

    /**
     * The parameter context is an Activity and hides the static context field. The adapter
     * receives it together with the activity stored by initViews.
     */
    public static void getData(Activity context) {
        ApiCall.getMethodHeaders(context, UrlHelper.UPCOMING, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                // The next line overwrites this fresh array and leaves null when the response has
                // no "data" array. The null check below handles that case.
                jsonArray = new JSONArray();
                Log.e("ssa", "getDatata:" + object);
                jsonArray = object.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    errorLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    UpcomingAdapter upcomingAdapter = new UpcomingAdapter(jsonArray, context,activity);
                    recyclerView.setLayoutManager(new LinearLayoutManager(context,
                            RecyclerView.VERTICAL, false));
                    recyclerView.setAdapter(upcomingAdapter);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }

            }
        });
    }
}
