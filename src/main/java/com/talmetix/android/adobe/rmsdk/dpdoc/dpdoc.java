package com.talmetix.android.adobe.rmsdk.dpdoc;

import java.util.EnumSet;
import java.util.Iterator;

/** dpdoc contains the set of enumerations used by classes in dpdoc */
public class dpdoc {

    /**
     * PageProgressionDirection values represent the classification of page orientation policy for a document.
     *
     * @see Document
     */
    public enum PageProgressionDirection {
        /** Text flow orientation derived from document language */
        DEFAULT,
        /** Text flow orientation is left-to-right */
        LEFT_TO_RIGHT,
        /** Text flow orientation is right-to-left */
        RIGHT_TO_LEFT
    }

    /**
     * Renditionorientation values identify the orientation policy for page textflow.
     * @see Rendition
     */
    public enum RenditionOrienatationKind {
        /**
         * Page orientation is automatically resolved for portrait or landscape.   The computed
         * value depends on the containing object.
         */
        RO_AUTO,
        /**
         * Page orientation is landscape.
         */
        RO_LANDSCAPE,
        /**
         * Page orientation is portrait.
         */
        RO_PORTRAIT
    }

    /**
     * ProcessingKind values identify processing categories.
     * @see DisplayContext
     */
    public enum ProcessingKind {
        /**
         * Background operations with low priority.
         */
        PK_BACKGROUND,
        /**
         * Rendering operations (associated with end-user viewing experience).
         */
        PK_RENDER,
        /**
         * Search operations.
         */
        PK_SEARCH,
        /**
         * Hit test operations.
         */
        PK_HIT_TEST,
        /**
         * Foreground operations with high priority.
         */
        PK_FOREGROUND
    }

    /**
     * ContentVariety values identify the possible variations of content text.
     * @see ContentVariety
     */
    public enum ContentVariety {
        /**
         * An identifier indicating displayable text to consider when processing HTML content.
         */
        CV_TEXT(0x0001),
        /**
         * An identifier indicating HTML link text (i.e. visible text for any HTML link content) with
         * which to filter.
         */
        CV_LINK(0x0002);

        /**
         * Bit value exchanged with native code. Each constant owns one distinct bit, so masks can
         * combine them.
         */
        private final int _value;
        ContentVariety(int value) {
            this._value = value;
        }
        public int getValue() {
            return _value;
        }

        /**
         * Matches a single constant exactly. A combined mask such as 0x0003, or an unknown value,
         * returns null; use toEnumSet for masks.
         */
        public static ContentVariety fromValue(int value) {
            for (ContentVariety item : ContentVariety.values()) {
                if (item.getValue() == value) {
                    return item;
                }
            }
            return null;
        }

        /**
         * Splits a mask into the constants whose bit is set and ignores unknown bits. For example
         * 0x0003 gives {CV_TEXT, CV_LINK}, while 0x0004 and 0 give an empty set.
         */
        public static EnumSet<ContentVariety> toEnumSet(int value) {
            EnumSet<ContentVariety> ret = EnumSet.noneOf(ContentVariety.class);

            for (int i = 0; i < ContentVariety.values().length; ++i) {
                ContentVariety v = ContentVariety.values()[i];

                // The test holds because every value is a single small positive bit, so a non-zero
                // AND is always positive.
                if ((value & v.getValue()) > 0) { ret.add(v); }
            }
            return ret;
        };

        /**
         * Inverse of toEnumSet: ORs the bits of every member. {CV_TEXT, CV_LINK} gives 0x0003 and
         * an empty set gives 0. The set must not be null.
         */
        public static int toInt(EnumSet<ContentVariety> enumSet) {
            int ret = 0;
            Iterator<ContentVariety> iterator = enumSet.iterator();

            if (iterator.hasNext()) {
                ret = iterator.next().getValue();

                while (iterator.hasNext()) {
                    ret |= iterator.next().getValue();
                }
            }
            return ret;
        }
    };


