/*
 * Stand-in for the text engine's paths (the engine itself is not in this project): the books
 * folder on the primary storage, and the engine's temporary folder, a setting kept for the
 * process.
 */
package org.geometerplus.fbreader;

import android.os.Environment;

public final class Paths {
    /** A text setting. */
    public static final class StringOption {
        private String value;

        StringOption(String defaultValue) {
            value = defaultValue;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public static final StringOption TempDirectoryOption = new StringOption("");

    public static String mainBookDirectory() {
        return Environment.getExternalStorageDirectory().getPath() + "/Books";
    }
}
