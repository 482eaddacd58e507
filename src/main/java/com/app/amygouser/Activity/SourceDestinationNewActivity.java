/*
 * Every edit of the search text sends the trimmed text to the place-autocomplete endpoint, and an
 * answer replaces the suggestions only if the field still holds that text. Choosing a suggestion
 * fetches that place's details for its coordinates; handleSearchClick then stores address,
 * latitude and longitude and finishes. Saved places are loaded once into their own list. Whether
 * the pickup or the drop-off is written depends only on the boolean extra, so the caller and this
 * screen must use the same EXTRA_IS_SOURCE key.
 */
package com.app.amygouser.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Adapters.AutoCompleteAdapter;
import com.app.amygouser.Adapters.SavedAdapter;
import com.app.amygouser.Helper.SharedHelper;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.Models.PlaceAutoComplete;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Volley.VolleyCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Chooses the pickup or the drop-off (extra EXTRA_IS_SOURCE) from place suggestions or from the
 * saved places, stores it as S_* or D_* in SharedHelper and closes with RESULT_OK.
 */
public class SourceDestinationNewActivity extends BaseActivity {

    /**
     * When the extra is missing, it reads as false, which means the drop-off.
     */
    public static final String EXTRA_IS_SOURCE = "isSource";

    /**
     * The adapter and the click listener share this list by position; it is changed in place so
     * the two stay aligned.
     */
    private final List<PlaceAutoComplete> places = new ArrayList<>();
    private AutoCompleteAdapter autoCompleteAdapter;
    private RecyclerView savedList;
    private EditText searchField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_source_destination);
        searchField = findViewById(R.id.searchField);
        ListView suggestionsList = findViewById(R.id.suggestionsList);
        savedList = findViewById(R.id.savedList);
        searchField.setHint(getIntent().getBooleanExtra(EXTRA_IS_SOURCE, false) ? R.string.search_pickup : R.string.search_drop);
        autoCompleteAdapter = new AutoCompleteAdapter(this, places, this);
        suggestionsList.setAdapter(autoCompleteAdapter);
        suggestionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes places directly, which holds because the adapter
                // draws this same list.
                getPlaceDetails(places.get(position));
            }
        });
        savedList.setLayoutManager(new LinearLayoutManager(this));
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit sends a request with no wait between keystrokes; out-of-date answers
                // are dropped in searchPlaces.
                searchPlaces(s.toString().trim());
            }
        });
        getSavedPlaces();
    }

    private void getSavedPlaces() {
        ApiCall.getMethodHeaders(this, UrlHelper.SAVED_LOCATIONS, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray saved = new JSONArray();
                // Saved places are put into one list in this order: home, then work, then others;
                // for example, one home and two work entries take positions 0, 1 and 2.
                for (String type : new String[]{"home", "work", "others"}) {
                    JSONArray group = response.optJSONArray(type);
                    for (int i = 0; i < group.length(); i++) {
                        saved.put(group.optJSONObject(i));
                    }
                }
                savedList.setAdapter(new SavedAdapter(saved, SourceDestinationNewActivity.this));
            }
        });
    }

    /**
     * Fills the suggestion list with the predictions for the typed text; empty text clears it.
     * Google is asked without headers (getMethod), so the user's token never goes there.
     */
    private void searchPlaces(String input) {
        // Empty text clears the suggestions at once without a request.
        if (input.isEmpty()) {
            places.clear();
            autoCompleteAdapter.notifyDataSetChanged();
            return;
        }
        // The text is URL-encoded so spaces and symbols survive the query string.
        ApiCall.getMethod(this, UrlHelper.PLACE_AUTOCOMPLETE + "?input=" + encode(input), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // Answers can arrive out of order, so one for text the user has since changed is
                // dropped; for example, an answer for "par" is ignored once the field reads
                // "pari".
                if (!input.equals(searchField.getText().toString().trim())) {
                    return;
                }
                places.clear();
                JSONArray predictions = response.optJSONArray("predictions");
                // The new predictions replace the old ones, each keeping its place id for the
                // details lookup and its description for display.
                for (int i = 0; i < predictions.length(); i++) {
                    PlaceAutoComplete place = new PlaceAutoComplete();
                    place.setPlaceID(predictions.optJSONObject(i).optString("place_id"));
                    place.setPlaceDesc(predictions.optJSONObject(i).optString("description"));
                    places.add(place);
                }
                autoCompleteAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getPlaceDetails(final PlaceAutoComplete place) {
        ApiCall.getMethod(this, UrlHelper.PLACE_DETAILS + "?placeid=" + encode(place.getPlaceID()), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The coordinates are read from result.geometry.location in the details answer.
                JSONObject location = response.optJSONObject("result").optJSONObject("geometry").optJSONObject("location");
                // The suggestion's description, not a name from the details answer, becomes the
                // stored address.
                handleSearchClick(place.getPlaceDesc(), location.optString("lat"), location.optString("lng"), SourceDestinationNewActivity.this);
            }
        });
    }

    private static String encode(String text) {
        try {
            // UTF-8 is a charset every Java platform supports, so the catch returns the text
            // unencoded.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * Stores the chosen place as the pickup or the drop-off, as the activity's extra says, and
     * closes that activity with RESULT_OK.
     */
    public static void handleSearchClick(String address, String lat, String lng, Activity activity) {
        SharedHelper sharedHelper = new SharedHelper(activity);
        // The extra is read from the activity passed in, so the same EXTRA_IS_SOURCE key decides
        // the slot; with no extra, the drop-off is written.
        if (activity.getIntent().getBooleanExtra(EXTRA_IS_SOURCE, false)) {
            sharedHelper.setS_address(address);
            sharedHelper.setS_lat(lat);
            sharedHelper.setS_lng(lng);
        } else {
            sharedHelper.setD_address(address);
            sharedHelper.setD_lat(lat);
            sharedHelper.setD_lng(lng);
        }
        // RESULT_OK is the only result for which MainActivity's onActivityResult refreshes the
        // trip.
        activity.setResult(RESULT_OK);
        activity.finish();
    }
}
