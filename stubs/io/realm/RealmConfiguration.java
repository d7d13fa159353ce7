// Stand-in for Realm Java (io.realm): Realm is served on Maven Central, but its native library runs
// only on Android. This small replacement keeps the objects in memory (see RealmStore).
package io.realm;

import java.io.File;

/**
 * Names the store: its path in the directory given to Realm.init.
 */
public class RealmConfiguration {
    private final String path;

    private RealmConfiguration(String path) {
        this.path = path;
    }

    String getPath() {
        return path;
    }

    public static class Builder {
        private final File directory = Realm.getDirectory();
        private String name = "default.realm";

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            name = filename;
            return this;
        }

        /** The store lives in memory with the current models, so there is no older schema to migrate. */
        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(directory, name).getAbsolutePath());
        }
    }
}
