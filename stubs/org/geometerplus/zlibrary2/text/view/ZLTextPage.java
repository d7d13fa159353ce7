/*
 * Stand-in for the text engine's laid-out page (the engine itself is not in this project): the areas
 * of its text elements in reading order.
 */
package org.geometerplus.zlibrary2.text.view;

import java.util.ArrayList;
import java.util.List;

public class ZLTextPage {
    public final List<ZLTextElementArea> TextElementMap = new ArrayList<>();
}
