/*
 * Enums for library sync callbacks. LibraryListenerClient maps native integers to these by
 * ordinal, so reordering or inserting constants changes which value each native code means.
 */
package com.talmetix.android.adobe.rmsdk.dplib;

public class dplib {

    public enum LibrarySyncMessage {
        e_sync_start,
        e_sync_book_raw,
        e_sync_book_saved,
        e_sync_book_dwnld_start,
        e_sync_book_dwnld_progress,
        e_sync_book_write_with_license_progress,
        e_sync_book_dwnld_error,
        e_sync_book_dwnld_end,
        e_sync_end
    }

    public enum ObjectionableLibrarySyncOperation {
        e_sync_o_save_book,
        e_sync_o_autodownload_book
    }

    public enum ObjectionValue {
        e_sync_objection_disallow,
        e_sync_objection_allow
    }
}