    /**
     * ContentIterationFlagsvalues identify transitions in content iteration behavior.
     * @see ContentIterator
     */
    public enum ContentIterationFlags {
        /**
         * An identifier indicating that contiguous alphanumerics should be grouped together.
         */
        CI_JOIN_ALPHA(0x0001),
        /**
         * An identifier indicating that contiguous numerics should be grouped together.
         */
        CI_JOIN_NUMERIC(0x0002),
        /**
         * An identifier indicating that iteration does not descend into contiguous trailing spaces.
         */
        CI_IGNORE_TRAILING_SPACE(0x0004),
        /**
         * An identifier indicating that iteration does not descend into contiguous trailing
         * punctuation.  Note: The soft hyphen (\u00ad) character is in category Pd.  With CI_IGNORE_TRAILING_PUNC,
         * a trailing soft hyphen is ignored.  This flag takes precedence over the x_cr_skip_shy identifier.
         */
        CI_IGNORE_TRAILING_PUNC(0x0008),
        /**
         * An identifier indicating that iteration does not descend into contiguous trailing soft-hyphen
         * content from another source.
         */
        CI_IGNORE_SHY(0x0010);

        /**
         * Single-bit values sent to native code; the five flags cover 0x0001 through 0x0010.
         */
        private final int _value;
        ContentIterationFlags(int value) {
            this._value = value;
        }
        public int getValue() {
            return _value;
        }

        /**
         * Exact match only; a combined mask returns null.
         */
        public static ContentIterationFlags fromValue(int value) {
            for (ContentIterationFlags item : ContentIterationFlags.values()) {
                if (item.getValue() == value) {
                    return item;
                }
            }
            return null;
        }

        /**
         * For example 0x0011 gives {CI_JOIN_ALPHA, CI_IGNORE_SHY}. Bits outside 0x001F are
         * dropped.
         */
        public static EnumSet<ContentIterationFlags> toEnumSet(int value) {
            EnumSet<ContentIterationFlags> ret = EnumSet.noneOf(ContentIterationFlags.class);

            for (int i = 0; i < ContentIterationFlags.values().length; ++i) {
                ContentIterationFlags v = ContentIterationFlags.values()[i];

                if ((value & v.getValue()) > 0) { ret.add(v); }
            }
            return ret;
        };

        /**
         * {CI_JOIN_NUMERIC, CI_IGNORE_TRAILING_SPACE} gives 0x0006 and an empty set gives 0. The
         * set must not be null.
         */
        public static int toInt(EnumSet<ContentIterationFlags> enumSet) {
            int ret = 0;
            Iterator<ContentIterationFlags> iterator = enumSet.iterator();

            if (iterator.hasNext()) {
                ret = iterator.next().getValue();

                while (iterator.hasNext()) {
                    ret |= iterator.next().getValue();
                }
            }
            return ret;
        }
    };

    /**
     * PermReqOpr values identify document operations that can be controlled
     * @see PermRequest
     */
    public enum PermReqOpr {
        /**
         * create the object  */
        PO_PERM_REQ_OPR_CREATE,
        /**
         * edit the object  */
        PO_PERM_REQ_OPR_EDIT,
        /**
         * copy the object  */
        PO_PERM_REQ_OPR_COPY,
        /**
         * high quality print the object  */
        PO_PERM_REQ_OPR_PRINT_HIGH,
        /**
         * low quality print the object  */
        PO_PERM_REQ_OPR_PRINT_LOW,
        /**
         * last permission  */
        PO_PERM_REQ_OPR_LAST
    };

    /**
     * PermReqObj values represent document object types
     * @see PermRequest
     */
    public enum PermReqObj {
        /**
         * permission applies to the document  */
        PO_PERM_REQ_OBJ_DOCUMENT,
        /**
         * permission applies to an annot  */
        PO_PERM_REQ_OBJ_ANNOT,
        /**
         * permission applies to a form field  */
        PO_PERM_REQ_OBJ_FORM,
        /**
         * last public permission  */
        PO_PERM_REQ_OBJ_LAST
    };


    /**
     * PermReqStatus values represent permission request states
     * @see PermRequest
     */
    public enum PermReqStatus {
        /**
         * The user rejected the request.
         */
        PS_PERM_REQ_DENIED,
        /**
         * The user granted the request.
         */
        PS_PERM_REQ_GRANTED,
        /**
         * An invalid object type was supplied.
         */
        PS_PERM_REQ_INVALID_OBJ,
        /**
         * An invalid operation type was supplied.
         */
        PS_PERM_REQ_INVALID_OPR,
        /**
         * The request is pending user response.
         */
        PS_PERM_REQ_PENDING;

        /**
         * Maps by ordinal, so declaration order is the numeric code: PS_PERM_REQ_DENIED is 0 and
         * PS_PERM_REQ_PENDING is 4. Reordering or inserting constants changes the mapping. Values
         * outside 0 to 4 return null. This overloads the built-in valueOf(String) and does not
         * replace it.
         */
        public static PermReqStatus valueOf(int value) {
            for (PermReqStatus item : PermReqStatus.values()) {
                if (item.ordinal() == value) {
                    return item;
                }
            }
            return null;
        }

    };


