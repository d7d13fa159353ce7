/*
 * Stand-in for the text engine's view options (the engine itself is not in this project): the colour
 * profile of highlights, the page margins and the base text style.
 */
package org.geometerplus.fbreader.fbreader.options;

import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary2.core.options.ZLOption;
import org.geometerplus.zlibrary2.text.view.style.ZLTextBaseStyle;

public class ViewOptions {
    public final ZLOption<String> ColorProfileName = new ZLOption<>("defaultLight");
    public final ZLOption<Integer> LeftMargin = new ZLOption<>(10);
    public final ZLOption<Integer> RightMargin = new ZLOption<>(10);
    public final ZLOption<Integer> TopMargin = new ZLOption<>(10);
    public final ZLOption<Integer> BottomMargin = new ZLOption<>(10);
    private final ColorProfile colorProfile = new ColorProfile();
    private final TextStyleCollection textStyleCollection = new TextStyleCollection();

    /** the background colours of the kinds of highlight: selection blue, note yellow, marker green, search orange */
    public static class ColorProfile {
        public final ZLOption<ZLColor> SelectionBackgroundOption = new ZLOption<>(new ZLColor(0x33, 0x99, 0xFF));
        public final ZLOption<ZLColor> AnnotationBackgroundOption = new ZLOption<>(new ZLColor(0xFF, 0xD7, 0x00));
        public final ZLOption<ZLColor> HighlightingBackgroundOption = new ZLOption<>(new ZLColor(0x66, 0xCC, 0x66));
        public final ZLOption<ZLColor> SearchHighlightBackgroundOption = new ZLOption<>(new ZLColor(0xFF, 0x99, 0x33));
    }

    public static class TextStyleCollection {
        private final ZLTextBaseStyle baseStyle = new ZLTextBaseStyle();

        public ZLTextBaseStyle getBaseStyle() {
            return baseStyle;
        }
    }

    public ColorProfile getColorProfile() {
        return colorProfile;
    }

    public TextStyleCollection getTextStyleCollection() {
        return textStyleCollection;
    }
}
