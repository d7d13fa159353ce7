/*
 * Checked exception for document errors that carries a severity of Fatal, Error or Warning,
 * readable through getType, plus an optional message.
 */
package com.talmetix.biblosReader.inkbook.reader.model;

public class DocumentException extends Exception {
    private Type type;

    public DocumentException(Type type) {
        this.type = type;
    }

    public DocumentException(Type type, String message) {
        super(message);
        this.type = type;
    }

    public Type getType() {
        return this.type;
    }

    public enum Type {
        Fatal,
        Error,
        Warning
    }
}
