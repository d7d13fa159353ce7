package com.talmetix.android.shared.io;

import java.io.IOException;
import java.io.Reader;

public class CharStreams {
    public static String toString(Reader reader) throws IOException {
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int read;
        while ((read = reader.read(buffer)) != -1) {
            builder.append(buffer, 0, read);
        }
        return builder.toString();
    }
}
