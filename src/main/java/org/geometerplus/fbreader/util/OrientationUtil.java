/*
 * Passes the launching activity's requested orientation to the started activity through an intent
 * extra, which the started activity applies with setOrientation.
 */
package org.geometerplus.fbreader.util;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public abstract class OrientationUtil {
	private static final String KEY = "fbreader.orientation";

	public static void startActivity(AppCompatActivity activity, Intent intent) {
		activity.startActivity(
			intent.putExtra(KEY, activity.getRequestedOrientation())
		);
	}

	public static void startActivityForResult(AppCompatActivity activity, Intent intent, int requestCode) {
		activity.startActivityForResult(
			intent.putExtra(KEY, activity.getRequestedOrientation()),
			requestCode
		);
	}

	public static void setOrientation(AppCompatActivity activity, Intent intent) {
		if (intent == null) {
			return;
		}
		// Integer.MIN_VALUE marks a missing extra, so an intent started without these helpers
		// leaves the orientation unchanged.
		final int orientation = intent.getIntExtra(KEY, Integer.MIN_VALUE);
		if (orientation != Integer.MIN_VALUE) {
			activity.setRequestedOrientation(orientation);
		}
	}

	private OrientationUtil() {
	}
}
