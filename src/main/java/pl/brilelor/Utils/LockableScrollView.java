package pl.brilelor.Utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off. While locked it neither intercepts touches nor
 * accepts a new gesture.
 */
public class LockableScrollView extends ScrollView {
    // true if we can scroll (not locked)
    // false if we cannot scroll (locked)
    private boolean mScrollable = true;

    public LockableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context) {
        super(context);
    }

	public void setScrollingEnabled(boolean enabled) {
	    mScrollable = enabled;
	}
	
	public boolean isScrollable() {
	    return mScrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch(ev.getAction())
		{
		// Returning false for ACTION_DOWN while locked means the rest of that gesture is not
		// delivered to this view.
		case MotionEvent.ACTION_DOWN:
			// if we can scroll pass the event to the superclass
			if(mScrollable) return super.onTouchEvent(ev);
			// only continue to handle the touch event if scrolling enabled
			return mScrollable; // mScrollable is always false at this point
		default:
			return super.onTouchEvent(ev);
		}
	}

	/**
	 * Returning false leaves the touch with the child views.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Don't do anything with intercepted touch events if
		// we are not scrollable
		if(!mScrollable) return false;
		else return super.onInterceptTouchEvent(ev);
	}
}
