package com.talmetix.android.adobe.rmsdk.dpdoc;

import com.talmetix.android.shared.base.primitives.Ints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *  An entry of a document's table of contents.
 *
 *  The index to this item is represented by a list of ints
 *    Each item is composed of an object comprised of:
 *    - An optional Location object {deck, offset}
 *    - #Subitems
 *    - A title
 */
public class TOCItem {
    private Document _document;
    private Location _location;
    private int _count;
    private String _title;
    private List<Integer> _parent_index_list;


    private TOCItem() {
    }

    /**
     * With four values: two location values, child count, title. Any other length is read as the
     * short form of count then title, with no location.
     */
    TOCItem(Document doc, Object[] vals) {
        _document = doc;
        // Items built directly start with an empty path, which native code reads as the top level.
        _parent_index_list = new ArrayList<>();

        List<Object> valList = Arrays.asList(vals);
        if (vals.length == 4) {
            _location = new Location(doc, valList.subList(0,2).toArray());
            _count = (Integer)vals[2];
            _title = (String)vals[3];
        }
        else {
            _location = null;
            _count = (Integer)vals[0];
            _title = (String)vals[1];
        }
    }

    public String getTitle() {
        return _title;
    }

    public int getChildCount() {
        return _count;
    }

    public Location getLocation() {
        return _location;
    }

    /**
     * Native code locates the child by this item's index path plus childIndex. Returns null when
     * the document is not valid or native code returns nothing.
     */
    public TOCItem getChild(int childIndex) {
        if (_document.isValid()) {
            Object[] retObjs = nativeGetChild(_document.getNativeHandle(), childIndex, Ints.toArray(_parent_index_list));
            if (retObjs != null) {
                TOCItem tocItem = new TOCItem(_document, retObjs);
                // The child's path is this path followed by childIndex. For example, [2] with
                // child 0 gives [2, 0].
                tocItem._parent_index_list.addAll(_parent_index_list);
                tocItem._parent_index_list.add(childIndex);
                return tocItem;
            }
        }

        return null;
    }

    /* Native object handle management */
    private static native Object[] nativeGetChild(long nativeDocumentHandle, int childIndex, int[] parentIndexArray);
}
