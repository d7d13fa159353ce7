/*
 * Wraps Android's GestureDetector and ScaleGestureDetector to turn raw touch events into
 * higher-level callbacks: taps, swipes, scroll motion, long press, a custom press, multi-touch and
 * pinch scaling. onTouchEvent is the single entry point; it tracks flags for the current gesture,
 * routes each event to the scale detector, the press or long-press logic, or the platform
 * detector, and clears the flags on up or cancel. The inner listener classes receive the platform
 * detectors' callbacks and forward them to whichever optional listeners are set. Once a long
 * press, a press or a multi-touch claims a gesture, its moves go to that mode rather than to the
 * platform detector.
 */
package com.talmetix.android.shared.ui;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class GestureDetector {
    public static final String TAG = GestureDetector.class.getName();

    /**
     * Receives the platform detector's callbacks; only taps, long press, scroll and fling are
     * forwarded, the rest just log.
     */
    private class SimpleOnGestureListener extends android.view.GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent motionEvent) {
            Log.i(TAG, "onDown()");
            return super.onDown(motionEvent);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            Log.i(TAG, "onSingleTapConfirmed()");
            // A single tap is reported only after the platform detector has ruled out a double
            // tap.
            if (onTapListener != null)
                onTapListener.onSingleTap(motionEvent);

            return super.onSingleTapConfirmed(motionEvent);
        }

        @Override
        public boolean onContextClick(MotionEvent motionEvent) {
            Log.i(TAG, "onContextClick()");
            return super.onContextClick(motionEvent);
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
            Log.i(TAG, "onShowPress()");

            super.onShowPress(motionEvent);
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            // A long press is ignored if a second finger or a custom press already claimed the
            // gesture; otherwise longPressDetected routes later moves and the final up to the
            // long-press listener.
            if (!multipleTouchDetected && !pressDetected)
            {
                Log.i(TAG, "onLongPress()");
                longPressDetected = true;
                if (onLongPressListener != null)
                {
                  onLongPressListener.onLongPressBegin(motionEvent);
                }
                super.onLongPress(motionEvent);
            }
        }


        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            // Reports only the latest event of the scroll, not the distances.
            if (onMotionListener != null)
                onMotionListener.onMotion(motionEvent1);

            return super.onScroll(motionEvent, motionEvent1, v, v1);
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            Log.i(TAG, "onDoubleTap()");
            if (onTapListener != null)
                onTapListener.onDoubleTap(motionEvent);

            return super.onDoubleTap(motionEvent);
        }

        @Override
        public boolean onFling(MotionEvent initialEvent, MotionEvent finalEvent, float vX, float vY) {
            if (onSwipeTouchListener != null)
            {
                // Direction follows the larger displacement: e.g. diffX=150, diffY=-40, vX=300
                // gives a right swipe, since 150>40, 150>100 and 300>50.
                float diffY = finalEvent.getY() - initialEvent.getY();
                float diffX = finalEvent.getX() - initialEvent.getX();

                Log.i(TAG, "onFling() diffY=" + diffY + " diffX=" + diffX + " velocityX=" + vX + " velocityY=" + vY);
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // A fling failing either threshold on its dominant axis is not tried on the
                    // other axis; it falls through to the default return and no swipe is reported.
                    if (Math.abs(diffX) > 100 && Math.abs(vX) > 50) {
                        if (diffX > 0) {
                            Log.i(TAG, "onSwipeRight()");
                            onSwipeTouchListener.onSwipeRight(initialEvent, finalEvent);
                        } else {
                            Log.i(TAG, "onSwipeLeft()");
                            onSwipeTouchListener.onSwipeLeft(initialEvent, finalEvent);
                        }
                        return true;
                    }
                } else {
                    if (Math.abs(diffY) > 100 && Math.abs(vY) > 50) {
                        if (diffY> 0) {
                            Log.i(TAG, "onSwipeBottom()");
                            onSwipeTouchListener.onSwipeBottom(initialEvent, finalEvent);
                        } else {
                            Log.i(TAG, "onSwipeTop()");
                            onSwipeTouchListener.onSwipeTop(initialEvent, finalEvent);
                        }

                        return true;
                    }
                }
            }

            return super.onFling(initialEvent, finalEvent, vX, vY);
        }
    } // end SimpleOnGestureListener

    /**
     * Forwards scale callbacks to the user listener when one is set, so its return values steer
     * the scale detector; without one, the defaults apply.
     */
    private class SimpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            Log.i(TAG, "onScaleBegin()");
            if (onScaleGestureListener != null)
                return onScaleGestureListener.onScaleBegin(detector);

            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            Log.i(TAG, "onScaleEnd()");
            if (onScaleGestureListener != null)
                onScaleGestureListener.onScaleEnd(detector);

            super.onScaleEnd(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            Log.i(TAG, "onScale()");
            if (onScaleGestureListener != null)
                return onScaleGestureListener.onScale(detector);

            return super.onScale(detector);
        }
    }  // end SimpleOnScaleGestureListener


    private Context context;
    private ScaleGestureDetector.OnScaleGestureListener onScaleGestureListener = null;
    private GestureDetector.OnSwipeTouchListener onSwipeTouchListener = null;
    private GestureDetector.OnLongPressListener onLongPressListener = null;
    private GestureDetector.OnTapListener onTapListener = null;
    private GestureDetector.OnMotionListener onMotionListener = null;
    private GestureDetector.OnTouchListener onTouchListener = null;
    private GestureDetector.OnPressListener onPressListener = null;

    private android.view.GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;

    /**
     * Per-gesture state, set during a gesture and cleared together on ACTION_UP and ACTION_CANCEL.
     */
    private boolean pressDetected = false;
    /**
     * Ensures onPressBegin is asked only once per gesture, on the first move.
     */
    private boolean pressDetectedFirstTime = false;
    private boolean longPressDetected = false;
    private boolean multipleTouchDetected = false;

    public interface OnMotionListener
    {
        void onMotion(MotionEvent motionEvent);
    }

    public interface OnTapListener
    {
        void onSingleTap(MotionEvent motionEvent);
        void onDoubleTap(MotionEvent motionEvent);
    }

    public interface OnPressListener
    {
        boolean onPressBegin(MotionEvent motionEvent);
        void onPressEnd(MotionEvent motionEvent);
        void onPressMove(MotionEvent motionEvent);
    }

    public interface OnLongPressListener
    {
        void onLongPressBegin(MotionEvent motionEvent);
        void onLongPressEnd(MotionEvent motionEvent);
        void onLongPressMove(MotionEvent motionEvent);
    }

    public interface OnSwipeTouchListener
    {
        void onSwipeLeft(MotionEvent initialEvent, MotionEvent finalEvent);
        void onSwipeRight(MotionEvent initialEvent, MotionEvent finalEvent);
        void onSwipeTop(MotionEvent initialEvent, MotionEvent finalEvent);
        void onSwipeBottom(MotionEvent initialEvent, MotionEvent finalEvent);
    }

    public interface OnTouchListener
    {
        void onMultipleTouchBegin(MotionEvent motionEvent);
        void onMultipleTouchEnd(MotionEvent motionEvent);
    }


    public GestureDetector(Context context) {
        this.context = context;

        reset();
    }

    /**
     * Binds platform detectors to the inner listeners; long press must be enabled for onLongPress
     * to fire.
     */
    private void reset() {
        gestureDetector = new android.view.GestureDetector(context, new SimpleOnGestureListener());
        scaleGestureDetector = new ScaleGestureDetector(context, new SimpleOnScaleGestureListener());
        gestureDetector.setIsLongpressEnabled(true);
    }

    public void setOnScaleGestureListener(ScaleGestureDetector.OnScaleGestureListener onScaleGestureListener) {
        this.onScaleGestureListener = onScaleGestureListener;
    }

    public void setOnSwipeTouchListener(GestureDetector.OnSwipeTouchListener onSwipeTouchListener)
    {
        this.onSwipeTouchListener = onSwipeTouchListener;
    }

    public void setOnLongPressListener(GestureDetector.OnLongPressListener onLongPressListener)
    {
        this.onLongPressListener = onLongPressListener;
    }

    public void setOnTapListener(GestureDetector.OnTapListener onTapListener)
    {
        this.onTapListener = onTapListener;
    }

    public void setOnMotionListener(GestureDetector.OnMotionListener onMotionListener)
    {
        this.onMotionListener = onMotionListener;
    }

    public void setOnTouchListener(GestureDetector.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    public void setOnPressListener(GestureDetector.OnPressListener onPressListener) {
        this.onPressListener = onPressListener;
    }

    /**
     * Must receive every event of the touch stream in order, since the flags carry state from the
     * down through the up.
     */
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        // The raw action is compared, so the pointer index is part of the match
        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // A down arriving while any mode flag is still set is consumed without reaching
                // either detector.
                if (longPressDetected || multipleTouchDetected || pressDetected) return true;
                break;

            // A second finger switches the gesture to multi-touch; the event goes only to the
            // scale detector, so the platform detector never sees the extra pointer.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                Log.i(TAG, "onMultipleTouchDetected()");
                multipleTouchDetected = true;
                if (null != onTouchListener)
                    onTouchListener.onMultipleTouchBegin(motionEvent);

                scaleGestureDetector.onTouchEvent(motionEvent);
                return true; // return immediately, don't forward to the gesture detector

            case MotionEvent.ACTION_POINTER_UP:
            // Pointer releases feed only the scale detector so it can end scaling.
            case MotionEvent.ACTION_POINTER_2_UP:
                scaleGestureDetector.onTouchEvent(motionEvent);
                return true; // return immediately, don't forward to the gesture detector

            case MotionEvent.ACTION_UP:
                boolean handled = false;
                // At most one end callback fires per up, in the order long press, press,
                // multi-touch; e.g. with both longPressDetected and multipleTouchDetected set,
                // only onLongPressEnd runs.
                if (longPressDetected)
                {
                    Log.i(TAG, "onUpAfterLongPress()");
                    if (onLongPressListener != null) {
                        onLongPressListener.onLongPressEnd(motionEvent);
                    }
                    handled = true;
                }
                if (!handled && pressDetected)
                {
                    Log.i(TAG, "onUpAfterPress()");
                    if (onPressListener != null) {
                        onPressListener.onPressEnd(motionEvent);
                    }
                    handled = true;
                }
                if (!handled && multipleTouchDetected)
                {
                    scaleGestureDetector.onTouchEvent(motionEvent);
                    if (null != onTouchListener)
                        onTouchListener.onMultipleTouchEnd(motionEvent);
                    handled = true;
                }

                // Flags are cleared before the cancel below so the next gesture starts fresh,
                // whichever branch handled this one.
                multipleTouchDetected = false;
                longPressDetected = false;
                pressDetected = false;
                pressDetectedFirstTime = false;

                if (handled) {
                    // A handled up reaches the platform detector as a copy marked cancel, so it
                    // drops its pending tap and long-press state instead of reporting a tap or
                    // fling; the copy is recycled after use.
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    gestureDetector.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                    return true;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                multipleTouchDetected = false;
                longPressDetected = false;
                pressDetected = false;
                pressDetectedFirstTime = false;
                break;

            case MotionEvent.ACTION_MOVE:
                // After a long press, moves go only to the long-press listener and never become
                // scrolls.
                if (longPressDetected)
                {
                    Log.i(TAG, "onMoveAfterLongPress()");
                    if (onLongPressListener != null) {
                        onLongPressListener.onLongPressMove(motionEvent);
                    }
                    return true;
                }
                if (multipleTouchDetected)
                {
                    scaleGestureDetector.onTouchEvent(motionEvent);
                    return true;
                }
                // On the first move of a gesture the press listener decides, by its return value,
                // whether this is a custom press; if it declines, it is not asked again until the
                // next up or cancel, and the move falls through to the detectors.
                if (!pressDetectedFirstTime && onPressListener != null && !pressDetected) {
                    pressDetectedFirstTime = true;
                    pressDetected = onPressListener.onPressBegin(motionEvent);

                    if (pressDetected) {
                        return true;
                    }
                }
                // Later moves of an accepted press go only to onPressMove.
                if (pressDetected) {
                    onPressListener.onPressMove(motionEvent);
                    return true;
                }

            break;
        }

        // Events not consumed above go to the scale detector first; the platform detector sees
        // them only while no scale is in progress, so pinches do not also produce scrolls or
        // flings.
        scaleGestureDetector.onTouchEvent(motionEvent);
        if (!scaleGestureDetector.isInProgress())
            gestureDetector.onTouchEvent(motionEvent);

        // Every path returns true, so each event counts as consumed.
        return true;
    }

}
