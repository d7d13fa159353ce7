package com.talmetix.android.shared.base;

/**
 * Joins the toString() of each part with the separator.
 */
public class Joiner {
    private final String separator;

    private Joiner(String separator) {
        this.separator = separator;
    }

    public static Joiner on(String separator) {
        return new Joiner(separator);
    }

    public StringBuilder appendTo(StringBuilder builder, Object[] parts) {
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) builder.append(separator);
            builder.append(parts[i]);
        }
        return builder;
    }

    public String join(Iterable<?> parts) {
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for (Object part : parts) {
            if (!first) builder.append(separator);
            first = false;
            builder.append(part);
        }
        return builder.toString();
    }
}
