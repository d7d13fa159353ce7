/*
 * Serves document resources, generating any URI ending in userStyle.css from the current options
 * and passing every other URI to the base provider. When a font path is set, the generated
 * stylesheet starts with four @font-face rules for regular, bold, italic and bold-italic. It then
 * has rules for p, .calibre15 and body that set line height and, with a font, font family.
 * FontFace builds font file paths and CSS declarations from a base font name plus a style suffix.
 * Options carries these settings into createElement, and the two static tables map option levels
 * to line heights and font sizes.
 */
package com.talmetix.biblosReader.inkbook.reader.plugin.adobe.epub;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.util.TypedValue;

import com.talmetix.android.adobe.rmsdk.dpres.ResourceProvider;
import com.talmetix.android.shared.io.Files;
import com.talmetix.biblosReader.inkbook.reader.options.DocumentOptions;

import java.io.IOException;
import java.io.InputStream;

public class EpubResourceProvider extends ResourceProvider {
    /**
     * Maps interline levels 1 to 3 to 1em, 1.5em and 2em; SparseArray.get returns null for any
     * other level, and that null is written into the CSS text.
     */
    public static final SparseArray<String> LINE_HEIGHT_MAP = new SparseArray<>();
    /**
     * Maps levels 1 to 9 to 5 times the level plus 5, so level 4 gives 25 and level 9 gives 50.
     */
    public static final SparseIntArray FONT_SIZE_MAP;

    static {
        LINE_HEIGHT_MAP.put(1, "1em");
        LINE_HEIGHT_MAP.put(2, "1.5em");
        LINE_HEIGHT_MAP.put(3, "2em");
        FONT_SIZE_MAP = new SparseIntArray();
        // Keys are appended in ascending order, which lets SparseIntArray.append add each one at
        // the end.
        FONT_SIZE_MAP.append(1, 10);
        FONT_SIZE_MAP.append(2, 15);
        FONT_SIZE_MAP.append(3, 20);
        FONT_SIZE_MAP.append(4, 25);
        FONT_SIZE_MAP.append(5, 30);
        FONT_SIZE_MAP.append(6, 35);
        FONT_SIZE_MAP.append(7, 40);
        FONT_SIZE_MAP.append(8, 45);
        FONT_SIZE_MAP.append(9, 50);

    }

    private DocumentOptions documentOptions;

    public EpubResourceProvider(Context context, DocumentOptions documentOptions) {
        super(context);
        this.documentOptions = documentOptions;
    }

    public DocumentOptions getDocumentOptions() {
        return documentOptions;
    }

    @Override
    public byte[] getResourceByteArray(String uri) {
        byte[] output;

        // Matched by suffix, so the stylesheet is generated for that file name under any path.
        if (uri.endsWith("userStyle.css")) {
            TypedValue typedValue = documentOptions.getValue("font_face");
            // TypedValue.string is a CharSequence, cast here to String.
            String fontPath = (String) typedValue.string;

            StringBuilder builder = new StringBuilder();
            Options options = new Options();
            if (!TextUtils.isEmpty(fontPath)) {
                // Created with no Context; only its string-building methods are used here.
                options.fontFace = new FontFace(null, fontPath);
                // The same FontFace is changed in place before each toString, so each rule records
                // the style set just before it, and the object ends with bold and italic both
                // true.
                builder.append(options.fontFace.setBold(false).setItalic(false).toString());
                builder.append(options.fontFace.setBold(true).setItalic(false).toString());
                builder.append(options.fontFace.setBold(false).setItalic(true).toString());
                builder.append(options.fontFace.setBold(true).setItalic(true).toString());
            }

            // The option's integer data is used directly as the key into LINE_HEIGHT_MAP.
            int value = documentOptions.getValue("interlines").data;
            options.line_height = LINE_HEIGHT_MAP.get(value);
            builder.append(createElement("p", options));
            builder.append(createElement(".calibre15", options));
            builder.append(createElement("body", options));

            // getBytes uses the platform default charset.
            output = builder.toString().getBytes();
        } else {
            output = super.getResourceByteArray(uri);
        }

        return output;
    }

    /**
     * With line height 1.5em and base font name Serif this yields p{line-height:
     * 1.5em;font-family:"Serif", serif;}; without a font face the font-family part is left out.
     */
    private String createElement(String name, Options options) {
        StringBuilder builder = new StringBuilder();
        builder.append(name + "{");
        builder.append("line-height: " + options.line_height + ";");

        if (options.fontFace != null) {
            builder.append(options.fontFace.buildFontFamily() + ", serif;");
        }

        builder.append("}");

        return builder.toString();
    }

