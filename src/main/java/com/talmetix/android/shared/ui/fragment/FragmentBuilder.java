/*
 * Builds fragments whose type is fixed by a subclass's generic argument, first collecting
 * Parcelable data in an arguments bundle. Callers store values with setData and setDataList. build
 * then resolves the fragment class by reflection and instantiates it with that bundle.
 * BaseFragment and BaseDialogFragment results also get a Bundle wrapper whose getters read the
 * same keys back.
 */
package com.talmetix.android.shared.ui.fragment;

import android.content.Context;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

public class FragmentBuilder<T extends Fragment> {

    public static final String TAG = FragmentBuilder.class.getName();
    public static final String KEY_DATA_LIST = TAG + ".key_data_list";
    public static final String KEY_DATA = TAG + ".ke_data";
    /**
     * Fully qualified because the nested Bundle class shadows the Android type name in this file.
     */
    private android.os.Bundle bundle = new android.os.Bundle();
    private Context context;

    public FragmentBuilder(Context context) {
        this.context = context;
    }

    public android.os.Bundle getBundle() {
        return bundle;
    }

    public Context getContext() {
        return context;
    }

    @SuppressWarnings("unchecked")
    public T build() {
        Class<T> clazz = null;
        try {
            // Reads the type argument from the builder's direct superclass: for class X extends
            // BaseFragment.Builder<MyFragment>, this yields MyFragment.
            clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        } catch (ClassCastException e) {

        }
        if (clazz == null) {
            try {
                // Looks one level further up, for example class Y extends X where Y's own
                // superclass is not parameterized. A raw FragmentBuilder ends here: Object's
                // generic superclass is null, and the resulting NullPointerException is caught.
                clazz = (Class<T>) ((ParameterizedType) getClass().getSuperclass().getGenericSuperclass()).getActualTypeArguments()[0];
            } catch (ClassCastException | NullPointerException e) {

            }
        }

        if (clazz == null) {
            throw new IllegalStateException(getClass().getName()
                    + " must be a subclass of FragmentBuilder that fixes the fragment type");
        }

        // Instantiates by class name, passing the collected bundle as the fragment's arguments.
        T fragment = (T) Fragment.instantiate(context, clazz.getName(), bundle);
        // Fragments of any other type get no wrapper.
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).data = new Bundle((BaseFragment) fragment);
        } else if (fragment instanceof BaseDialogFragment) {
            ((BaseDialogFragment) fragment).data = new Bundle((BaseDialogFragment) fragment);
        }
        return fragment;
    }

    public void setDataList(ArrayList<? extends Parcelable> list) {
        getBundle().putParcelableArrayList(KEY_DATA_LIST, list);
    }

    /**
     * Copies into an ArrayList because the Android Bundle stores only ArrayList values. A null
     * list is skipped here, whereas the ArrayList overload stores it.
     */
    public void setDataList(List<? extends Parcelable> list) {
        if (list != null) {
            ArrayList<Parcelable> clist = new ArrayList<>();
            clist.addAll(list);
            getBundle().putParcelableArrayList(KEY_DATA_LIST, clist);
        }
    }

    public void setDataList(ArrayList<? extends Parcelable> list, String key) {
        getBundle().putParcelableArrayList(key, list);
    }

    public void setDataList(List<? extends Parcelable> list, String key) {
        if (list != null) {
            ArrayList<Parcelable> clist = new ArrayList<>();
            clist.addAll(list);
            getBundle().putParcelableArrayList(key, clist);
        }
    }

    public void setData(Parcelable parcelable) {
        getBundle().putParcelable(KEY_DATA, parcelable);
    }

    public void setData(Parcelable parcelable, String key) {
        getBundle().putParcelable(key, parcelable);
    }

    public static final class Bundle {

        public static final String KEY = Bundle.class.getName();
        protected android.os.Bundle bundle;

        Bundle(BaseFragment fragment) {
            this.bundle = fragment.getArguments();
        }

        Bundle(BaseDialogFragment fragment) {
            this.bundle = fragment.getArguments();
        }

        public android.os.Bundle getArguments() {
            return this.bundle;
        }

        public <T extends Parcelable> T getData() {
            return getArguments().getParcelable(KEY_DATA);
        }

        public <T extends Parcelable> T getData(String key) {
            return getArguments().getParcelable(key);
        }

        /**
         * Like the other getters, returns null when the key has no entry.
         */
        public <T extends Parcelable> ArrayList<T> getDataList() {
            return getArguments().getParcelableArrayList(KEY_DATA_LIST);
        }

        public <T extends Parcelable> ArrayList<T> getDataList(String key) {
            return getArguments().getParcelableArrayList(key);
        }
    }
}