    /**
     * HitTestFlags values represent logical boolean constants for testing display coordinates (as transmitted, for example, in a MouseEvent object)
     * @see HitTestFlags
     */
    public enum HitTestFlags {
        /**
         * Incoming event (for example, mousemove or mousedown) generated given coordinates.
         */
        HF_EVENT(0x0001),
        /**
         * Incoming event produces text selection for given coordinates.
         */
        HF_SELECT(0x0002),
        /**
         * Incoming event produces an annotation for given coordinates.
         */
        HF_FORCE(0x0004);

        /**
         * Single-bit values, so a hit test can combine them, e.g. HF_SELECT | HF_FORCE is 0x0006.
         */
        private final int _value;
        HitTestFlags(int value) {
            this._value = value;
        }
        public int getValue() {
            return _value;
        }

        /**
         * Exact match only; 0x0006 returns null.
         */
        public static HitTestFlags fromValue(int value) {
            for (HitTestFlags item : HitTestFlags.values()) {
                if (item.getValue() == value) {
                    return item;
                }
            }
            return null;
        }

        /**
         * Unknown bits are ignored; 0x0005 gives {HF_EVENT, HF_FORCE}.
         */
        public static EnumSet<HitTestFlags> toEnumSet(int value) {
            EnumSet<HitTestFlags> ret = EnumSet.noneOf(HitTestFlags.class);

            for (int i = 0; i < HitTestFlags.values().length; ++i) {
                HitTestFlags v = HitTestFlags.values()[i];

                if ((value & v.getValue()) > 0) { ret.add(v); }
            }
            return ret;
        };

        /**
         * An empty set gives 0. The set must not be null.
         */
        public static int toInt(EnumSet<HitTestFlags> enumSet) {
            int ret = 0;
            Iterator<HitTestFlags> iterator = enumSet.iterator();

            if (iterator.hasNext()) {
                ret = iterator.next().getValue();

                while (iterator.hasNext()) {
                    ret |= iterator.next().getValue();
                }
            }
            return ret;
        }
    };

    /**
     * LoadingState values represent document loading state constants
     * @see Document
     */
    public enum LoadingState {
        /**
         * Document at initial state.
         */
        LS_INITIAL,
        /**
         * Document is being loaded.
         */
        LS_INCOMPLETE,
        /**
         * Load operation completed successfully.
         */
        LS_COMPLETE,
        /**
         * Load operation encountered an error.
         */
        LS_ERROR;

        /**
         * Maps by ordinal, so the constants must stay in native order, 0 for LS_INITIAL through 3
         * for LS_ERROR. Any other value returns null.
         */
        public static LoadingState fromValue(int value) {
            for (LoadingState item : LoadingState.values()) {
                if (item.ordinal() == value) {
                    return item;
                }
            }
            return null;
        }
    };

    /**
     * MouseEventType values represent the possible values of MouseEvent.type
     * @see MouseEventType
     */
    public enum MouseEventType {
        /**
         * type identifier for mousemove mouse event */
        MOUSE_MOVE,
        /**
         * type identifier for mouseup mouse event */
        MOUSE_UP,
        /**
         * type identifier for mousedown mouse event */
        MOUSE_DOWN,
        /**
         * type identifier for click mouse event */
        MOUSE_CLICK,
        /**
         * type identifier for mouseenter mouse event */
        MOUSE_ENTER,
        /**
         * type identifier for mouseexit mouse event */
        MOUSE_EXIT
    };

    /**
     * ModifierFlags values define flags that may accompany some user interaction events
     * @see MouseEventType
     */
    public enum ModifierFlags {
        /**
         * flag for left mouse button (for mouse down/up events) or left hand modifier (for mouse move or click)
         */
        MF_LEFT(0x0001),
        /**
         * flag for right mouse button (for mouse down/up events) or right hand modifier press (for mouse move or click)
         */
        MF_RIGHT(0x0002),
        /**
         * flag for middle mouse button (for mouse down/up events) or middle button press (for mouse move or click)
         */
        MF_MIDDLE(0x0004),
        /**
         * flag for SHIFT key press
         */
        MF_SHIFT(0x0100),
        /**
         * flag for CTRL key press
         */
        MF_CTRL(0x0200),
        /**
         * flag for ALT key press
         */
        MF_ALT(0x0400);

