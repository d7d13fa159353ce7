/*
 * Provides a fragment base that reports attach and detach to an optional listener and counts
 * onActivityCreated calls to offer a one-time hook. It also exposes builder arguments. The
 * listener has to be set before onAttach to hear the attach event, and the key hooks return false
 * by default.
 */
package com.talmetix.android.shared.ui.fragment;

import android.content.Context;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    public static final String TAG = BaseFragment.class.getSimpleName();

    private OnAttachStateChangeListener onAttachStateChangeListener;
    /**
     * Counts every onActivityCreated call for this instance; onFirstTimeActivityCreated runs only
     * when the count reaches 1.
     */
    private int activityCreatedCount = 0;
    protected FragmentBuilder.Bundle data = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (onAttachStateChangeListener != null) {
            onAttachStateChangeListener.onFragmentAttachedToActivity(this);
        }

        if (getParentFragment() != null) {
            // Passes the parent fragment to the onAttachFragment hook, which does nothing here.
            onAttachFragment(getParentFragment());
        }

    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (onAttachStateChangeListener != null) {
            onAttachStateChangeListener.onFragmentDetachedFromActivity(this);
        }
    }

    public void setOnAttachStateChangeListener(OnAttachStateChangeListener onAttachStateChangeListener) {
        this.onAttachStateChangeListener = onAttachStateChangeListener;
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activityCreatedCount++;
        if (activityCreatedCount == 1) {
            onFirstTimeActivityCreated(savedInstanceState);
        }
    }

    /**
     * Called only on the first onActivityCreated callback of this fragment.
     */
    public void onFirstTimeActivityCreated(android.os.Bundle savedInstancedState) {

    }

    public int getActivityCreatedCount() {
        return activityCreatedCount;
    }

    public final FragmentBuilder.Bundle getBuilderArguments() {
        if (data == null) {
            // Without builder data, each call returns a new wrapper over the current arguments
            // rather than null.
            return new FragmentBuilder.Bundle(this);
        } else {
            return data;
        }
    }

    /**
     * Returns false by default, meaning the key event is not consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    public static class Builder<T extends BaseFragment> extends FragmentBuilder<T> {

        public Builder(Context context) {
            super(context);
        }

    }

    public interface OnAttachStateChangeListener {
        void onFragmentAttachedToActivity(Fragment fragment);

        void onFragmentDetachedFromActivity(Fragment fragment);
    }
}
