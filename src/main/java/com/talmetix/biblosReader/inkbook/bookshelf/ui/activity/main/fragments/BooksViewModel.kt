/*
 * Builds the bookshelf's book query from preferences and an optional search filter, and supplies
 * the grid layout and adapter the list is shown with. getCursor reads the storage and sort
 * settings, builds a selection of exist, path and optional search clauses with positional
 * arguments in the same order, and returns a CursorLoader over BookStore.Books. Set filter before
 * calling getCursor, because it is read only while the query is built.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.main.fragments

import android.app.Application
import android.content.Context
import android.os.Environment
import androidx.lifecycle.AndroidViewModel
import androidx.loader.content.CursorLoader
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talmetix.android.providers.shared.books.BookStore
import com.talmetix.biblosReader.R
import com.talmetix.biblosReader.inkbook.bookshelf.context
import com.talmetix.biblosReader.inkbook.bookshelf.preferences
import com.talmetix.biblosReader.inkbook.bookshelf.ui.adapter.BooksAdapter
import java.io.File

class BooksViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Search text; null means no search group is added to the query.
     */
    internal var filter: String? = null

    /**
     * The getter maps the stored choice to an order clause, and any unknown value falls back to
     * "title". The setter stores its argument unchanged, so it expects a choice key such as
     * "recent", not an order clause.
     */
    internal var sortOrder: String
        get() = preferences.getString("books_list_sort", "title")!!.let {
            when (it) {
                "recent" -> "date_modified DESC"
                "favourite" -> "date_modified"
                "author" -> "authors_key"
                else -> "title"
            }
        }
        set(value) {
            preferences.edit().putString("books_list_sort", value).apply()
        }

    /**
     * Each read creates a new GridLayoutManager with the span count from resources.
     */
    val layoutManager: RecyclerView.LayoutManager
        get() = GridLayoutManager(context, context.resources.getInteger(R.integer.span_count))

    internal val adapter: BooksAdapter by lazy {
        // Starts with no cursor.
        BooksAdapter(context, null)
    }

    fun getCursor(context: Context): CursorLoader {
        // parseInt throws if the stored value is not a number.
        val storage = Integer.parseInt(preferences.getString("books_list_storage", "0")!!)
        var whereClause = "exist equalTo ? path beginsWith ?"
        // Argument 0 matches "exist equalTo ?" and argument 1 is the path prefix. Storage 0 gives
        // the Books folder on external storage, and storage 1 gives the SECONDARY_STORAGE
        // variable.
        var paths = arrayOf("1", when(storage) {
            0 -> Environment.getExternalStorageDirectory().path + File.separator + "Books"
            1 -> System.getenv("SECONDARY_STORAGE")
            else -> {
                // An unknown storage setting also clears the search filter
                filter = null
                null
            }
        })

        // A non-null filter adds a case-insensitive search across book, publisher and author fields
        // to the exist and path clauses.
        filter?.let {
            // Numeric text also matches the page count exactly. For "320", toLong succeeds; for
            // "12abc" it throws and isLong stays false.
            var isLong = false

            try {
                it.toLong()
                isLong = true
            }
            catch (e: Exception) {}

            whereClause = StringBuilder().apply {
                append("exist").append(" equalTo ?")
                append(" path").append(" beginsWith ?")
                append(" beginGroup ")
                append("book_key").append(" contains ? insensitive").append(" or ")
                append("title").append(" contains ? insensitive").append(" or ")
                append("description").append(" contains ? insensitive").append(" or ")
                append("format").append(" contains ? insensitive").append(" or ")
                append("identifier").append(" contains ? insensitive").append(" or ")
                append("isbn").append(" contains ? insensitive").append(" or ")
                append("path").append(" contains ? insensitive").append(" or ")
                append("type").append(" contains ? insensitive").append(" or ")
                append("language").append(" contains ? insensitive").append(" or ")
                append("tags").append(" contains ? insensitive").append(" or ")
                if (isLong)
                    append("number_of_pages").append(" equalTo ?").append(" or ")
                append("publisher.publisher_key").append(" contains ? insensitive").append(" or ")
                append("publisher.publisher").append(" contains ? insensitive").append(" or ")
                append("authors.author_key").append(" contains ? insensitive").append(" or ")
                append("authors.author").append(" contains ? insensitive")
                append(" endGroup")
            }.toString()

            // The size matches the placeholders: 2 + 10 + 4 = 16, plus one for number_of_pages.
            // Slots after the first two all hold the filter text.
            paths = Array(if (isLong) 17 else 16) { i -> if (i == 0) "1" else if (i == 1) when(storage) { 0 -> Environment.getExternalStorageDirectory().path + File.separator + "Books"
                1 -> System.getenv("SECONDARY_STORAGE")
                else -> null } else this.filter } as Array<String?>
        }

        val order: String = sortOrder
        // The "favourite" choice is the only one that maps to this order, so it also limits
        // results to books tagged "favorite". The clause and its argument are appended last, so
        // they stay in line.
        if (order == "date_modified") {
            whereClause += " " + "tags" + " contains ?"
            paths = paths.plus("favorite")
        }

        return CursorLoader(context, BookStore.Books.CONTENT_URI,
            arrayOf("_id", "path", "authors", "title", "bookmark_location", "bookmark_page", "type", "tags", "format", "number_of_pages",
                "language", "isbn", "date_added", "description"),
            whereClause, paths, order
        )
    }
}
