/*
 * CursorAdapter counterpart of PagingAdapter. The constructors only pass their arguments to
 * CursorAdapter. Subclasses implement setSelected, which PagingScrollView calls with the selected
 * position or -1.
 */
package pl.brilelor.Adapters;

import android.content.Context;
import android.database.Cursor;

import androidx.cursoradapter.widget.CursorAdapter;

public abstract class PagingCursorAdapter extends CursorAdapter
{
    public PagingCursorAdapter(Context context, Cursor c)
    {
        super(context, c);
    }

    public PagingCursorAdapter(Context context, Cursor c, boolean autoRequery)
    {
        super(context, c, autoRequery);
    }

    public PagingCursorAdapter(Context context, Cursor c, int flags)
    {
        super(context, c, flags);
    }

    public abstract void setSelected(int position);
}
