/*
 * A dialog that presents display settings as tabs over a view pager whose page adapter comes from
 * the host context. onAttach casts the context to the handler. onCreateView then inflates its own
 * layout, sizes it from the screen, links the tabs to the pager, and asks the handler for an
 * adapter built on the child fragment manager, so the pages are nested in this dialog.
 * onCreateContentView returns null and onViewCreated is empty, so this dialog adds no base content
 * view and does no extra view setup. The Builder presets the localized title.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.inkbook.reader.ui.adapter.DisplaySettingsPagerAdapter;
import com.talmetix.biblosReader.inkbook.reader.ui.widget.WrapContentHeightViewPager;
import com.google.android.material.tabs.TabLayout;

public class DisplaySettingsDialogFragment extends InkReaderBaseDialogFragment {

    public static final String TAG = DisplaySettingsDialogFragment.class.getSimpleName();

    private OnDisplaySettingsDialogFragmentHandler onDisplaySettingsDialogFragmentHandler;

    public static class Builder extends InkReaderBaseDialogFragment.Builder<DisplaySettingsDialogFragment> {

        public static final String TAG = Builder.class.getSimpleName();

        private static final String KEY_DOCUMENT_ID = "document_id";

        public Builder(Context context) {
            super(context);
            // The dialog title is fixed here, so callers of the builder don't set it.
            getBundle().putString(KEY_TITLE, getContext().getString(R.string.inkreader_display_settings_dlg_title));
        }

        public DisplaySettingsDialogFragment.Builder setDocumentId(long documentId) {
            // The id is stored in the argument bundle under a key private to the builder.
            getBundle().putLong(KEY_DOCUMENT_ID, documentId);
            return this;
        }
    }

    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.foo_setting_dialog_lay, container);

        Activity activity = getActivity();
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize( screenSize );
        // Integer division comes first. A 1080 px wide screen gives 1080/4*3 = 810 px of minimum
        // width, and the minimum height is half the screen height.
        view.setMinimumWidth( screenSize.x/4*3 );
        view.setMinimumHeight( screenSize.y/2 );

        final WrapContentHeightViewPager viewPager = view.findViewById(R.id.display_settings);
        // The pager's minimums are 5 px smaller than the dialog's in each dimension.
        viewPager.setMinimumWidth( screenSize.x/4*3-5 );
        viewPager.setMinimumHeight( screenSize.y/2-5 );
        TabLayout tabs = view.findViewById(R.id.settings_tabs);
        // Tabs are linked before the adapter exists. setupWithViewPager follows adapter changes,
        // so the tabs fill in when the adapter is set below.
        tabs.setupWithViewPager(viewPager);


        // The handler was set in onAttach. Passing the child fragment manager makes the settings
        // pages child fragments of this dialog.
        viewPager.setAdapter( onDisplaySettingsDialogFragmentHandler.onCreateOptionsView(getChildFragmentManager(), savedInstanceState) );

        return view;
    }

    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            onDisplaySettingsDialogFragmentHandler = (OnDisplaySettingsDialogFragmentHandler) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement DisplaySettingsDialogFragment.OnDisplaySettingsDialogFragmentHandler");
        }
    }

    @Override
    protected String getBuildTag() {
        return TAG;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null means no base-class content view is added, because this dialog builds its
        // whole view in onCreateView.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    public interface OnDisplaySettingsDialogFragmentHandler {
        DisplaySettingsPagerAdapter onCreateOptionsView(FragmentManager fragmentManager, Bundle savedInstanceState);
    }
}