    /**
     * Describes one font file as a path plus bold and italic flags; the style suffix in the file
     * name is rebuilt from those flags.
     */
    public static class FontFace {

        private Context context;
        String font;
        boolean bold;
        boolean italic;

        FontFace(Context context, String font) {
            this(context, font, false, false);
        }

        FontFace(Context context, String font, boolean italic, boolean bold) {
            this.context = context;
            this.bold = bold;
            this.italic = italic;
            this.font = font;
        }

        public FontFace setBold(boolean bold) {
            this.bold = bold;
            return this;
        }

        public FontFace setItalic(boolean italic) {
            this.italic = italic;
            return this;
        }

        /**
         * Takes the first asset under fonts whose name contains the requested name, in listing
         * order, and returns null if listing throws or nothing matches. Bold and italic come from
         * the requested name, and the stored path drops the file's style suffix, which path() adds
         * back: a file whose name without extension is Serif-Bold becomes fonts/Serif plus its
         * extension, with bold true.
         */
        public static FontFace parse(Context context, String librarianFontName) {
            String fontPath = null;
            String[] fontFiles;
            try {
                fontFiles = context.getResources().getAssets().list("fonts");
            } catch (Exception err) {
                err.printStackTrace();
                return null;
            }

            for (String name : fontFiles) {
                if (name.contains(librarianFontName)) {
                    fontPath = name;
                    break;
                }
            }

            if (TextUtils.isEmpty(fontPath)) {
                return null;
            }

            String fontName = getBaseFontName(fontPath);
            String extension = Files.getFileExtension(fontPath);

            return new FontFace(context, "fonts/" + fontName + "." + extension, librarianFontName.contains("Italic"), librarianFontName.contains("Bold"));
        }

        public InputStream open() throws IOException {
            return context.getResources().getAssets().open(path());
        }

        /**
         * The suffix is Bold-Italic when both flags are set, then Bold, Italic or Regular, so base
         * Serif with italic only gives Serif-Italic.
         */
        public String buildFontName() {
            StringBuilder builder = new StringBuilder();
            builder.append(getBaseFontName());
            builder.append('-');
            if (bold && italic) {
                builder.append("Bold-Italic");
            } else if (bold) {
                builder.append("Bold");
            } else if (italic) {
                builder.append("Italic");
            } else {
                builder.append("Regular");
            }

            return builder.toString();
        }

        public String getBaseFontName() {
            return getBaseFontName(font);
        }

        /**
         * Cuts the name without extension at its first hyphen: Serif-Bold-Italic gives Serif, and
         * a name with no hyphen is returned whole.
         */
        public static String getBaseFontName(String path) {
            String name = Files.getNameWithoutExtension(path);
            int indexOf = name.indexOf('-');
            if (indexOf != -1) {
                name = name.substring(0, indexOf);
            }

            return name;
        }

        public String buildFontFamily() {
            String fontFace = "\"" + getBaseFontName() + "\"";
            return "font-family:" + fontFace;
        }

        public String buildFontStyle() {
            StringBuilder builder = new StringBuilder();
            builder.append("font-style: ");
            if (italic) {
                builder.append("italic");
            } else {
                builder.append("normal");
            }

            return builder.toString();
        }

        public String buildFontWeight() {
            StringBuilder builder = new StringBuilder();
            builder.append("font-weight: ");
            if (bold) {
                builder.append("bold");
            } else {
                builder.append("normal");
            }

            return builder.toString();
        }

        /**
         * Joins the font's directory, a slash only when that directory is non-empty, the styled
         * name from buildFontName and, when present, a dot and the original extension.
         */
        public String path() {
            String path = Files.getFilePath(font);
            if (!TextUtils.isEmpty(path)) {
                path += "/";
            }

            path += buildFontName();

            String extension = Files.getFileExtension(font);
            if (!TextUtils.isEmpty(extension)) {
                path += "." + extension;
            }

            return path;
        }

        /**
         * The path is placed inside url() without quotes.
         */
        public String buildFontSrc() {
            String path = "src: url(" + path() + ")";

            StringBuilder builder = new StringBuilder();
            builder.append(path);

            return builder.toString();
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();

            builder.append("@font-face {" + buildFontFamily() + ";");
            builder.append(buildFontSrc() + ";");
            builder.append(buildFontStyle() + ";");
            builder.append(buildFontWeight() + ";");
            builder.append("}");

            return builder.toString();
        }
    }

    /**
     * Settings holder for one stylesheet build; fontFace stays null when no font path is set, and
     * createElement then leaves out font-family.
     */
    class Options {
        FontFace fontFace;
        String line_height;

        {
            fontFace = null;
            line_height = null;
        }
    }


}
