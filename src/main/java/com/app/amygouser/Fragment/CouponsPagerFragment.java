/*
 * Shows one coupon's code, description and end date on a pager page, reading the three strings
 * from the fragment's arguments bundle. newInstance stores them under the three key constants, and
 * onCreateView reads them back with the same keys.
 */
package com.app.amygouser.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.amygouser.R;

public class CouponsPagerFragment extends Fragment {

    private static final String coupon = "coupon";
    private static final String couponDesc = "couponDesc";
    private static final String couponDate = "couponDate";
    private static final String TAG = CouponsPagerFragment.class.getSimpleName();

    /**
     * The framework recreates fragments through this no-argument constructor. The arguments bundle
     * survives that recreation, which is why the values travel there rather than in fields.
     */
    public CouponsPagerFragment() {


    }

    public static CouponsPagerFragment newInstance(String coupon, String couponDescription, String couponEndDate) {
        CouponsPagerFragment fragment = new CouponsPagerFragment();
        Bundle args = new Bundle();
        // The parameter named coupon hides the key constant, so the class name selects the key.
        args.putString(CouponsPagerFragment.coupon, coupon);
        args.putString(couponDesc, couponDescription);
        args.putString(couponDate, couponEndDate);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflating the layout file
        View view = inflater.inflate(R.layout.pager_fragment, container, false);
        TextView couponTextView = view.findViewById(R.id.couponCode);
        TextView useCouponTextView = view.findViewById(R.id.useCoupon);
        TextView couponDescriptionTextView = view.findViewById(R.id.couponDescription);
        TextView couponDateTextView = view.findViewById(R.id.couponDate);
        //getting the text value from arguments
        String couponCode = getArguments().getString(coupon);
        String couponDescription = getArguments().getString(couponDesc);
        String couponDate = getArguments().getString(CouponsPagerFragment.couponDate);

        couponTextView.setText(couponCode);
        couponDescriptionTextView.setText(couponDescription);
        couponDateTextView.setText(couponDate);
        return view;
    }
}
