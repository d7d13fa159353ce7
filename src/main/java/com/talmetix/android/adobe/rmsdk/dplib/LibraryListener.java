/*
 * Receives library sync events and objection queries from a Library. The calls arrive through
 * LibraryListenerClient, which turns native integer codes into dplib enums.
 */
package com.talmetix.android.adobe.rmsdk.dplib;

public interface LibraryListener {
    public void handleLibrarySyncMessage(Library library, dplib.LibrarySyncMessage msg,
                                         Object msg_parameter2, Object msg_parameter3);

    public void anyObjectionForLibrarySyncOperation(Library library, dplib.ObjectionableLibrarySyncOperation op,
                                                    dplib.ObjectionValue value, Object msgParameter3);

}
