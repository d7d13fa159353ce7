package com.talmetix.android.adobe.rmsdk.dpres;

import android.content.Context;

import com.talmetix.android.adobe.rmsdk.ReleasableNativeObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Owns a native handle that is created in the constructor and freed through onRelease.
 */
public class ResourceProvider extends ReleasableNativeObject {
	public final static String TAG = ResourceProvider.class.getSimpleName();

	private Context _context;

	private native long nativeCreate();

	private static native void nativeRelease(long handle);

	@Override
	protected void onRelease(long handle) {
		nativeRelease(getNativeHandle());
	}

	private ResourceProvider()
	{
		super();
	}

	public ResourceProvider(Context context) {
		this();
		this._context = context;
		// The handle is set before isValid is checked. A failed native create is reported as a
		// NullPointerException.
		setNativeHandle(nativeCreate());
		if ( ! isValid() ) {
			throw new NullPointerException("Cannot create object in native code");
		}
	}

	private static native void nativeSetProvider(long handle);

	private static ResourceProvider resourceProvider = null;

	/**
	 * Only a valid provider is registered. An invalid one is ignored and the earlier registration
	 * stays. The static field keeps the registered object reachable.
	 */
	public static void setProvider(ResourceProvider resourceProvider) {
		if(resourceProvider.isValid()) {
			nativeSetProvider(resourceProvider.getNativeHandle());
			ResourceProvider.resourceProvider = resourceProvider;
		}
	}

	public static ResourceProvider getProvider() {
		return resourceProvider;
	}

	// Returns null if the application requests a resource that could not be found.
	public byte[] getResourceByteArray(String zipEntryID) {
		// Dictionary names are rebuilt from the two characters after the first underscore, so
		// "hyphenDicts/en_US" becomes "hyphenDicts/hyph_us.dic".
		if (zipEntryID.startsWith("hyphenDicts/")) {
			int indDash = zipEntryID.indexOf('_');
			zipEntryID = "hyphenDicts/hyph_" + zipEntryID.substring(indDash + 1, indDash + 3).toLowerCase() + ".dic";
		}

		try {
			InputStream input = _context.getResources().getAssets().open(zipEntryID);
			if (input == null)
				return null;
			byte[] res = getBytesFromInputStream(input);
			input.close();
			return res;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Closes the given stream after reading. On an IOException it returns the bytes read up to
	 * that point.
	 */
	public static byte[] getBytesFromInputStream(InputStream is) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int bytesRead;
		try {
			while ((bytesRead = is.read(b)) != -1) {
				bos.write(b, 0, bytesRead);
			}
			is.close();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		byte[] bytes = bos.toByteArray();

		return bytes;
	}
}
