/*
 * Shows the user's trips in two swipeable tabs, a past list and a scheduled list, each a fragment
 * held by a TabAdapter. The back icon leaves the screen.
 */
package com.app.amygouser.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.app.amygouser.Adapters.TabAdapter;
import com.app.amygouser.Fragment.PastFragment;
import com.app.amygouser.Fragment.UpcomingFragment;
import com.app.amygouser.R;
import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class YourTripActivity extends BaseActivity {

    ImageView navigation_icon;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TabAdapter adapter;
    /**
     * Public so code outside this activity can reach the empty-state view; this class only looks
     * it up.
     */
    public RelativeLayout emptyLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_trip);

        emptyLayout=findViewById(R.id.emptyLayout);

        navigation_icon = findViewById(R.id.navigation_icon);

        navigation_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);



        // Pages are added in tab order, so the past list is the first tab. setupWithViewPager runs
        // after setAdapter so the tabs are built from the adapter's pages.
        adapter = new TabAdapter(getSupportFragmentManager());
        adapter.addFragment(new PastFragment(), "Hist\u00f3rico");
        adapter.addFragment(new UpcomingFragment(), "Programado");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