        /**
         * Mouse buttons use the low bits 0x0001 to 0x0004 and keys use 0x0100 to 0x0400. The bits
         * in between belong to no constant.
         */
        private final int _value;
        ModifierFlags(int value) {
            this._value = value;
        }
        public int getValue() {
            return _value;
        }

        /**
         * Exact match only, so a button held with a key, such as 0x0101, returns null.
         */
        public static ModifierFlags fromValue(int value) {
            for (ModifierFlags item : ModifierFlags.values()) {
                if (item.getValue() == value) {
                    return item;
                }
            }
            return null;
        }

        /**
         * For example 0x0201 gives {MF_LEFT, MF_CTRL}, and 0x0008 gives an empty set.
         */
        public static EnumSet<ModifierFlags> toEnumSet(int value) {
            EnumSet<ModifierFlags> ret = EnumSet.noneOf(ModifierFlags.class);

            for (int i = 0; i < ModifierFlags.values().length; ++i) {
                ModifierFlags v = ModifierFlags.values()[i];

                if ((value & v.getValue()) > 0) { ret.add(v); }
            }
            return ret;
        };

        /**
         * {MF_RIGHT, MF_ALT} gives 0x0402 and an empty set gives 0.
         */
        public static int toInt(EnumSet<ModifierFlags> enumSet) {
            int ret = 0;
            Iterator<ModifierFlags> iterator = enumSet.iterator();

            if (iterator.hasNext()) {
                ret = iterator.next().getValue();

                while (iterator.hasNext()) {
                    ret |= iterator.next().getValue();
                }
            }
            return ret;
        }
    };

    /**
     * MouseButton values identify the buttons of a mouse
     * @see MouseEventType
     */
    public enum MouseButton {
        /**
         * Left mouse button
         */
        MB_LEFT,
        /**
         * Middle mouse button
         */
        MB_MIDDLE,
        /**
         * Right mouse button
         */
        MB_RIGHT
    };

    /**
     * EventKind values represent the possible kinds of user interaction events.
     */
    public enum EventKind {
        /**
         * focus change-related events (e.g., focus enter and focus leave)
         */
        EK_FOCUS,
        /**
         * navigation events (e.g., mouse clicks on links or movie play events)
         */
        EK_NAVIGATE,
        /**
         * pointing device events (e.g., mouse move events)
         */
        EK_MOUSE,
        /**
         * keyboard text event (e.g., CTRL + Z to request undo)
         */
        EK_TEXT,
        /**
         * keyboard event (e.g, CTRL key press)
         */
        EK_KEYBOARD
    };

    /**
     * CursorType values represent the mouse cursors that can be set on a ViewPort.
     * @see UI
     */
    public enum CursorType {
        /**
         * Default arrow cursor.
         */
        CT_NONE,
        /**
         * Reset the cursor to default value as determined by context.
         */
        CT_AUTO,
        /**
         * Crosshair cursor.
         */
        CT_CROSSHAIR,
        /**
         * The platform-dependent default cursor.
         */
        CT_DEFAULT,
        /**
         * The pointer is a pointing hand.
         */
        CT_POINTER,
        /**
         * Indicates something is to be moved.
         */
        CT_MOVE,
        /**
         * Indicates that a side is to be moved east.
         */
        CT_E_RESIZE,
        /**
         * Indicates a bi-directional resize cursor.
         */
        CT_EW_RESIZE,
        /**
         * Indicates that a corner is to be moved north and east.
         */
        CT_NE_RESIZE,
        /**
         * Indicates a bi-directional resize cursor.
         */
        CT_NESW_RESIZE,
        /**
         * Indicates that a corner is to be moved north and west.
         */
        CT_NW_RESIZE,
        /**
         * Indicates a bi-directional resize cursor.
         */
        CT_NWSE_RESIZE,
        /**
         * Indicates that a side is to be moved north.
         */
        CT_N_RESIZE,
        /**
         * Indicates a bi-directional resize cursor
         */
        CT_NS_RESIZE,
        /**
         * Indicates that a corner is to be moved south and east.
         */
        CT_SE_RESIZE,
        /**
         * Indicates that a corner is to be moved south and west.
         */
        CT_SW_RESIZE,
        /**
         * Indicates that a side is to be moved south.
         */
        CT_S_RESIZE,
        /**
         * Indicates that a side is to be moved west.
         */
        CT_W_RESIZE,
        /**
         * Indicates that a nested element can be resized horizontally. In the WebKit implementation, this is a non-standard extension.
         */
        CT_COL_RESIZE,
        /**
         * Indicates that a nested element can be resized vertically. In the WebKit implementation, this is a non-standard extension
         */
        CT_ROW_RESIZE,
        /**
         * Indicates that text or a run-in can be selected. The text runs horizontally, such as Latin or Japanese.
         */
        CT_TEXT,
        /**
         * Indicates that vertical text can be selected.
         */
        CT_VERTICAL_TEXT,
        /**
         * Indicates that the element cannot be interacted with until the user agent's current operation completes.
         */
        CT_WAIT,
        /**
         * Indicates help is available for the element currently under the cursor.
         */
        CT_HELP,
        /**
         * Indicates that a user agent is performing an operation and the element can still be interacted with.
         */
        CT_PROGRESS,
        /**
         * Indicates the pointer cursor is selecting a table cell, used for the highest level of selection, or selecting a row or column.
         */
        CT_CELL,
        /**
         * Indicates content can be copied.
         */
        CT_COPY,
        /**
         * Indicates a shortcut to the item is created.
         */
        CT_ALIAS,
        /**
         * Indicates the element does not accept a drop.
         */
        CT_NO_DROP,
        /**
         * Indicates something is not allowed.
         */
        CT_NOT_ALLOWED,
        /**
         * Indicates four side arrows to convey scrolling in any direction.
         */
        CT_ALL_SCROLL;

