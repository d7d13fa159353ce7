/*
 * Callback for a long click on an item view, with its position.
 */
package pl.brilelor.Listeners;

import android.view.View;

public interface OnItemLongClickListener
{
	boolean onLongClick(View view, int position);
}
