// Stand-in for Flutter's io.flutter.embedding.android.FlutterFragment. The Flutter module is the host program
// and draws nothing here: the fragment shows a plain view naming its engine's route.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterFragment extends Fragment {
    private static final String ARG_CACHED_ENGINE_ID = "cached_engine_id";

    private FlutterEngine engine;

    /** A fragment with an engine of its own, on the default route. */
    public static FlutterFragment createDefault() {
        return new FlutterFragment();
    }

    public static CachedEngineFragmentBuilder withCachedEngine(String engineId) {
        return new CachedEngineFragmentBuilder(engineId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        String engineId = getArguments() == null ? null : getArguments().getString(ARG_CACHED_ENGINE_ID);
        if (engineId == null) {
            engine = new FlutterEngine(context);
            return;
        }
        engine = FlutterEngineCache.getInstance().get(engineId);
        if (engine == null) {
            throw new IllegalStateException("No FlutterEngine in the FlutterEngineCache under '" + engineId + "'");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(engine.getNavigationChannel().getInitialRoute());
        return view;
    }

    /** Back goes to the Dart side, which pops its route. */
    public void onBackPressed() {
        engine.getNavigationChannel().popRoute();
    }

    public static class CachedEngineFragmentBuilder {
        private final String engineId;

        CachedEngineFragmentBuilder(String engineId) {
            this.engineId = engineId;
        }

        @SuppressWarnings("unchecked")
        public <T extends FlutterFragment> T build() {
            FlutterFragment fragment = new FlutterFragment();
            Bundle args = new Bundle();
            args.putString(ARG_CACHED_ENGINE_ID, engineId);
            fragment.setArguments(args);
            return (T) fragment;
        }
    }
}
