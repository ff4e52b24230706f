/*
 * A ViewPager whose page swiping can be turned off. Once disableSwipe runs, nothing shown turns it
 * back on. From then on, both interception and the pager's own touch handling return false, so the
 * pager never pages by touch.
 */
package com.talvelor.screen.dailycommonspain.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    private boolean swipeEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void disableSwipe() {
        swipeEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here never claims the gesture, so the events stay with the child views.
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A drag that no child takes comes here; with swipe off it does not page either.
        if (swipeEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }
}
