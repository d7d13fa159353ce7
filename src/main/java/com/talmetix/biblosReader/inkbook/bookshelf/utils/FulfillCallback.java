/*
 * Receives the fulfilled Book when FulfillAcsmTask finishes with a callback.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.utils;

import com.talmetix.android.providers.shared.books.metadata.Book;

public interface FulfillCallback {
	public void onBookFulfilled(Book b);	
}
