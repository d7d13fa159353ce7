package pl.brilelor.Listeners;

import android.view.View;

public interface OnItemClickListener
{
	/**
	 * position is the view's index among the tracked item views, or its position in the list
	 * layout; -1 if it is not found.
	 */
	void onClick(View view, int position);
}