        /**
         * Maps by ordinal, so each constant's position is its numeric code: CT_NONE is 0, CT_AUTO
         * is 1 and CT_ALL_SCROLL is 30. Adding or moving a constant shifts every later code.
         * Out-of-range values return null.
         */
        public static CursorType fromValue(int value) {
            for (CursorType item : CursorType.values()) {
                if (item.ordinal() == value) {
                    return item;
                }
            }
            return null;
        }
    };


    /**
     * SearchFlags values define constants to indicate options when searching
     */
    public enum SearchFlags {
        /**
         * flag to indicate case-sensitive search operation
         */
        SF_MATCH_CASE(0x0001),
        /**
         * flag to indicate reverse-direction search operation
         */
        SF_BACK(0x0002),
        /**
         * flag to indicate full-word identical search operation
         */
        SF_WHOLE_WORD(0x0004),
        /**
         * flag to indicate wrap-around-end-of-range search operation
         */
        SF_WRAP(0x0008),
        /**
         * flag to ignore char accent
         */
        SF_IGNORE_ACCENTS(0x0010),
        /**
         * flag to make diacritics (harakat, tashkeel) significant during comparison
         */
        SF_MATCH_DIACRITICS(0x0020),
        /**
         * flag to make Arabic-specific Tatweel char (kashida) significant during comparison
         */
        SF_MATCH_KASHIDA(0x0040),
        /**
         * flag to make Arabic-specific initial hamza forms significant during comparison
         */
        SF_MATCH_HAMZA(0x0080),
        /**
         * flag to make search operations follow the current processing strict content range
         * extents, preventing search to go past the first and last text in the displayed
         * portion
         */
        SF_FOLLOW_STRICT_RANGE(0x0100);

        /**
         * Nine single-bit options from 0x0001 to 0x0100, combined into one mask for native search.
         */
        private final int _value;
        SearchFlags(int value) {
            this._value = value;
        }
        public int getValue() {
            return _value;
        }

        /**
         * Exact match only; a mask holding more than one option returns null.
         */
        public static SearchFlags fromValue(int value) {
            for (SearchFlags item : SearchFlags.values()) {
                if (item.getValue() == value) {
                    return item;
                }
            }
            return null;
        }

        /**
         * For example 0x0009 gives {SF_MATCH_CASE, SF_WRAP}. Bits above 0x0100 are dropped.
         */
        public static EnumSet<SearchFlags> toEnumSet(int value) {
            EnumSet<SearchFlags> ret = EnumSet.noneOf(SearchFlags.class);

            for (int i = 0; i < SearchFlags.values().length; ++i) {
                SearchFlags v = SearchFlags.values()[i];

                if ((value & v.getValue()) > 0) { ret.add(v); }
            }
            return ret;
        };

        /**
         * {SF_BACK, SF_WHOLE_WORD, SF_FOLLOW_STRICT_RANGE} gives 0x0106 and an empty set gives 0.
         */
        public static int toInt(EnumSet<SearchFlags> enumSet) {
            int ret = 0;
            Iterator<SearchFlags> iterator = enumSet.iterator();

            if (iterator.hasNext()) {
                ret = iterator.next().getValue();

                while (iterator.hasNext()) {
                    ret |= iterator.next().getValue();
                }
            }
            return ret;
        }
    };

