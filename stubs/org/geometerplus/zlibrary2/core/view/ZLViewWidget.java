/*
 * Stand-in for the text engine's view widget (the engine itself is not in this project): what a
 * view asks of the widget that shows it.
 */
package org.geometerplus.zlibrary2.core.view;

import org.geometerplus.zlibrary.core.view.ZLViewEnums;

public interface ZLViewWidget {
    void reset();

    void repaint();

    void startManualScrolling(int x, int y, ZLViewEnums.Direction direction);

    void scrollManuallyTo(int x, int y);

    void startAnimatedScrolling(ZLViewEnums.PageIndex pageIndex, int x, int y, ZLViewEnums.Direction direction, int speed);

    void startAnimatedScrolling(ZLViewEnums.PageIndex pageIndex, ZLViewEnums.Direction direction, int speed);

    void startAnimatedScrolling(int x, int y, int speed);
}
