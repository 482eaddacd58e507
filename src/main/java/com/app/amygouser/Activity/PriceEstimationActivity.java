/*
 * Shows the price-estimation layout and adds no behaviour beyond what BaseActivity supplies.
 */
package com.app.amygouser.Activity;

import android.os.Bundle;

import com.app.amygouser.R;

public class PriceEstimationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_estimation);
    }
}
