/*
 * Android view that shows book pages: it copies a cached bitmap of the current page, runs
 * page-turn animations through an animation provider, paints a footer strip under the main area,
 * and turns touches, swipes, keys and trackball input into calls on its ZLAndroidView. Drawing
 * starts in onDraw, which takes the scrolling path while the provider reports an animation in
 * progress and otherwise copies the cached current page. When a forward turn ends, the cache is
 * shifted and the view is told which page is now current. Paint contexts are sized from the widget
 * minus the footer height, with the "margins" document option applied as padding. After each
 * static draw, preparation of the next page is posted to the UI thread and then run on a single
 * background thread.
 */
package org.geometerplus.zlibrary2.ui.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.talmetix.android.shared.ui.GestureDetector;
import com.talmetix.biblosReader.inkbook.reader.options.DocumentOptions;
import com.talmetix.biblosReader.inkbook.reader.ui.widget.FontSizeView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.options.PageTurningOptions;
import org.geometerplus.zlibrary.core.view.ZLViewEnums;
import org.geometerplus.zlibrary2.core.view.ZLPaintContext;
import org.geometerplus.zlibrary2.core.view.ZLView;
import org.geometerplus.zlibrary2.core.view.ZLViewWidget;
import org.geometerplus.zlibrary2.ui.android.view.animation.AnimationProvider;
import org.geometerplus.zlibrary2.ui.android.view.animation.CurlAnimationProvider;
import org.geometerplus.zlibrary2.ui.android.view.animation.NoneAnimationProvider;
import org.geometerplus.zlibrary2.ui.android.view.animation.ShiftAnimationProvider;
import org.geometerplus.zlibrary2.ui.android.view.animation.SlideAnimationProvider;
import org.geometerplus.zlibrary2.ui.android.view.animation.SlideOldStyleAnimationProvider;

/**
 * Implements the listeners it registers on its own GestureDetector, so the same object both
 * receives raw touches and handles the resulting gestures; touches reach the detector only when
 * the activity does not consume them first.
 */
public class ZLAndroidWidget extends View implements ZLViewWidget, View.OnLongClickListener, GestureDetector.OnSwipeTouchListener, ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnTapListener, GestureDetector.OnLongPressListener, GestureDetector.OnTouchListener {
    public static final String TAG = ZLAndroidWidget.class.getSimpleName();
    /**
     * Single-thread executor, so page preparations queue up and run one at a time in the order
     * they were submitted, off the UI thread.
     */
    public final ExecutorService PrepareService = Executors.newSingleThreadExecutor();
    public final PageTurningOptions PageTurningOptions = new PageTurningOptions();
    private final Paint myPaint = new Paint();
    private final BitmapManagerImpl myBitmapManager = new BitmapManagerImpl(this);
    /**
     * Pending-press state is shared between gesture callbacks and posted runnables; volatile makes
     * each write visible to the next read on any thread.
     */
    private volatile LongClickRunnable myPendingLongClickRunnable;
    private volatile ShortClickRunnable myPendingShortClickRunnable;
    private volatile boolean myPendingDoubleTap;
    private volatile boolean myPendingPress;
    private volatile boolean myLongClickPerformed;
    private ZLAndroidView zlAndroidView = null;
    /**
     * Cleared by single taps and on resize; a resize while it is set reports scrolling as finished
     * on the current page.
     */
    private boolean myScreenIsTouched;
    private int myPressedX;
    private int myPressedY;
    /**
     * Reused across frames while its width and height still match the widget width and the footer
     * height; otherwise it is replaced.
     */
    private Bitmap myFooterBitmap;
    private ZLViewEnums.Animation myAnimationType;
    private long myTrackingStartTime;
    private int myKeyUnderTracking = -1;
    private ChangeFontSizeRunnable fontSizeRunnable = null;
    private HideScaleFontSizeDialogRunable hideScaleFontSizeDialogRunable = null;
    private ScaleFilter scaleFilter;
    private GestureDetector gestureDetector;
    private AnimationProvider myAnimationProvider;

