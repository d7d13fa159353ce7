/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.utils;

public class Dialogs {
}
