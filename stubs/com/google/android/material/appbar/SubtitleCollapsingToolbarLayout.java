// Stand-in for SubtitleCollapsingToolbarLayout of com.hendraanggrian.material:collapsingtoolbarlayout-subtitle
// (not served on Maven Central): a CollapsingToolbarLayout that also draws a subtitle under the title, in its
// expanded colour blending into its collapsed colour as the app bar collapses. Title and subtitle colours have
// getters, so Kotlin can set them as properties.
package com.google.android.material.appbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.graphics.ColorUtils;

public class SubtitleCollapsingToolbarLayout extends CollapsingToolbarLayout {
    private final Paint subtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence subtitle;
    private int collapsedTitleTextColor = Color.WHITE;
    private int expandedTitleTextColor = Color.WHITE;
    private int collapsedSubtitleTextColor = Color.WHITE;
    private int expandedSubtitleTextColor = Color.WHITE;
    /** 0 expanded, 1 collapsed. */
    private float collapsed;

    private final AppBarLayout.OnOffsetChangedListener offsetListener = (appBar, offset) -> {
        int range = appBar.getTotalScrollRange();
        collapsed = range == 0 ? 0 : -offset / (float) range;
        invalidate();
    };

    public SubtitleCollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public SubtitleCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        subtitlePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
        setWillNotDraw(false);
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        invalidate();
    }

    public int getCollapsedTitleTextColor() {
        return collapsedTitleTextColor;
    }

    @Override
    public void setCollapsedTitleTextColor(int color) {
        collapsedTitleTextColor = color;
        super.setCollapsedTitleTextColor(color);
    }

    public int getExpandedTitleTextColor() {
        return expandedTitleTextColor;
    }

    public void setExpandedTitleTextColor(int color) {
        expandedTitleTextColor = color;
        setExpandedTitleColor(color);
    }

    public int getCollapsedSubtitleTextColor() {
        return collapsedSubtitleTextColor;
    }

    public void setCollapsedSubtitleTextColor(int color) {
        collapsedSubtitleTextColor = color;
        invalidate();
    }

    public int getExpandedSubtitleTextColor() {
        return expandedSubtitleTextColor;
    }

    public void setExpandedSubtitleTextColor(int color) {
        expandedSubtitleTextColor = color;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getParent() instanceof AppBarLayout) ((AppBarLayout) getParent()).addOnOffsetChangedListener(offsetListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (getParent() instanceof AppBarLayout) ((AppBarLayout) getParent()).removeOnOffsetChangedListener(offsetListener);
        super.onDetachedFromWindow();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (subtitle == null || subtitle.length() == 0) return;
        subtitlePaint.setColor(ColorUtils.blendARGB(expandedSubtitleTextColor, collapsedSubtitleTextColor, collapsed));
        // under the title, whose baseline sits at the expanded bottom margin
        canvas.drawText(subtitle, 0, subtitle.length(), getExpandedTitleMarginStart(),
                getHeight() - getExpandedTitleMarginBottom() + subtitlePaint.getTextSize() * 1.5f, subtitlePaint);
    }
}
