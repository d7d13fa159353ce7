/*
 * Provides the shared machinery for display-settings pages: a subclass supplies the main layout
 * and optionally an extra plugin view, and this class binds the widgets it finds to the document's
 * options. Once the view exists, a recursive walk collects OptionGroup widgets, sets up seek bars
 * and finds a font preview text view, using each widget's tag as its option key. Changes are
 * written straight into the DocumentOptions looked up for the document id given to the builder.
 * The preview text is kept in step with the font size and face.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.talmetix.android.shared.ui.fragment.BaseFragment;
import com.talmetix.android.shared.ui.widget.OptionGroup;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.inkbook.reader.options.DocumentOptions;
import com.talmetix.biblosReader.inkbook.reader.options.DocumentOptionsContainer;

import java.util.ArrayList;
import java.util.List;

public class DisplaySettingsBaseFragment extends BaseFragment implements OptionGroup.OnOptionChangeListener{
    public static final String TAG = DisplaySettingsBaseFragment.class.getSimpleName();

    public static abstract class Builder<T extends DisplaySettingsBaseFragment> extends BaseFragment.Builder<T> {
        private static final String KEY_DOCUMENT_ID = "document_id";

        public Builder(Context context) {
            super(context);
        }

        /**
         * The id selects whose options getOptions reads and writes; if it is never set, the bundle
         * lookup yields 0.
         */
        public Builder setDocumentId(long documentId) {
            getBundle().putLong(KEY_DOCUMENT_ID, documentId);
            return this;
        }

        /**
         * Each concrete settings page supplies its own title.
         */
        public abstract String getTitle();
    }

    /**
     * The font preview, found during the view walk and updated from seek bar drags and option
     * changes; stays null when the layout has none.
     */
    TextView vFontTest;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // A null main view means nothing is shown and no plugin view is requested.
        ViewGroup mainView = (ViewGroup) onCreateMainView(inflater, container, savedInstanceState);

        if (mainView != null) {
            View pluginView = onCreatePluginView(inflater, mainView, savedInstanceState);

            // When a plugin view is returned, the main layout needs a view group with id
            // additional_plugin_settings, because the view is added there.
            if (pluginView != null) {
                ((ViewGroup) mainView.findViewById(R.id.additional_plugin_settings)).addView(pluginView);
            }
        }

        return mainView;
    }

    /**
     * Subclasses override this to inflate their layout; the default gives no view.
     */
    @Nullable
    protected View onCreateMainView(LayoutInflater inflater,
                                    ViewGroup container,
                                    Bundle savedInstanceState) {
        return null;
    }

    /**
     * Hook for an extra view appended to the main layout; none by default.
     */
    @Nullable
    protected View onCreatePluginView(LayoutInflater inflater,
                                      ViewGroup container,
                                      Bundle savedInstanceState) {
        return null;
    }

    /**
     * Depth-first walk that adds OptionGroup widgets to acc without looking inside them, recurses
     * into other view groups, and along the way sets up seek bars and the font preview.
     */
    private void findOptionGroupViews(List<OptionGroup> acc, View v) {
        if (v == null) {
            return;
        } else if (v instanceof OptionGroup) {
            acc.add((OptionGroup) v);
            return;
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                findOptionGroupViews(acc, g.getChildAt(i));
            }
        }
        // A seek bar's tag names its option; it spans 0 to 90, starts at the stored value, resizes
        // the preview in sp while dragging and stores the value only on release, e.g. releasing at
        // 24 saves 24 as a decimal integer.
        if (v instanceof AppCompatSeekBar) {
            final AppCompatSeekBar seekBar = (AppCompatSeekBar)v;
            seekBar.setMax(90);
            seekBar.setProgress(getOptions().getValue(v.getTag().toString()).data);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if(vFontTest!=null)
                        vFontTest.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    TypedValue tv = new TypedValue();
                    tv.type = TypedValue.TYPE_INT_DEC;
                    tv.data = seekBar.getProgress();
                    getOptions().setValue(seekBar.getTag().toString(), tv);
                }
            });
        }

        // A text view tagged font_test_view becomes the preview, sized from font_size and given
        // the face loaded from the asset path in font_face. Any failure, such as a view with no
        // tag or an asset that cannot be loaded, is swallowed, and steps done before it stay
        // applied.
        if (v instanceof TextView) {
            try {
                if (v.getTag().equals("font_test_view")) {
                    vFontTest = (TextView) v;
                    vFontTest.setTextSize(TypedValue.COMPLEX_UNIT_SP, getOptions().getValue("font_size").data);
                    Typeface tfnew = Typeface.createFromAsset(getContext().getAssets(), getOptions().getValue("font_face").string.toString());
                    vFontTest.setTypeface(tfnew);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        List<OptionGroup> optionGroups = new ArrayList<>();
        findOptionGroupViews(optionGroups, view);

        // Each group shows the option named by its tag and reports changes back to this fragment.
        for (OptionGroup optionGroup : optionGroups) {
            optionGroup.setValue(getOptions().getValue(optionGroup.getTag().toString()));
            optionGroup.setOnOptionChangeListener(this);
        }
    }

    /**
     * Stores the new value under the group's tag, then reloads the preview's face from font_face
     * and falls back to the default typeface if loading fails.
     */
    @Override
    public void onOptionChanged(OptionGroup optionGroup, TypedValue value) {
        getOptions().setValue(optionGroup.getTag().toString(), value);
        if(vFontTest!=null) {
            Typeface tfnew = null;
            try {
                tfnew = Typeface.createFromAsset(getContext().getAssets(), getOptions().getValue("font_face").string.toString());
            } catch (Exception e) {
                tfnew = Typeface.DEFAULT;
            }
            vFontTest.setTypeface(tfnew);
        }
    }

    /**
     * Looked up again on every call from the shared container by the document id, so all widgets
     * on the page read and write one document's options.
     */
    public final DocumentOptions getOptions() {
        DocumentOptions options = DocumentOptionsContainer.get().getForDocument(getArguments().getLong(Builder.KEY_DOCUMENT_ID));
        return options;
    }

    /**
     * Always true here; subclasses may override it.
     */
    public boolean isSettingsEnabled() {
        return true;
    }
}
