/*
 * Shows a reader's bottom bar with the book title, a page seek bar, previous and next arrows and a
 * page label, and tells the host activity which page to show. Every way of moving (dragging, arrow
 * taps, or a page picked in the page-number dialog) changes the seek bar's progress. The seek
 * bar's change listener then updates the arrows and the label and reports the page. Reports from
 * taps and the dialog are delayed and merged through one pending runnable posted on the root view,
 * while a drag reports once on release. The reported value is the progress, which counts pages
 * from 0.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmetix.android.shared.ui.fragment.BaseFragment;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog.PageNumberDialogFragment;

public class ActionBarFooterFragment extends BaseFragment implements PageNumberDialogFragment.OnPageNumberDialogFragmentListener {
    public static final String TAG = ActionBarFooterFragment.class.getSimpleName();

    public static class Builder extends BaseFragment.Builder<ActionBarFooterFragment> {
        public final static String KEY_TITLE = "key_title";
        public final static String KEY_PAGE = "key_page";
        public final static String KEY_PAGE_COUNT = "key_page_count";

        public Builder(Context context) {
            super(context);
        }
    }

    /**
     * The single pending delayed report; each progress change cancels it before posting a new one,
     * so only the latest page gets reported.
     */
    private PageChangedRunnable pageChangedRunnable = null;
    /**
     * True while the user drags the thumb; delayed reports are not posted during a drag because
     * onStopTrackingTouch reports directly.
     */
    private boolean isInTrackingTouch = false;
    private OnActionBarFooterFragmentListener onActionBarFooterFragmentListener;

    /**
     * The chosen page, counted from 1, is set into the seek bar, which counts from 0. That fires
     * onProgressChanged, which schedules the usual delayed report.
     */
    @Override
    public void onPageChoosed(int page) {
        ((SeekBar) getView().findViewById(R.id.actionbar_seek_bar)).setProgress(page - 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_actionbar_footer, container, false);
        final ImageButton imageButton_page_previous = (ImageButton) result.findViewById(R.id.actionbar_footer_prev_page_btn);
        final ImageButton imageButton_page_next = (ImageButton) result.findViewById(R.id.actionbar_footer_next_page_btn);
        final TextView textView_page_count = (TextView) result.findViewById(R.id.actionbar_footer_page_number);
        final SeekBar seekBar = (SeekBar) result.findViewById(R.id.actionbar_seek_bar);

        // Progress runs from 0 to page count minus 1, e.g. 250 pages give max 249 and the label
        // 1/250 at progress 0; a count of 0, or a missing one, still gives max 0.
        seekBar.setMax(Math.max(getArguments().getInt(Builder.KEY_PAGE_COUNT) - 1, 0));
        // The change listener is attached only after this call, so the starting page is not
        // reported back, and the label is set by hand further down for the same reason.
        seekBar.setProgress(Math.max(getArguments().getInt(Builder.KEY_PAGE), 0));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // At either end the arrow becomes INVISIBLE rather than GONE, so the layout keeps
                // its space.
                imageButton_page_previous.setVisibility((progress > 0) ? View.VISIBLE : View.INVISIBLE);
                imageButton_page_next.setVisibility((progress < seekBar.getMax()) ? View.VISIBLE : View.INVISIBLE);
                textView_page_count.setText(Math.max(1, progress + 1) + "/" + (seekBar.getMax() + 1));

                // Cancelling first and then posting anew merges a burst of changes, e.g. three
                // quick taps on next yield one report of the final page 1000 ms after the last
                // tap.
                ActionBarFooterFragment.this.getView().removeCallbacks(pageChangedRunnable);

                if (!isInTrackingTouch) {
                    pageChangedRunnable = new PageChangedRunnable(seekBar.getProgress());
                    ActionBarFooterFragment.this.getView().postDelayed(pageChangedRunnable, 1000);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isInTrackingTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Ending a drag drops any pending delayed report and reports the released position
                // at once.
                isInTrackingTouch = false;
                ActionBarFooterFragment.this.getView().removeCallbacks(pageChangedRunnable);
                pageChangedRunnable = null;
                onActionBarFooterFragmentListener.onPageChanged(seekBar.getProgress());
            }
        });

        textView_page_count.setText(Math.max(1, seekBar.getProgress() + 1) + "/" + (seekBar.getMax() + 1));

        textView_page_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog counts pages from 1, so both values are shifted up by one; its choice
                // comes back through onPageChoosed.
                PageNumberDialogFragment pageNumberDialogFragment = new PageNumberDialogFragment.Builder(getContext())
                        .setCurrentPage(seekBar.getProgress() + 1)
                        .setPageCount(seekBar.getMax() + 1)
                        .build();
                pageNumberDialogFragment.show(getChildFragmentManager(), PageNumberDialogFragment.TAG);
            }
        });

        ((ImageButton) result.findViewById(R.id.actionbar_footer_prev_page_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped at 0; the resulting progress change schedules the usual delayed report.
                seekBar.setProgress(Math.max(seekBar.getProgress() - 1, 0));
            }
        });

        ((ImageButton) result.findViewById(R.id.actionbar_footer_next_page_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped at the seek bar's max, so on the last page the button leaves progress
                // unchanged.
                seekBar.setProgress(Math.min(seekBar.getProgress() + 1, seekBar.getMax()));
            }
        });

        ((TextView) result.findViewById(R.id.actionbar_footer_titile)).setText(getArguments().getString(Builder.KEY_TITLE));

        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Consuming every touch that reaches the root keeps taps on the bar's empty areas from
        // reaching views behind it.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public interface OnActionBarFooterFragmentListener {
        void onPageChanged(int page);
    }

    @Override
    public void onAttach(Context activity) {
        // The host activity must implement the listener; any other host fails here with a
        // ClassCastException that names it.
        super.onAttach(activity);
        try {
            onActionBarFooterFragmentListener = (OnActionBarFooterFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement ActionBarFooterFragment.OnActionBarFooterFragmentListener");
        }
    }

    /**
     * Carries the progress captured when it was posted and hands that value to the listener once
     * the delay runs out.
     */
    private class PageChangedRunnable implements Runnable {
        private final String TAG = PageChangedRunnable.class.getSimpleName();
        private int value;

        public PageChangedRunnable(int value) {
            this.value = value;
        }

        @Override
        public void run() {
            onActionBarFooterFragmentListener.onPageChanged(value);
        }
    }
}
