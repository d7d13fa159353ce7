/*
 * Callback receiving a tapped item view together with its position index.
 */
package pl.selnorix.staticScroll;

import android.view.View;

public interface OnPagingItemClickListener {
    void onClick(View view, int position);
}
