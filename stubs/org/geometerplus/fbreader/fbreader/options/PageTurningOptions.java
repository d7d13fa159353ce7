/*
 * Stand-in for the text engine's page turning options (the engine itself is not in this project):
 * horizontal turns at the default speed.
 */
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary2.core.options.ZLOption;

public class PageTurningOptions {
    public final ZLOption<Boolean> Horizontal = new ZLOption<>(true);
    public final ZLOption<Integer> AnimationSpeed = new ZLOption<>(7);
}
