/*
 * ViewPager whose swiping can be switched off: while isSwipable is false it neither intercepts nor
 * consumes touches, leaving them to its children.
 */
package tw.com.peltanor.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPager extends ViewPager {

    private boolean isSwipable = true;

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsSwipable(boolean swipable) {
        isSwipable = swipable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The short-circuit skips the superclass entirely, so no drag is tracked while disabled.
        return isSwipable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isSwipable && super.onTouchEvent(event);
    }
}
