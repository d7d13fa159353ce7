/*
 * BaseAdapter base that lets PagingScrollView report the selected position.
 */
package pl.brilelor.Adapters;

import android.widget.BaseAdapter;

public abstract class PagingAdapter extends BaseAdapter
{
   public abstract void setSelected(int position);
}
