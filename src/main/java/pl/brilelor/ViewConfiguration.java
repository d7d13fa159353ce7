/*
 * Holds the display and behavior settings that a PagingScrollView reads, starting from defaults
 * set in the constructor. Right-to-left direction and the e-ink flag are derived once from the
 * context during construction. The setters each overwrite a single field and re-derive nothing.
 */
package pl.brilelor;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import pl.selnorix.mylibrary.R;
import pl.selnorix.staticScroll.OnParseEndCallback;
import pl.brilelor.Utils.Utils;

class ViewConfiguration
{
    Context context;
    /**
     * showCounter and RTL have no initializer. RTL is set in the constructor, and showCounter is
     * set only by PagingScrollView when attributes are given.
     */
    boolean isEInk = false, debug = false, isSelectable = true, showProgressView = true, isWorking = false, showCounter, RTL,
            showBlankView = true, showAllLoaders = true;
    /**
     * progressText and blankText hold string resource ids, not text. onPage starts at -1 and
     * normalColor at 0.
     */
    int onPage = -1, progressText = R.string.progress_text, blankText = R.string.blank_text, selectedColor, normalColor;

    PagingScrollView pagingScrollView;
    OnParseEndCallback mEndCallback = null;

    ViewConfiguration(Context mContext, PagingScrollView view)
    {
        context = null;
        isEInk = false;
        debug = false;
        isSelectable = true;
        showProgressView = true;
        isWorking = false;
        onPage = -1;
        progressText = R.string.progress_text;
        blankText = R.string.blank_text;
        showBlankView = true;
        selectedColor = Color.parseColor("#dadada");
        normalColor = 0;

        // The context must be assigned before isRTL and isEInk run, because both read it.
        context = mContext;
        pagingScrollView = view;
        RTL = Utils.isRTL(context);
        isEInk = isEInk();
    }
    void setDebug(boolean isDebug)
    {
        debug = isDebug;
    }
    void setNormalColor(int color)
    {
        normalColor = color;
    }
    void setSelectedColor(int color)
    {
        selectedColor = color;
    }
    void setSelectable(boolean select)
    {
        isSelectable = select;
    }
    void showProgressView(boolean isShow)
    {
        showProgressView = isShow;
    }
    boolean isWorking()
    {
        return isWorking;
    }
    void setPageItemCount(int count)
    {
        onPage = count;
    }
    void setProgressText(int text)
    {
        progressText = text;
    }
    void setBlankText(int text)
    {
        blankText = text;
    }
    void hideBlankView()
    {
        showBlankView = false;
    }
    void hideAllLoaders()
    {
        showAllLoaders = false;
    }
    void setRTL(boolean isRTL)
    {
        RTL = isRTL;
    }
    /**
     * Only stores the callback; nothing in this class invokes it.
     */
    void setParseEndCallback(OnParseEndCallback callback)
    {
        mEndCallback = callback;
    }
    /**
     * The context must be an Activity or the cast throws ClassCastException. This returns true
     * only below 60 Hz, so a 60 Hz display gives false.
     */
    boolean isEInk() {
        double refrashRate = ((Activity) context).getWindowManager().getDefaultDisplay().getRefreshRate();
        return refrashRate < 60.0d;
    }

}
