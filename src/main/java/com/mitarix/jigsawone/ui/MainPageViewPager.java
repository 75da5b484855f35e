package com.mitarix.jigsawone.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The main screen's pager. It takes no swipes, so pages change only through setCurrentItem; pages
 * 1, 2, 5 and 9 make sense only after MainActivity has set them up.
 */
public class MainPageViewPager extends ViewPager {

    public MainPageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Touches go to the page's own views and are never taken for paging.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
