/*
 * Abstract cursor-backed adapter. It forwards its three constructors to CursorAdapter and adds the
 * same setSelected and removeItemAtPosition hooks as StaticAdapter, so StaticScrollView can push
 * the selected position to it.
 */
package pl.selnorix.staticScroll;

import android.content.Context;
import android.database.Cursor;

import androidx.cursoradapter.widget.CursorAdapter;

public abstract class StaticCursorAdapter extends CursorAdapter {
    public StaticCursorAdapter(Context context, Cursor c) {
        super(context, c);
    }

    public StaticCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
    }

    public StaticCursorAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    public abstract void setSelected(int i);

    /**
     * Removes the item at position from the adapter.
     */
    public abstract void removeItemAtPosition(int iAtPos);

}
