/*
 * Process-wide wrapper around a native library object, created lazily by getLibrary. Each listener
 * is wrapped in a LibraryListenerClient, and the wrapper's native handle is registered with the
 * native library. The Java list keeps those wrappers so that removeListener can find one by its
 * listener, unregister it and release it.
 */
package com.talmetix.android.adobe.rmsdk.dplib;

import com.talmetix.android.adobe.rmsdk.NativeObject;

import java.util.ArrayList;
import java.util.List;

public final class Library extends NativeObject {
	private List<LibraryListenerClient> _listenerClients = new ArrayList<LibraryListenerClient>();
	private static Library _library = null;

	/**
	 * Throws NullPointerException when the native object cannot be created, so getLibrary does not
	 * hand out an object whose native creation failed.
	 */
	private Library() {
		setNativeHandle(nativeCreate());
		if (!isValid()) {
			throw new NullPointerException(
					"Cannot create object in native code");
		}
	}

	private static native long nativeCreate();

	public boolean isLoaded() {
		boolean loaded = false;
		if (isValid()) {
			loaded = nativeIsLoaded(getNativeHandle());
		}
		return loaded;
	}

	private static native boolean nativeIsLoaded(long nativeHandle);

	/**
	 * Each call creates a new wrapper. Adding the same listener twice therefore registers it
	 * twice, and removing it takes two removeListener calls.
	 */
	public void addListener(LibraryListener listener) {
		if (isValid()) {
			LibraryListenerClient listenerClient = new LibraryListenerClient(
					this, listener);
			_listenerClients.add(listenerClient);
			nativeAddListener(getNativeHandle(), listenerClient.getNativeHandle());
		}
	}

	private static native void nativeAddListener(long libraryLh,
			long libraryListenerLh);

	public void removeListener(LibraryListener listener) {
		if (isValid()) {
			LibraryListenerClient listenerClient = null;
			for (LibraryListenerClient lc : _listenerClients) {
				if (lc.getListener().equals(listener)) {
					listenerClient = lc;
					break;
				}
			}
			// The wrapper is unregistered natively before its handle is released.
			if (listenerClient != null) {
				nativeRemoveListener(getNativeHandle(),
						listenerClient.getNativeHandle());
				_listenerClients.remove(listenerClient);
				listenerClient.release();
			}
		}
	}

	private static native void nativeRemoveListener(long libraryLh,
			long libraryListenerLh);

	public static Library getLibrary() {
		if (_library == null) {
			_library = new Library();
		}
		return _library;
	}

	public void cancelAutoLibrarySync() {
		if (isValid()) {
			nativeCancelAutoLibrarySync(getNativeHandle());
		}
	}

	private static native void nativeCancelAutoLibrarySync(long libraryLh);
}
