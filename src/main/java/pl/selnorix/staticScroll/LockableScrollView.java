/*
 * A ScrollView whose scrolling can be switched off at runtime. While the flag is false, it neither
 * takes a gesture's initial down event nor intercepts touches meant for its children.
 */
package pl.selnorix.staticScroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

class LockableScrollView extends ScrollView {
    /**
     * Starts true, so the view scrolls like a plain ScrollView until setScrollingEnabled(false) is
     * called.
     */
    private boolean mScrollable =true;

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public LockableScrollView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public void setScrollingEnabled(boolean enabled){
        mScrollable =enabled;
    }
    public boolean isScrollable(){
        return mScrollable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // When locked, returning false for the down event leaves the gesture unclaimed, so
                // the rest of that gesture is not delivered to this view.
                return this.mScrollable && super.onTouchEvent(ev);

            default:
                return super.onTouchEvent(ev);
        }
    }

    // Don't intercept touch events while scrolling is disabled
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mScrollable) return false;
        return super.onInterceptTouchEvent(ev);
    }
}
