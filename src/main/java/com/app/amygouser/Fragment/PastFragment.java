/*
 * Lists history entries. On view creation it requests the GET_HISTORY endpoint through ApiCall,
 * then fills the RecyclerView with a HistoryAdapter over the response's "data" array, or shows the
 * error layout when there is nothing to list. initViews finds the views before the request starts,
 * so the response callback can use them.
 */
package com.app.amygouser.Fragment;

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

import com.app.amygouser.Adapters.HistoryAdapter;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Volley.VolleyCallback;

import org.json.JSONArray;
import org.json.JSONObject;

public class PastFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Static and public, so every instance shares it and it holds the last response's array. It
     * becomes null when the response has no "data" array.
     */
    public static JSONArray jsonArray = new JSONArray();
    private LinearLayout errorLayout;
    private Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the same layout as UpcomingFragment, which provides the recyclerView and
        // errorLayout ids.
        View view = inflater.inflate(R.layout.fragment_upcoming, container, false);
        initViews(view);
        getData();
        return view;
    }

    private void initViews(View view) {
        recyclerView = view.findViewById(R.id.recyclerView);
        errorLayout = view.findViewById(R.id.errorLayout);

        context = getActivity();
    }

    private void getData() {
        ApiCall.getMethodHeaders(getActivity(), UrlHelper.GET_HISTORY, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                Log.d("history", "onSuccess: "+object);
                jsonArray = object.optJSONArray("data");
                // An empty or missing "data" array hides the list and shows the error layout
                // instead.
                if (jsonArray != null && jsonArray.length() > 0) {
                    errorLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    HistoryAdapter historyAdapter = new HistoryAdapter(jsonArray, getActivity());
                    // Each successful response replaces the layout manager and the adapter with
                    // new ones.
                    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                            RecyclerView.VERTICAL, false));
                    recyclerView.setAdapter(historyAdapter);
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        });
    }
}
