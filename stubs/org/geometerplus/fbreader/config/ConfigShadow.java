/*
 * Stand-in for the text engine's connection to its settings service (the engine itself is not in
 * this project): the settings live in this process, so they are always connected.
 */
package org.geometerplus.fbreader.config;

import android.content.Context;

public class ConfigShadow {
    public ConfigShadow(Context context) {
    }

    /** Runs the action now: there is nothing to wait for. */
    public void runOnConnect(Runnable action) {
        action.run();
    }
}
