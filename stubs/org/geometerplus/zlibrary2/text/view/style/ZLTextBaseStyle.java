/*
 * Stand-in for the text engine's base text style (the engine itself is not in this project): the
 * font size, line spacing and font family settings of a book's text.
 */
package org.geometerplus.zlibrary2.text.view.style;

import org.geometerplus.zlibrary2.core.options.ZLOption;

public class ZLTextBaseStyle {
    public final ZLOption<Integer> FontSizeOption = new ZLOption<>(10);
    public final ZLOption<Integer> LineSpaceOption = new ZLOption<>(1);
    public final ZLOption<Boolean> UseCSSFontFamilyOption = new ZLOption<>(true);
    public final ZLOption<String> FontFamilyOption = new ZLOption<>("sans-serif");
}
