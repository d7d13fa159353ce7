/*
 * View that places itself over a highlight. calculateLayoutParams sizes it to the highlight's
 * bounding box and offsets it by the box's left and top, set as margins in RelativeLayout params.
 * It runs whenever the highlight or the margin changes, and does nothing without a highlight or a
 * box.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.talmetix.biblosReader.inkbook.reader.model.Highlight;

public class HighlightView extends View {
    private Highlight highlight = null;
    private ViewGroup container = null;
    /**
     * Extra pixels tested above and below the box when deciding whether it overruns the screen;
     * not applied to the view's own size or position.
     */
    private int margin = 0;

    public HighlightView(Context context) {
        super(context);
    }

    public HighlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighlightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HighlightView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setHighlight(Highlight highlight) {
        this.highlight = highlight;

        calculateLayoutParams();
    }

    public Highlight getHighlight() {
        return this.highlight;
    }

    public void setMargin(int margin) {
        this.margin = margin;

        calculateLayoutParams();
    }

    private void calculateLayoutParams() {
        if (highlight == null || highlight.getBoundingBox() == null) {
            return;
        }

        Display display =  ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();

        // The real size includes system decorations such as bars.
        display.getRealSize(size);

        Rect boundingBox = highlight.getBoundingBox();

        // bounding box exceeds the screen at top and bottom: mark the middle of the screen instead
        if (boundingBox.top - margin < 0 && boundingBox.top + boundingBox.height() + margin > size.y) {
            // For example, on a 1072×1448 screen with margin 20, a box with top 10 and height 1500
            // gives 10 − 20 < 0 and 1530 > 1448, so it becomes the 1×1 rect at (536, 724).
            boundingBox.set(size.x / 2, size.y / 2, size.x / 2 + 1, size.y / 2 + 1);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(boundingBox.width(), boundingBox.height());
        // Only the left and top margins position the view, so the parent must be a RelativeLayout
        // with this view placed from its top-left corner.
        layoutParams.setMargins(boundingBox.left, boundingBox.top, 0, 0);

        setLayoutParams(layoutParams);
    }
}
