/*
 * Keeps one book's display options as a single row in the book options database, found by book id
 * and created with defaults when missing. Reads return an Android TypedValue: a string for
 * contrast and an int for other keys. A write updates the row by its _id and copies the value into
 * a ViewOptions object or the library's orientation option. Listeners are then called only if
 * exactly one row changed. Subclasses add keys by overriding getDefaultValues and getValue.
 */
package com.talmetix.biblosReader.inkbook.reader.options;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;

import com.talmetix.biblosReader.inkbook.reader.content.BookOptionsOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.zlibrary2.core.library.ZLibrary;
import org.geometerplus.zlibrary2.text.view.style.ZLTextBaseStyle;

/**
 * The DocumentOptions class is a wrapper for the per-book display options
 * (margins, contrast, screen orientation, etc) stored in the book options database.
 *
 */
public class DocumentOptions {

    public static final String KEY_CONTRAST = "contrast";
    public static final String KEY_MARGINS = "margins";
    public static final String KEY_SCREEN_ORIENTATION = "screen_orientation";
    public static final String KEY_FONT_SIZE = "font_size";

    private List<OnDocumentOptionsChangeListener> listenerList = new ArrayList<>();

    public ViewOptions getViewOptions() {
        return viewOptions;
    }

    public interface OnDocumentOptionsChangeListener {

        void onOptionChanged(DocumentOptions optionsObject, String key, TypedValue value);

    }

    /**
     * Stays -1 until the constructor finds or inserts this book's row; getValue and setValue
     * select by this row id.
     */
    long id = -1;

    /** The book whose options these are, by which DocumentOptionsContainer finds them. */
    final long bookId;

    private BookOptionsOpenHelper optionsOpenHelper;

    private ViewOptions viewOptions = null;

    public DocumentOptions(Context context, long bookId) {
        this.bookId = bookId;
        viewOptions = new ViewOptions();

        optionsOpenHelper = new BookOptionsOpenHelper(context);

        // Fetches only the _id column of rows for this book; if several rows match, the first one
        // is used.
        Cursor cursor = optionsOpenHelper.query(new String[]{
                        "_id"},
                "book_id=?",
                new String[]{
                        "" + bookId
                }, null);
        if (cursor != null) {
            if (cursor.moveToNext())
                id = cursor.getLong(0);
            cursor.close();
        }

        if (id == -1) {
            // getDefaultValues is called from this constructor, so a subclass override runs before
            // the subclass's own fields are set and must not rely on them.
            ContentValues defaultValues = new ContentValues(getDefaultValues());
            defaultValues.put("book_id", bookId);
            id = optionsOpenHelper.insert(defaultValues);
        }

    }

    long getId() {
        return id;
    }

    protected ContentValues getDefaultValues() {
        // The capacity of 4 fits the base keys; subclass overrides add further keys to this same
        // object.
        ContentValues defaultValues = new ContentValues(4);

        defaultValues.put(KEY_CONTRAST, "defaultLight");
        defaultValues.put(KEY_FONT_SIZE, 1);
        defaultValues.put(KEY_MARGINS, 10);
        defaultValues.put(KEY_SCREEN_ORIENTATION, 1);

        return defaultValues;
    }

    /**
     * Reads one column of this book's row and tags it with the requested type. Returns null when
     * no row matches. For a type other than string or int, only the type field is set.
     */
    protected TypedValue getValue(String key, int type) {
        TypedValue value = null;

        Cursor cursor = optionsOpenHelper.query(new String[]{
                key
        }, "_id=?", new String[]{
                "" + id
        }, null);
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                value = new TypedValue();
                value.type = type;
                switch (value.type) {
                    case TypedValue.TYPE_STRING:
                        value.string = cursor.getString(0);
                        break;

                    case TypedValue.TYPE_INT_DEC:
                        value.data = cursor.getInt(0);
                        break;
                }
            }

            cursor.close();
        }

        return value;
    }

    public TypedValue getValue(String key) {
        // Contrast is stored as text and every other key is read as an int, so on a fresh row
        // getValue("margins") gives data 10.
        if (key.equals(KEY_CONTRAST)) {
            return getValue(key, TypedValue.TYPE_STRING);
        }

        return getValue(key, TypedValue.TYPE_INT_DEC);
    }

    public void setValue(String key, TypedValue value) {
        ContentValues values = new ContentValues(1);

        // TYPE_NULL clears the column and TYPE_INT_DEC stores data; every other type goes through
        // the string branch.
        switch (value.type) {
            case TypedValue.TYPE_NULL:
                values.putNull(key);
                break;

            case TypedValue.TYPE_STRING:
            default:
                values.put(key, (String) value.string);
                break;

            case TypedValue.TYPE_INT_DEC:
                values.put(key, value.data);
                break;
        }

        int rows = optionsOpenHelper.update(values, "_id=?", new String[]{
                "" + id
        });

        // The in-memory view options are updated whatever the row count, but listeners below run
        // only when exactly one row was updated.
        setValue_old(key, value);

        if (rows == 1) {

            for (OnDocumentOptionsChangeListener listener : listenerList) {
                listener.onOptionChanged(this, key, value);
            }
        }
    }

    /**
     * Copies a value into the matching FBReader option; keys not listed are ignored.
     */
    public void setValue_old(String key, TypedValue value) {
        switch (key) {
            case KEY_CONTRAST:
                viewOptions.ColorProfileName.setValue(value.string.toString());
                break;

            case KEY_FONT_SIZE:
                viewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.setValue(value.data);
                break;

            case KEY_MARGINS:
                // One margin value is applied to all four sides, so 10 sets left, right, top and
                // bottom to 10.
                viewOptions.LeftMargin.setValue(value.data);
                viewOptions.RightMargin.setValue(value.data);
                viewOptions.TopMargin.setValue(value.data);
                viewOptions.BottomMargin.setValue(value.data);
                break;

            case KEY_SCREEN_ORIENTATION:
                // 0 selects landscape and 1 portrait; any other number leaves the orientation
                // unchanged.
                if (value.data == 0)
                    ZLibrary.Instance().getOrientationOption().setValue("landscape");
                else if (value.data == 1)
                    ZLibrary.Instance().getOrientationOption().setValue("portrait");
                break;

            case TextDocumentOptions.KEY_INTERLINES:
                viewOptions.getTextStyleCollection().getBaseStyle().LineSpaceOption.setValue(value.data);
                break;

            case TextDocumentOptions.KEY_FONT_FACE:
                ZLTextBaseStyle baseStyle = viewOptions.getTextStyleCollection().getBaseStyle();
                // A null-typed value switches to the book's CSS font family. Any other value turns
                // that off and stores the given family name.
                baseStyle.UseCSSFontFamilyOption.setValue(value.type == TypedValue.TYPE_NULL);

                if (!baseStyle.UseCSSFontFamilyOption.getValue()) {
                    baseStyle.FontFamilyOption.setValue(value.string.toString());
                }

                break;
        }
    }

    public void addOnDocumentOptionsListener(OnDocumentOptionsChangeListener listener) {
        // A listener already present is not added twice; listeners are called in the order they
        // were added.
        if (!listenerList.contains(listener))
            listenerList.add(listener);
    }

    public void removeOnDocumentOptionsListener(OnDocumentOptionsChangeListener listener) {
        listenerList.remove(listener);
    }
}
