/*
 * Single notification that some task has finished; no result is passed.
 */
package com.talmetix.biblosReader.inkbook.reader.model;

public interface Callback {
    void onFinished();
}
