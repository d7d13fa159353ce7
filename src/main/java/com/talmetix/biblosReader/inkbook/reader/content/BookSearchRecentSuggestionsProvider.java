/*
 * Provides recent-search suggestions, registered with its own class name as the authority.
 */
package com.talmetix.biblosReader.inkbook.reader.content;

import android.content.SearchRecentSuggestionsProvider;

public class BookSearchRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {

	public static final String	AUTHORITY	 = BookSearchRecentSuggestionsProvider.class.getName();
	/**
	 * In DATABASE_MODE_QUERIES mode, only the query text is saved for each suggestion.
	 */
	public static final int		MODE		= DATABASE_MODE_QUERIES;

	public BookSearchRecentSuggestionsProvider() {
		super();
		setupSuggestions(AUTHORITY, MODE);
	}


}