    /**
     * init runs before the view is stored, so nothing set up there may rely on zlAndroidView; the
     * back-reference then lets the view reach this widget.
     */
    public ZLAndroidWidget(Context context, ZLAndroidView zlAndroidView) {
        super(context);
        init();
        this.zlAndroidView = zlAndroidView;
        this.zlAndroidView.zlAndroidWidget = this;
    }

    public final ZLAndroidView getView() {
        return zlAndroidView;
    }

    /**
     * Makes the view focusable, also in touch mode, so it can receive key events; turns off
     * scrollbars and the drawing cache, fills a RelativeLayout parent, and wires this object as
     * the scale, swipe, long-press and tap listener of its GestureDetector.
     */
    private void init() {
        setFocusableInTouchMode(true);
        setDrawingCacheEnabled(false);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        setFocusable(true);
        setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        gestureDetector = new GestureDetector(getContext());
        gestureDetector.setOnScaleGestureListener(this);
        gestureDetector.setOnSwipeTouchListener(this);
        gestureDetector.setOnLongPressListener(this);
        gestureDetector.setOnTapListener(this);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (zlAndroidView != null) {
            getAnimationProvider().terminate();
            if (myScreenIsTouched) {
                myScreenIsTouched = false;
                zlAndroidView.onScrollingFinished(ZLViewEnums.PageIndex.current);
            }
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final Context context = getContext();
        super.onDraw(canvas);
        // The cache is resized before every draw so its bitmaps match the width and the height
        // left above the footer.
        myBitmapManager.setSize(getWidth(), getMainAreaHeight());
        if (getAnimationProvider().inProgress()) {
            onDrawInScrolling(canvas);
        } else {
            onDrawStatic(canvas);
        }
    }

    /**
     * The animation type is fixed to none here, so the first call builds a NoneAnimationProvider
     * and every later call returns that same object; the other cases are reached only if the local
     * type changes.
     */
    private AnimationProvider getAnimationProvider() {
        final ZLViewEnums.Animation type = ZLViewEnums.Animation.none;
        if (myAnimationProvider == null || myAnimationType != type) {
            myAnimationType = type;
            switch (type) {
                case none:
                    myAnimationProvider = new NoneAnimationProvider(myBitmapManager);
                    break;
                case curl:
                    myAnimationProvider = new CurlAnimationProvider(myBitmapManager);
                    break;
                case slide:
                    myAnimationProvider = new SlideAnimationProvider(myBitmapManager);
                    break;
                case slideOldStyle:
                    myAnimationProvider = new SlideOldStyleAnimationProvider(myBitmapManager);
                    break;
                case shift:
                    myAnimationProvider = new ShiftAnimationProvider(myBitmapManager);
                    break;
            }
        }
        return myAnimationProvider;
    }

    private void onDrawInScrolling(Canvas canvas) {
        if (zlAndroidView != null) {
            final AnimationProvider animator = getAnimationProvider();
            // The mode is read before doStep, because a step can end the animation, and the old
            // mode is what tells whether the turn went forward or was rolled back.
            final AnimationProvider.Mode oldMode = animator.getMode();
            animator.doStep();
            if (animator.inProgress()) {
                animator.draw(canvas);
                // Auto modes drive themselves by requesting another frame; otherwise the next
                // frame waits for a new scroll call.
                if (animator.getMode().Auto) {
                    postInvalidate();
                }
                drawFooter(canvas, animator);
            } else {
                switch (oldMode) {
                    case AnimatedScrollingForward: {
                        final ZLViewEnums.PageIndex index = animator.getPageToScrollTo();
                        // A finished forward turn shifts the cache by one page, toward next when
                        // the target is next and toward previous otherwise, then tells the view
                        // which page it reached.
                        myBitmapManager.shift(index == ZLViewEnums.PageIndex.next);
                        zlAndroidView.onScrollingFinished(index);
                    }
                    break;
                    case AnimatedScrollingBackward:
                        // A backward animation returns to the page already shown, so the cache is
                        // not shifted.
                        zlAndroidView.onScrollingFinished(ZLViewEnums.PageIndex.current);
                        break;
                }
                // Once the animation has ended, the same frame is drawn as a static page.
                onDrawStatic(canvas);
            }
        }
    }

    @Override
    public void reset() {
        myBitmapManager.reset();
    }

    public void reset(ZLViewEnums.PageIndex zlViewEnums) {
        myBitmapManager.reset(zlViewEnums);
    }

    @Override
    public void repaint() {
        // postInvalidate may be called from any thread and schedules onDraw on the UI thread.
        postInvalidate();
    }

    @Override
    public void postInvalidate() {
        super.postInvalidate();
    }

    @Override
    public void startManualScrolling(int x, int y, ZLViewEnums.Direction direction) {
        final AnimationProvider animator = getAnimationProvider();
        // setup fixes the direction and the page size (width by main-area height) before the first
        // finger position is given.
        animator.setup(direction, getWidth(), getMainAreaHeight());
        animator.startManualScrolling(x, y);
    }

    @Override
    public void scrollManuallyTo(int x, int y) {
        Log.i(TAG, "scrollManuallyTo()");
        if (zlAndroidView != null) {
            final AnimationProvider animator = getAnimationProvider();
            // The point is mapped to the page it would reveal; if the view cannot move there, the
            // frame is left as it was.
            if (zlAndroidView.canScroll(animator.getPageToScrollTo(x, y))) {
                animator.scrollTo(x, y);
                postInvalidate();
            }
        }
    }

    @Override
    public void startAnimatedScrolling(ZLViewEnums.PageIndex pageIndex, int x, int y, ZLViewEnums.Direction direction, int speed) {
        // Requests for the current page are ignored, and so are requests the view refuses.
        if (zlAndroidView != null && pageIndex != ZLViewEnums.PageIndex.current) {
            if (zlAndroidView.canScroll(pageIndex)) {
                final AnimationProvider animator = getAnimationProvider();
                animator.setup(direction, getWidth(), getMainAreaHeight());
                // Coordinates are boxed here; the overload below passes null for them instead,
                // leaving the start point to the provider.
                animator.startAnimatedScrolling(pageIndex, Integer.valueOf(x), Integer.valueOf(y), speed);
                if (animator.getMode().Auto) {
                    postInvalidate();
                }
            }
        }
    }

    @Override
    public void startAnimatedScrolling(ZLViewEnums.PageIndex pageIndex, ZLViewEnums.Direction direction, int speed) {
        if (zlAndroidView != null && pageIndex != ZLViewEnums.PageIndex.current) {
            if (zlAndroidView.canScroll(pageIndex)) {
                final AnimationProvider animator = getAnimationProvider();
                animator.setup(direction, getWidth(), getMainAreaHeight());
                animator.startAnimatedScrolling(pageIndex, null, null, speed);
                if (animator.getMode().Auto) {
                    postInvalidate();
                }
            }
        }
    }

    @Override
    public void startAnimatedScrolling(int x, int y, int speed) {
        // setup is not called here, so direction and size come from the last setup, such as the
        // one in startManualScrolling; if the point maps to a page the view cannot reach, the
        // animation is ended instead.
        if (zlAndroidView != null) {
            final AnimationProvider animator = getAnimationProvider();
            if (!zlAndroidView.canScroll(animator.getPageToScrollTo(x, y))) {
                animator.terminate();
                return;
            }
            animator.startAnimatedScrolling(x, y, speed);
            postInvalidate();
        }
    }

    /**
     * Renders one page of the view into the given bitmap through a fresh paint context built on
     * that bitmap's canvas.
     */
    void drawOnBitmap(Bitmap bitmap, ZLViewEnums.PageIndex pageIndex) {
        if (zlAndroidView != null) {
            final ZLPaintContext context = preparePaintContext(new Canvas(bitmap));
            zlAndroidView.paint(context, pageIndex);
        }
    }

    private void fireOnPaintEvent() {
        if (zlAndroidView.onZLAndroidViewListener != null) {
            zlAndroidView.onZLAndroidViewListener.onPaint();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    ZLPaintContext preparePaintContext(Canvas canvas) {
        if (getView() != null) {
            // The "margins" option is read in dp; applyDimension converts it to pixels for this
            // screen, and the result becomes padding on all four sides. For example, 16 dp at
            // density 2.0 gives 32 px.
            int lineSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, zlAndroidView.getDocumentOptions().getValue("margins").data, getResources().getDisplayMetrics());
            setPadding(lineSpace, lineSpace, lineSpace, lineSpace);
        }

        // Geometry gets the full widget size, then the text area: width less left and right
        // padding, main-area height less top and bottom padding, and the padding as its origin.
        // With width 1080, height 1920, a 60 px footer and 32 px padding, the area is 1016 by 1796
        // at (32, 32).
        return new ZLAndroidPaintContext(
                getContext(),
                canvas,
                new ZLAndroidPaintContext.Geometry(
                        getWidth(),
                        getHeight(),
                        getWidth() - this.getPaddingLeft() - this.getPaddingRight(),
                        getMainAreaHeight() - this.getPaddingTop() - this.getPaddingBottom(),
                        this.getPaddingLeft(),
                        this.getPaddingTop()
                ),
                zlAndroidView.isScrollbarShown() ? getVerticalScrollbarWidth() : 0
        );
    }

    /**
     * Same layout as the overload above, but for an explicit page size, so a page can be laid out
     * for dimensions other than the widget's own; the padding is still set on this widget.
     */
    ZLPaintContext preparePaintContext(Canvas canvas, int widthPage, int heightPage) {
        if (getView() != null) {
            final int margins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, zlAndroidView.getDocumentOptions().getValue("margins").data, getResources().getDisplayMetrics());
            setPadding(margins, margins, margins, margins);
        }

        return new ZLAndroidPaintContext(
                getContext(),
                canvas,
                new ZLAndroidPaintContext.Geometry(
                        widthPage,
                        heightPage,
                        widthPage - this.getPaddingLeft() - this.getPaddingRight(),
                        getMainAreaHeight(heightPage) - this.getPaddingTop() - this.getPaddingBottom(),
                        this.getPaddingLeft(),
                        this.getPaddingTop()
                ),
                zlAndroidView.isScrollbarShown() ? getVerticalScrollbarWidth() : 0
        );
    }

    /**
     * Paints the footer into its own bitmap and places it under the main area; with no footer
     * area, the cached footer bitmap is dropped and nothing is drawn.
     */
    private void drawFooter(Canvas canvas, AnimationProvider animator) {
        if (zlAndroidView != null) {
            final ZLView.FooterArea footer = zlAndroidView.getFooterArea();
            if (footer == null) {
                myFooterBitmap = null;
                return;
            }

            if (myFooterBitmap != null) {
                if (myFooterBitmap.getWidth() != getWidth() || myFooterBitmap.getHeight() != footer.getHeight()) {
                    myFooterBitmap = null;
                }
            }
            if (myFooterBitmap == null) {
                // RGB_565 stores no alpha channel, so the footer bitmap is fully opaque.
                myFooterBitmap = Bitmap.createBitmap(getWidth(), footer.getHeight(), Bitmap.Config.RGB_565);
            }
            // The footer geometry uses the full width with no padding, and its top offset is the
            // main-area height.
            final ZLAndroidPaintContext context = new ZLAndroidPaintContext(
                    getContext(),
                    new Canvas(myFooterBitmap),
                    new ZLAndroidPaintContext.Geometry(
                            getWidth(),
                            getHeight(),
                            getWidth(),
                            footer.getHeight(),
                            0,
                            getMainAreaHeight()
                    ),
                    zlAndroidView.isScrollbarShown() ? getVerticalScrollbarWidth() : 0
            );
            footer.paint(context);

            // This is the top edge of the footer strip: a height of 1920 less a 60 px footer puts
            // it at y = 1860. During an animation the provider draws the bitmap; otherwise it is
            // copied straight onto the canvas.
            final int footerHeight = getHeight() - footer.getHeight();
            if (animator != null) {
                animator.drawFooterBitmap(canvas, myFooterBitmap, footerHeight);
            } else {
                canvas.drawBitmap(myFooterBitmap, 0, footerHeight, myPaint);
            }
        }
    }


    private void onDrawStatic(final Canvas canvas) {
        if (zlAndroidView != null) {
            // Copies the cached current page at the origin; the footer is then drawn over the
            // strip below the main area.
            canvas.drawBitmap(myBitmapManager.getBitmap(ZLViewEnums.PageIndex.current), 0, 0, myPaint);
            fireOnPaintEvent();
            drawFooter(canvas, null);
            // Prepare the next page in the background once the current one is shown
            post(new Runnable() {
                public void run() {
                    // The paint context is built on the UI thread inside the posted runnable, on a
                    // canvas with no bitmap; only preparePage runs on PrepareService, and only if
                    // the view has page preparation enabled when the task runs.
                    final ZLPaintContext prepareContext = preparePaintContext(new Canvas());
                    PrepareService.execute(new Runnable() {
                        public void run() {
                            if (zlAndroidView.isPreparePageEnabled()) {
                                zlAndroidView.preparePage(prepareContext, ZLViewEnums.PageIndex.next);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A trackball press is handled as a D-pad center key, with a matching KeyEvent passed on.
            onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        } else if (zlAndroidView != null) {
            // Rotation deltas are scaled by 10 and truncated to int, so a movement of 0.35 becomes
            // 3.
            zlAndroidView.onTrackballRotated((int) (10 * event.getX()), (int) (10 * event.getY()));
        }
        // Every trackball event is reported as handled.
        return true;
    }

    @Override
    public void onMultipleTouchBegin(MotionEvent event) {
    }

    @Override
    public void onMultipleTouchEnd(MotionEvent event) {
    }

    @Override
    public void onSwipeTop(MotionEvent e, MotionEvent e2) {
    }

    @Override
    public void onSwipeRight(MotionEvent e, MotionEvent e2) {
        // A swipe to the right turns back to the previous page.
        onSwipeRight_internal();
    }

    private void onSwipeRight_internal() {
        // Horizontal page turning animates right to left, otherwise upward; forward and backward
        // turns use the same direction, and the speed comes from the page-turning options.
        startAnimatedScrolling(
                ZLViewEnums.PageIndex.previous,
                PageTurningOptions.Horizontal.getValue() ? ZLViewEnums.Direction.rightToLeft : ZLViewEnums.Direction.up,
                PageTurningOptions.AnimationSpeed.getValue()
        );
    }

    @Override
    public void onSwipeLeft(MotionEvent e, MotionEvent e2) {
        // A swipe to the left turns forward to the next page.
        onSwipeLeft_internal();
    }

    private void onSwipeLeft_internal() {
        this.startAnimatedScrolling(
                ZLViewEnums.PageIndex.next,
                PageTurningOptions.Horizontal.getValue() ? ZLViewEnums.Direction.rightToLeft : ZLViewEnums.Direction.up,
                PageTurningOptions.AnimationSpeed.getValue()
        );
    }

    @Override
    public void onSwipeBottom(MotionEvent e, MotionEvent e2) {
        // Only a downward swipe that starts within 100 px of the top opens the options menu; the
        // context must be an AppCompatActivity.
        if (e.getY() < 100) {
            ((AppCompatActivity) this.getContext()).openOptionsMenu();
        }
    }


    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // An ongoing scale gesture cancels any pending press.
        myPendingPress = false;
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning false declines the gesture when the view reports that font size changes are
        // unsupported; with no view, the gesture is accepted.
        if (zlAndroidView != null && !zlAndroidView.isFontSizeChangeSupported())
            return false;
        myPendingPress = true;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        myPendingPress = false;

        if (zlAndroidView != null) {
            // onScale runs once more, clearing the pending press again, and the font size popup
            // runnable is scheduled to run after 2000 ms.
            onScale(detector);
            postDelayed(hideScaleFontSizeDialogRunable, 2000);
        }
    }

    @Override
    public void onLongPressBegin(MotionEvent e) {
        if (zlAndroidView != null) {
            // The view's answer decides whether later moves and the release are forwarded to it.
            myLongClickPerformed = zlAndroidView.onFingerLongPress(Math.round(e.getX()), Math.round(e.getY()));
        }
    }

    @Override
    public void onLongPressMove(MotionEvent e) {
        if (zlAndroidView != null && myLongClickPerformed) {
            zlAndroidView.onFingerMoveAfterLongPress(Math.round(e.getX()), Math.round(e.getY()));
        }
    }

    @Override
    public void onLongPressEnd(MotionEvent e) {
        if (zlAndroidView != null && myLongClickPerformed) {
            int x = Math.round(e.getX());
            int y = Math.round(e.getY());
            // The view's selection runs until the finger is released, moved or not.
            zlAndroidView.onFingerReleaseAfterLongPress(x, y);
            // The release point is kept as the last pressed position, which the click handlers
            // read.
            myPressedX = x;
            myPressedY = y;

        }

        // Cleared on every release, so each new long press starts out unhandled.
        myLongClickPerformed = false;

    }

    @Override
    public void onSingleTap(MotionEvent e) {
        if (zlAndroidView != null) {
            onFingerSingleTap_internal(Math.round(e.getX()), Math.round(e.getY()));
        }
    }

    @Override
    public void onDoubleTap(MotionEvent e) {
        // Double taps reach the view only when it says it supports them.
        if (zlAndroidView != null && zlAndroidView.isDoubleTapSupported()) {
            zlAndroidView.onFingerDoubleTap(Math.round(e.getX()), Math.round(e.getY()));
        }

    }

    /**
     * Resets both press flags and schedules the reusable LongClickRunnable after twice the system
     * long-press timeout; the runnable is created once and kept in its field.
     */
    private void postLongClickRunnable() {
        myLongClickPerformed = false;
        myPendingPress = false;
        if (myPendingLongClickRunnable == null) {
            myPendingLongClickRunnable = new LongClickRunnable();
        }
        postDelayed(myPendingLongClickRunnable, 2 * ViewConfiguration.getLongPressTimeout());
    }

    private void onFingerSingleTap_internal(int x, int y) {
        myPendingDoubleTap = false;
        myPendingPress = false;
        myScreenIsTouched = false;

        // The view decides first, and only an unhandled tap falls back to tap zones. With a
        // context width of 1080, third is 360: x up to 360 turns back, x from 720 turns forward,
        // and anything between opens the menu, which requires the context to be an FBReader.
        if (!zlAndroidView.onFingerSingleTap(x, y)) {
            // Left third turns back, right third turns forward, middle opens the menu
            int third = zlAndroidView.getContextWidth() / 3;

            if (x <= third) {
                onSwipeRight_internal();
            } else if (x >= 2 * third) {
                onSwipeLeft_internal();
            } else {
                ((FBReader) getContext()).forceOpenMenu();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        if (zlAndroidView != null) {
            final Activity activity = (Activity) getContext();
            // The activity sees each event first; the gesture detector gets it only when the
            // activity does not consume it, and the detector's result is returned. In every other
            // case, including when there is no view, the event is reported as handled.
            if (!activity.onTouchEvent(event)) {
                return gestureDetector.onTouchEvent(event);
            }
        }
        return true;
    }

    @Override
    public boolean onLongClick(View v) {
        // Acts only while a press is pending, and reuses the stored press position.
        if (zlAndroidView != null && myPendingPress) {
            return zlAndroidView.onFingerLongPress(myPressedX, myPressedY);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity handles keys first. Volume and page keys then turn pages with speed 0, both
        // in the right-to-left direction; any other key gets View's default handling.
        if (((Activity) getContext()).onKeyDown(keyCode, event)) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_PAGE_DOWN:
                startAnimatedScrolling(ZLViewEnums.PageIndex.next, ZLViewEnums.Direction.rightToLeft, 0);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_PAGE_UP:
                startAnimatedScrolling(ZLViewEnums.PageIndex.previous, ZLViewEnums.Direction.rightToLeft, 0);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key releases likewise go to the activity first and fall back to View's default handling.
        if (((Activity) getContext()).onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected int computeVerticalScrollExtent() {
        if (zlAndroidView == null) {
            return 0;
        }
        if (!zlAndroidView.isScrollbarShown()) {
            return 0;
        }
        final AnimationProvider animator = getAnimationProvider();
        // While a page is turning, the thumb length is blended between the current and target
        // pages by the scrolled percent: from 100 to 200 at 25% gives (100·75 + 200·25) / 100 =
        // 125, with integer division truncating.
        if (animator.inProgress()) {
            final int from = zlAndroidView.getScrollbarThumbLength(ZLViewEnums.PageIndex.current);
            final int to = zlAndroidView.getScrollbarThumbLength(animator.getPageToScrollTo());
            final int percent = animator.getScrolledPercent();
            return (from * (100 - percent) + to * percent) / 100;
        } else {
            return zlAndroidView.getScrollbarThumbLength(ZLViewEnums.PageIndex.current);
        }
    }

    @Override
    protected int computeVerticalScrollOffset() {
        if (zlAndroidView == null) {
            return 0;
        }
        if (!zlAndroidView.isScrollbarShown()) {
            return 0;
        }
        final AnimationProvider animator = getAnimationProvider();
        // The thumb position is blended in the same way as the extent, so the thumb moves in step
        // with the page turn.
        if (animator.inProgress()) {
            final int from = zlAndroidView.getScrollbarThumbPosition(ZLViewEnums.PageIndex.current);
            final int to = zlAndroidView.getScrollbarThumbPosition(animator.getPageToScrollTo());
            final int percent = animator.getScrolledPercent();
            return (from * (100 - percent) + to * percent) / 100;
        } else {
            return zlAndroidView.getScrollbarThumbPosition(ZLViewEnums.PageIndex.current);
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        // Range, extent and offset are all 0 when there is no view or the view has the scrollbar
        // turned off.
        if (zlAndroidView == null) {
            return 0;
        }
        if (!zlAndroidView.isScrollbarShown()) {
            return 0;
        }
        return zlAndroidView.getScrollbarFullSize();
    }

    private int getMainAreaHeight() {
        return getMainAreaHeight(getHeight());
    }

    /**
     * Height left for page content above the footer: 1920 with a 60 px footer gives 1860; without
     * a footer it is the whole height, and with no view it is 0.
     */
    private int getMainAreaHeight(int heightPage) {
        if (zlAndroidView == null) {
            return 0;
        }
        final ZLView.FooterArea footer = zlAndroidView.getFooterArea();
        if (footer != null) {
            return heightPage - footer.getHeight();
        } else {
            return heightPage;
        }
    }

    //##### Controladores de ScaleFilter
    private class ScaleFilter {//Conjunto de detectores que determinan si la escala a cambiado
        private List<ScaleGestureDetector> detectorList = new ArrayList<>();
        private int count = 0;

        public void add(ScaleGestureDetector scaleGestureDetector) {
            detectorList.add(scaleGestureDetector);
            count++;
        }

        /**
         * Evaluates only when count is a multiple of 8, which includes 0 when nothing was added;
         * otherwise it returns 0 and keeps the list. For example, eight entries whose span changes
         * sum to +250 give 1, tripled to 3 because 250 > 200, while a sum of -40 gives -1.
         */
        int getSpan() {
            int orin = count % 8;
            if (orin == 0) {//cada 8 detectores se evalua el gesto
                count = 0;//reinicia el conteo
                double dif = 0;
                for (ScaleGestureDetector scaleGestureDetector : detectorList) {//suma la diferencia en orden
                    dif += scaleGestureDetector.getCurrentSpan() - scaleGestureDetector.getPreviousSpan();
                }
                detectorList.clear();
                orin = dif > 0 ? 1 : dif < 0 ? -1 : 0;
                if (Math.round(Math.abs(dif)) > 200)//aumenta la velocidad cuando el gesto es muy grande
                    orin *= 3;
            } else orin = 0;
            return orin;
        }
    }

    /**
     * Writes the held font size into the document options only when its data differs from the
     * stored value, then empties the scale filter's pending list so the next batch starts from
     * nothing.
     */
    private class ChangeFontSizeRunnable implements Runnable {//Clase que cambia el font size
        private final String TAG = ChangeFontSizeRunnable.class.getSimpleName();
        private TypedValue value;

        public ChangeFontSizeRunnable(TypedValue typedValue) {
            value = typedValue;
        }

        public TypedValue getValue() {
            return value;
        }

        public void run() {
            DocumentOptions docopt = zlAndroidView.getDocumentOptions();
            if (docopt.getValue("font_size").data != value.data) {
                docopt.setValue("font_size", value);
                scaleFilter.detectorList.clear();
            }
        }
    }

    private class LongClickRunnable implements Runnable {//evento longClick
        /**
         * performLongClick reports whether a long-click listener handled the click; only in that
         * case is the long click marked as performed.
         */
        public void run() {
            if (performLongClick()) {
                myLongClickPerformed = true;
            }
        }
    }

    private class ShortClickRunnable implements Runnable {//evento shortClick
        /**
         * Uses the last stored press position; clearing its own field afterwards lets a new
         * instance be created for the next press.
         */
        public void run() {
            if (zlAndroidView != null) {
                Log.i(TAG, "ShortClickRunnable::onFingerSingleTap_internal()");
                onFingerSingleTap_internal(myPressedX, myPressedY);
                myPendingPress = false;
                myPendingShortClickRunnable = null;
            }
        }
    }

    private class HideScaleFontSizeDialogRunable implements Runnable {
        private final String TAG = HideScaleFontSizeDialogRunable.class.getSimpleName();
        private PopupWindow popupWindow;
        private FontSizeView fontSizeView;

        /**
         * Keeps the popup and reads its content view as a FontSizeView, so the popup's content
         * must be of that type.
         */
        public HideScaleFontSizeDialogRunable(PopupWindow popupWindow) {
            this.popupWindow = popupWindow;
            this.fontSizeView = (FontSizeView) popupWindow.getContentView();
        }

        /**
         * Dismisses the popup and drops every reference, including the outer field, so the next
         * scale gesture needs a new instance; getWindow and getView return null after this runs.
         */
        public void run() {
            popupWindow.dismiss();
            popupWindow = null;
            fontSizeView = null;
            hideScaleFontSizeDialogRunable = null;
        }

        public PopupWindow getWindow() {
            return popupWindow;
        }

        public FontSizeView getView() {
            return fontSizeView;
        }
    }
}
