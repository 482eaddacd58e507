/*
 * Page indicator contract bound to a ViewPager; it listens to page changes itself and can forward
 * them to one extra listener.
 */
package com.galvinia.drawablepageindicator.interfaces;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);
    void setViewPager(ViewPager view, int initialPosition);
    void notifyDataSetChanged();
    void setCurrentItem(int item);
    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
