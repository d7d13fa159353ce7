/*
 * Callback run by DictViewBuilder.dismiss just before the popup is removed.
 */
package com.talmetix.dictsdk;

public interface OnDismissListener {
    void onDismiss();
}
