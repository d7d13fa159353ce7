/*
 * Stand-in for the text engine's view enumerations (the engine itself is not in this project).
 */
package org.geometerplus.zlibrary.core.view;

public interface ZLViewEnums {
    enum PageIndex {
        previous, current, next
    }

    enum Direction {
        rightToLeft, up
    }

    enum Animation {
        none, curl, slide, slideOldStyle, shift
    }
}
