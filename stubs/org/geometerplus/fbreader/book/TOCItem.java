/*
 * Stand-in for the text engine's table-of-contents entry (the engine itself is not in this
 * project): a titled location with child entries.
 */
package org.geometerplus.fbreader.book;

import android.os.Parcelable;

public abstract class TOCItem implements Parcelable {
    public abstract String getTitle();

    public abstract Location getLocation();

    public abstract int getChildCount();

    public abstract TOCItem getChild(int index);
}
