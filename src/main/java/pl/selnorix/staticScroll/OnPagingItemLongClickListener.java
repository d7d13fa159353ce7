/*
 * Callback for a long-pressed item view and its position; returns whether it was handled.
 */
package pl.selnorix.staticScroll;

import android.view.View;

public interface OnPagingItemLongClickListener {
    boolean onLongClick(View view, int position);
}
