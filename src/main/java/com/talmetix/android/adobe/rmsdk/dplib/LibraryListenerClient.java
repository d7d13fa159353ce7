/*
 * Java side of a native library listener. Native code calls its public methods with integer codes.
 * Each code becomes a dplib enum by ordinal and is passed, along with the owning Library, to the
 * wrapped LibraryListener.
 */
package com.talmetix.android.adobe.rmsdk.dplib;

import com.talmetix.android.adobe.rmsdk.ReleasableNativeObject;

class LibraryListenerClient extends ReleasableNativeObject {
	private native long nativeCreate();

	LibraryListenerClient(Library library, LibraryListener listener) {
		this.library = library;
		_listener = listener;
		setNativeHandle(nativeCreate());
		if (!isValid()) {
			throw new NullPointerException(
					"Cannot create object in native code");
		}
	}

	private static native void nativeRelease(long nativeHandle);

	@Override
	protected void onRelease(long nativeHandle) {
		nativeRelease(nativeHandle);
	}

	private LibraryListener _listener = null;

	LibraryListener getListener() {
		return _listener;
	}

	public void handleLibrarySyncMessage(long lh, int i, Object o1, Object o2) {
		if (_listener != null) {
			// i is an ordinal into LibrarySyncMessage. A value outside its range throws
			// ArrayIndexOutOfBoundsException.
			_listener.handleLibrarySyncMessage(library, dplib.LibrarySyncMessage
					.values()[i], o1, o2);
		}
	}

	public void anyObjectionForLibrarySyncOperation(long lh, int i,
			dplib.ObjectionValue value, Object data) {
		if (_listener != null) {
			_listener.anyObjectionForLibrarySyncOperation(library, dplib.ObjectionableLibrarySyncOperation.values()[i], value, data);
		}
	}

	private Library library;
}
