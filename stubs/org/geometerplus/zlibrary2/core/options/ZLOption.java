/*
 * Stand-in for the text engine's options (the engine itself is not in this project): one setting
 * with its default value, kept for the life of the process.
 */
package org.geometerplus.zlibrary2.core.options;

public class ZLOption<T> {
    private T value;

    public ZLOption(T defaultValue) {
        value = defaultValue;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
