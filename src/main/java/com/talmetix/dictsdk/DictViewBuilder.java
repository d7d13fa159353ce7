/*
 * Public fluent builder holding the search word, language, container and context that DictSDK and
 * DictView read and rewrite. show sends the search, and dismiss removes the popup once, running
 * the listener first.
 */
package com.talmetix.dictsdk;

import android.content.Context;
import android.view.ViewGroup;

public class DictViewBuilder {

    String searchText;

    /**
     * Sent as "default" until a primary spinner choice overwrites it.
     */
    String searchLang = "default";

    ViewGroup mContainer;

    Context context;

    private OnDismissListener dismissListener = null;

    /**
     * Starts true, so dismiss before show does nothing.
     */
    private boolean hided = true;

    public DictViewBuilder(Context context) {
        this.context = context;
    }

    public DictViewBuilder search(String search){
        searchText = search;
        return this;
    }

    public DictViewBuilder setContainer(ViewGroup container){
        mContainer = container;
        return this;
    }

    public void show(){
        DictSDK.show(this);
        hided = false;
    }

    public void dismiss(){
        if (!hided) {
            if (dismissListener != null) dismissListener.onDismiss();
            DictSDK.dismiss(this);
            hided = true;
        }
    }

    public DictViewBuilder setDismissListener(OnDismissListener dismissListener){
        this.dismissListener = dismissListener;
        return this;
    }
}
