/*
 * Loads the user's history records through Volley and shows them as a horizontal pager of cards,
 * or an empty layout when there are none. onCreate binds the views and calls getData. On success,
 * getData builds a HistoryAdapter over the "data" array, sets a horizontal layout manager, and
 * attaches scroll, page and layout listeners. Those listeners shrink side cards toward 90% and
 * grow the centred card toward full size. The activity also answers the result of permission
 * request code 10 with a toast.
 */
package com.app.amygouser.Activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.amygouser.Adapters.HistoryAdapter;
import com.app.amygouser.Helper.UrlHelper;
import com.app.amygouser.R;
import com.app.amygouser.Volley.ApiCall;
import com.app.amygouser.Volley.VolleyCallback;
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryActivity extends BaseActivity {
    RecyclerViewPager mRecyclerView;
    private ImageView navigation_icon;
    RelativeLayout emptyLayout;
    /**
     * Starts empty and is replaced by the "data" array of the response, which may be null when
     * that key is missing.
     */
    JSONArray jsonArray = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        mRecyclerView = (RecyclerViewPager) findViewById(R.id.viewpager);
        emptyLayout = findViewById(R.id.emptyLayout);
        // The request is asynchronous, so the pager is filled and its listeners are attached only
        // after the response arrives.
        getData();
        navigation_icon = (ImageView) findViewById(R.id.navigation_icon);
        navigation_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 10 is handled. A grant shows a try-again message, because nothing is
        // repeated automatically, and a denial asks the user to give permission.
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getResources().getString(R.string.please_try_again), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getResources().getString(R.string.kindly_give_permission), Toast.LENGTH_SHORT).show();
            }
        }

    }

    private void getData() {
        ApiCall.getMethodHeaders(this, UrlHelper.GET_HISTORY, new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d("history", "onSuccess: " + response);
                // A non-empty "data" array shows the pager; an empty or missing one shows
                // emptyLayout instead.
                jsonArray = response.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                    HistoryAdapter adapter = new HistoryAdapter(jsonArray, HistoryActivity.this);
                    // Horizontal and not reversed, so the cards sit side by side and the pager
                    // moves between them left and right.
                    mRecyclerView.setLayoutManager(new LinearLayoutManager(HistoryActivity.this, LinearLayoutManager.HORIZONTAL, false));
                    mRecyclerView.setAdapter(adapter);
                    // Attaches the scaling listeners each time a non-empty response is handled;
                    // getData is called once, from onCreate.
                    handleViewPagerAnimationProcess();

                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                }

            }
        });


    }

    private void handleViewPagerAnimationProcess() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            // Scales each child down by up to 10% depending on its distance from the center
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // min is the left edge a centred child would have: with a 1080 px pager and 800 px
                // children, min = (1080 - 800) / 2 = 140.
                int childCount = mRecyclerView.getChildCount();
                // Child 0's width is used for all children when computing min.
                int childWidth = mRecyclerView.getChildAt(0).getWidth();
                int min = (mRecyclerView.getWidth() - childWidth) / 2;
                for (int i = 0; i < childCount; i++) {
                    View child = recyclerView.getChildAt(i);
                    // On the left side, ft is how far past the centred position the child has
                    // moved, as a fraction of its width. With min 140 and width 800, a left edge
                    // of -260 gives ft = (140 + 260) / 800 = 0.5 and a scale of 0.95. A left edge
                    // below -660 caps ft at 1, giving a scale of 0.9.
                    if (child.getLeft() <= min) {
                        float ft = 0.1f;
                        if (child.getLeft() < min - child.getWidth()) {
                            ft = 1f;
                        } else {
                            ft = (min - child.getLeft() * 1.0f) / child.getWidth();
                        }
                        float sacleV = 1 - 0.1f * ft;
                        child.setScaleY(sacleV);
                        child.setScaleX(sacleV);
                    } else {
                        // On the right side, ft measures the left edge against the mirrored
                        // position width - min. With a 1080 px pager, min 140 and width 800, a
                        // left edge of 540 gives ft = (940 - 540) / 800 = 0.5 and a scale of 0.95.
                        // A left edge at 141 gives about 1.0, and a left edge beyond 940 gives ft
                        // = 0 and a scale of 0.9.
                        float ft = 0.1f;
                        if (child.getLeft() > recyclerView.getWidth() - min) {
                            ft = 0;
                        } else {
                            ft = ((recyclerView.getWidth() - min) - child.getLeft() * 1.0f) / child.getWidth();
                        }
                        float sacleV = 0.9f + 0.1f * ft;
                        child.setScaleY(sacleV);
                        child.setScaleX(sacleV);
                    }
                }
            }
        });
        mRecyclerView.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                // Page changes are only logged.
                Log.d("addOnPageChanged", oldPosition + "," + newPosition);
            }
        });
        // After each layout, sets the cards next to the current one to 90% so they start at the
        // same size the scroll scaling gives side cards.
        mRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // With fewer than three children, the neighbour is child 1 when the current
                // position is 0 and child 0 otherwise. With three or more, children 0 and 2 flank
                // the centred child 1.
                if (mRecyclerView.getChildCount() < 3) {
                    if (mRecyclerView.getChildAt(1) != null) {
                        if (mRecyclerView.getCurrentPosition() == 0) {
                            View v1 = mRecyclerView.getChildAt(1);
                            v1.setScaleY(0.9f);
                            v1.setScaleX(0.9f);
                        } else {
                            View v1 = mRecyclerView.getChildAt(0);
                            v1.setScaleY(0.9f);
                            v1.setScaleX(0.9f);
                        }
                    }
                } else {
                    if (mRecyclerView.getChildAt(0) != null) {
                        View v0 = mRecyclerView.getChildAt(0);
                        v0.setScaleY(0.9f);
                        v0.setScaleX(0.9f);
                    }
                    if (mRecyclerView.getChildAt(2) != null) {
                        View v2 = mRecyclerView.getChildAt(2);
                        v2.setScaleY(0.9f);
                        v2.setScaleX(0.9f);
                    }
                }
            }
        });
    }

}
