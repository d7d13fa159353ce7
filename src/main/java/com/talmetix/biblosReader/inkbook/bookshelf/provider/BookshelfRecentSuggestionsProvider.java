package com.talmetix.biblosReader.inkbook.bookshelf.provider;

import android.content.SearchRecentSuggestionsProvider;

public class BookshelfRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {

	public static final String	AUTHORITY	 = BookshelfRecentSuggestionsProvider.class.getName();
	public static final int		MODE		= DATABASE_MODE_QUERIES;

	public BookshelfRecentSuggestionsProvider() {
		super();
		setupSuggestions(AUTHORITY, MODE);
	}
}