    /**
     * PagingMode values identify the source of range layout policy
     */
    public enum PagingMode {
        /**
         * paging layout follows source value
         */
        PM_HARD_PAGES(0x0000),
        /**
         * paging layout is overriden to vary content flexibly to fit within the available view space.
         */
        PM_FLOW_PAGES(0x0002),
        /**
         * paging layout is overriden to avoid paging and display the entire range in a vertically-scrolling view.
         */
        PM_SCROLL_PAGES(0x0003);

        /**
         * These are codes, not bits. PM_SCROLL_PAGES (0x0003) shares a bit with PM_FLOW_PAGES
         * (0x0002) and PM_HARD_PAGES is 0, so values are compared whole and there is no set
         * conversion.
         */
        private final int _value;
        PagingMode(int value) {
            this._value = value;
        }
        public int getValue() {
            return _value;
        }

        /**
         * 0x0001 and any other unlisted value return null.
         */
        public static PagingMode fromValue(int value) {
            for (PagingMode item : PagingMode.values()) {
                if (item.getValue() == value) {
                    return item;
                }
            }
            return null;
        }
    };

    /**
     * HighlightType values identify various features of display content targeted for highlight rendering at hit test resolution
     * @see HitTestResult
     */
    public enum HighlightType {
        /**
         * No highlight.
         */
        HT_NONE(0x0000),
        /**
         * Selection highlight (from search or mouse interaction)
         */
        HT_SELECTION(0x0001),
        /**
         * Active highlight (from hit testing)
         */
        HT_ACTIVE(0x0002),
        /**
         * Annotation highlight (matching selection associated with an annotation display shape)
         */
        HT_ANNOTATION(0x0003);

        /**
         * Codes, not bits. HT_ANNOTATION (0x0003) equals HT_SELECTION | HT_ACTIVE, so a value must
         * be compared whole rather than tested bit by bit.
         */
        private final int _value;
        HighlightType(int value) {
            this._value = value;
        }
        public int getValue() {
            return _value;
        }

        /**
         * Values outside 0 to 3 return null.
         */
        public static HighlightType fromValue(int value) {
            for (HighlightType item : HighlightType.values()) {
                if (item.getValue() == value) {
                    return item;
                }
            }
            return null;
        }
    };

    /**
     * PlayFlagValues define constants to indicate movie play options
     * @see PlayFlag
     */
    public enum PlayFlag {
        /**
         * 	flag to play media item with video    */
        PF_PLAY_MOVIE(0x0001),
        /**
         * 	flag to play media item with audio    */
        PF_PLAY_SOUND(0x0002),
        /**
         * 	flag to specify that a movie continuously replays until explicitly stopped    */
        PF_LOOP(0x0004),
        /**
         * 	flag to specify that a movie plays at the greatly reduced frame rate    */
        PF_FAST(0x0008),
        /**
         * 	flag to specify that a movie plays with a transparent background    */
        PF_TRANSPARENT(0x0010);

        /**
         * Single-bit options; PF_PLAY_MOVIE | PF_LOOP is 0x0005.
         */
        private final int _value;
        PlayFlag(int value) { this._value = value; }
        public int getValue() { return _value; }

        /**
         * Exact match only; 0x0005 returns null.
         */
        public static PlayFlag fromValue(int value) {
            for (int i = 0; i < PlayFlag.values().length; ++i) {
                PlayFlag v = PlayFlag.values()[i];

                if (v.getValue() == value) { return v; }
            }

            return null;
        }

        /**
         * 0x0003 gives {PF_PLAY_MOVIE, PF_PLAY_SOUND}. Bits above 0x0010 are dropped.
         */
        public static EnumSet<PlayFlag> toEnumSet(int value) {
            EnumSet<PlayFlag> ret = EnumSet.noneOf(PlayFlag.class);

            for (int i = 0; i < PlayFlag.values().length; ++i) {
                PlayFlag v = PlayFlag.values()[i];

                if ((value & v.getValue()) > 0) { ret.add(v); }
            }
            return ret;
        };

        /**
         * An empty set gives 0. The set must not be null.
         */
        public static int toInt(EnumSet<PlayFlag> enumSet) {
            int ret = 0;
            Iterator<PlayFlag> iterator = enumSet.iterator();

            if (iterator.hasNext()) {
                ret = iterator.next().getValue();

                while (iterator.hasNext()) {
                    ret |= iterator.next().getValue();
                }
            }
            return ret;
        }
    };
};
