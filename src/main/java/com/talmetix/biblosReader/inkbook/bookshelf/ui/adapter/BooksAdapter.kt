/*
 * Binds rows of a book cursor to bookshelf cards showing title, authors, file extension, reading
 * percentage, favorite state and cover, and wires each card to open, fulfill, favorite, delete or
 * show info for its book. The cursor adapter calls onBindViewHolder with the row, which becomes a
 * Book that BookViewHolder.bind writes into the card's views. For ACSM entries the fulfillment
 * status is read from FulfillmentManager and written into the type label, and the click handler
 * later reads that label text back to decide whether to start fulfillment. Covers load in
 * coroutines, and holderID guards against writing a stale bitmap into a recycled card. Favorite
 * and delete changes go straight to the content provider.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.ui.adapter

import android.app.Activity
import android.app.Application
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.PopupMenu
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityOptionsCompat
import androidx.recyclerview.widget.RecyclerView

import com.talmetix.android.adobe.shared.drm.FulfillmentManager
import com.talmetix.android.inkbook.bookshelf.shared.BookOpenHelper
import com.talmetix.android.inkbook.bookshelf.shared.BookStoreHelper
import com.talmetix.android.providers.shared.books.BookStore
import com.talmetix.android.providers.shared.books.metadata.Book
import com.talmetix.android.shared.base.Joiner
import com.talmetix.android.shared.io.Files
import com.talmetix.android.shared.util.Arrays
import com.talmetix.biblosReader.R
import com.talmetix.biblosReader.inkbook.bookshelf.context
import com.talmetix.biblosReader.inkbook.bookshelf.hide
import com.talmetix.biblosReader.inkbook.bookshelf.isACSM
import com.talmetix.biblosReader.inkbook.bookshelf.log
import com.talmetix.biblosReader.inkbook.bookshelf.show
import com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.info.BookInfoActivity
import com.talmetix.biblosReader.inkbook.bookshelf.utils.FulfillAcsmTask

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BooksAdapter(mContext: Context, cursor: Cursor?) : RecyclerViewCursorAdapter<BooksAdapter.BookViewHolder>(cursor) {

    /**
     * Used by the cover coroutine to fetch thumbnails off the main thread.
     */
    val resolver: ContentResolver = mContext.contentResolver
    /**
     * Obtained once per adapter and queried on every bind of an ACSM entry for its fulfillment
     * status.
     */
    private val fulfillmentManager: FulfillmentManager = FulfillmentManager.get(mContext)
    /**
     * Highest adapter position animated so far; starting at -1 lets position 0 animate on first
     * display.
     */
    private var lastPosition = -1

    /**
     * Scans every position until getItemId matches id, then returns the adapter's cursor as it is,
     * without repositioning it here; returns null when no position matches. The !! throws when the
     * adapter has no cursor.
     */
    fun getItem(id: Long): Cursor? {
        val cursor = cursor
        val count = cursor!!.count
        for (i in 0 until count) {
            if (getItemId(i) == id) {
                return cursor
            }
        }
        return null

    }

    fun getItem(uri: Uri): Cursor? {
        // The id is taken from the trailing numeric path segment of the content URI.
        return getItem(ContentUris.parseId(uri))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BookViewHolder {
        // Inflated with attachToRoot false because RecyclerView attaches the view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.book_adapter_item2, parent, false)

        return BookViewHolder(view)
    }

    override fun onBindViewHolder(holder: BookViewHolder, cursor: Cursor) {
        // Book is built from the row the cursor currently points at.
        val book = Book(cursor)
        holder.bind(book)
    }


    /**
     * Only positions beyond the furthest one seen slide in, so scrolling back does not replay it:
     * after positions 0 to 5 are shown, lastPosition is 5, rebinding 3 does nothing, and binding 6
     * animates and sets it to 6.
     */
    private fun setAnimation(viewToAnimate: View, position: Int) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            val animation = AnimationUtils.loadAnimation(viewToAnimate.context, R.anim.slide_in_bottom)
            viewToAnimate.startAnimation(animation)
            lastPosition = position
        }
    }


    /**
     * inner so it can reach the adapter's resolver and fulfillmentManager and call setAnimation.
     */
    inner class BookViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Id of the book this holder last bound; -1 makes the first bind load a cover, and cover
         * coroutines compare against it to skip results for a book the holder no longer shows.
         */
        var holderID: Long = -1L

        fun bind(book: Book) {

            // Recycled cards may have these views hidden from a previous bind, so they are made
            // visible before this book's state decides again.
            itemView.findViewById<TextView>(R.id.progress).show()
            itemView.findViewById<TextView>(R.id.type).show()

            // Title
            itemView.findViewById<View>(R.id.title).let {
                (it as TextView).text = book.title
            }

            // File Type
            itemView.findViewById<View>(R.id.type).let {
                (it as TextView).text = book.type
            }

            // Author
            itemView.findViewById<View>(R.id.authors).let {
                (it as TextView).text = if (book.authors != null)
                    // Authors are joined as a comma-separated list; a null author array gives an
                    // empty label.
                    Joiner
                            .on(", ")
                            .appendTo(StringBuilder(), book.authors).toString()
                else
                    ""
            }

            // Favorite
            itemView.findViewById<AppCompatImageView>(R.id.favorite).let { it ->
                it.setOnClickListener {

                    // If the tag check throws NullPointerException the book is treated as not yet
                    // a favorite, so the click adds the tag.
                    val uri = BookStore.Books.getContentUri(book.id!!)
                    try {
                        onFavoriteChanged(uri, !Arrays.contains(book.tags, "favorite"))
                    } catch (e: NullPointerException) {
                        onFavoriteChanged(uri, true)
                    }

                }
            }
            // Favorite icon state
            try {
                itemView.findViewById<AppCompatImageView>(R.id.favorite).apply {
                    val favorite = Arrays.contains(book.tags, "favorite")
                    // merge is false, so the icon's state is replaced: checked for a favorite,
                    // empty otherwise.
                    setImageState(if (favorite)
                        intArrayOf(android.R.attr.state_checked)
                    else
                        intArrayOf(),
                            false)
                }

            } catch (e: NullPointerException) {
                itemView.findViewById<AppCompatImageView>(R.id.favorite).apply {
                    setImageState(intArrayOf(), false)
                }
            }

            // Book Progress
            if (book.bookmarkPage != null) {
                itemView.findViewById<TextView>(R.id.progress).show()
                // Any failure, such as a null page count hitting !!, hides the percentage instead
                // of failing the bind.
                try {
                    itemView.findViewById<View>(R.id.progress).let {
                        val x = (book.bookmarkPage!!.div(book.numberOfPages!!) * 100.0)
                        (it as TextView).text =
                                "${Math.ceil(x).toInt()} %"
                    }

                } catch (e: Exception) {
                    itemView.findViewById<TextView>(R.id.progress).hide()
                }
            } else {
                itemView.findViewById<TextView>(R.id.progress).hide()
            }


            // Book Type
            itemView.findViewById<View>(R.id.type).let {
                (it as TextView).text = Files.getFileExtension(book.path)

            }


            val isACSM: Boolean = book.isACSM()

            if (isACSM) {

                val bg = Color.parseColor("#dadada")

                itemView.findViewById<CardView>(R.id.content_card).setCardBackgroundColor(bg)
                itemView.findViewById<ConstraintLayout>(R.id.meta_constrain).setBackgroundColor(bg)
                itemView.findViewById<ProgressBar>(R.id.book_progress).hide()

                // Only the first matching row is read, and the cursor is closed afterwards. Codes
                // 1, 2, 4, 8 and 16 map to pending, running, paused, successful and failed; only
                // running shows the spinner, and any other code leaves the extension in the label.
                fulfillmentManager.query(FulfillmentManager.Query().setFilterByUri(book.uri))?.also {
                    if (it.moveToFirst()) {
                        when (it.getInt(it.getColumnIndex("status"))) {
                            1 -> {
                                itemView.findViewById<TextView>(R.id.type)
                                        .setText(R.string.bookshelf_fulfillment_status_pending)
                                itemView.findViewById<ProgressBar>(R.id.book_progress)
                                        .hide()
                            }
                            2 -> {
                                itemView.findViewById<TextView>(R.id.type)
                                        .setText(R.string.bookshelf_fulfillment_status_running)
                                itemView.findViewById<ProgressBar>(R.id.book_progress)
                                        .show()
                            }
                            4 -> {
                                itemView.findViewById<TextView>(R.id.type)
                                        .setText(R.string.bookshelf_fulfillment_status_paused)
                                itemView.findViewById<ProgressBar>(R.id.book_progress)
                                        .hide()
                            }
                            8 -> {
                                itemView.findViewById<TextView>(R.id.type)
                                        .setText(R.string.bookshelf_fulfillment_status_successful)
                                itemView.findViewById<ProgressBar>(R.id.book_progress)
                                        .hide()
                            }
                            16 -> {
                                itemView.findViewById<TextView>(R.id.type)
                                        .setText(R.string.bookshelf_fulfillment_status_failed)
                                itemView.findViewById<ProgressBar>(R.id.book_progress)
                                        .hide()
                            }
                        }
                    }
                    it.close()
                }

            } else {
                // Non-ACSM cards get a white background to undo the grey a recycled card may carry
                // from an ACSM book.
                val bg = Color.parseColor("#ffffff")
                itemView.findViewById<CardView>(R.id.content_card).setCardBackgroundColor(bg)
                itemView.findViewById<ConstraintLayout>(R.id.meta_constrain).setBackgroundColor(bg)
                itemView.findViewById<ProgressBar>(R.id.book_progress).hide()
            }

            // Runs only when this holder is bound to a different book, so rebinding the same book
            // keeps its current cover.
            if (holderID != book.id) {

                GlobalScope.launch(Dispatchers.IO) {

                    // These main-thread blocks run after bind returns, by which time holderID
                    // holds this book's id; if the holder is rebound to another book first, the
                    // check skips the placeholder.
                    withContext(Dispatchers.Main) {
                        if (holderID == book.id) itemView.findViewById<ImageView>(R.id.image)
                                .setImageResource(R.drawable.fbreader_wide_card)
                    }

                    // The thumbnail query runs in the IO scope while the main thread waits on
                    // await; the second holderID check drops the bitmap if the card now shows
                    // another book.
                    val cover = async {
                        BookStore.Books.Thumbnails
                                .getThumbnail(resolver, book.id)
                    }

                    withContext(Dispatchers.Main) {
                        itemView.findViewById<ImageView>(R.id.image)
                                .apply {
                                    val bitmap = cover.await()
                                    if (holderID == book.id) setImageBitmap(bitmap)
                                }
                    }

                }

            }


            // Throws when the book has no id.
            holderID = book.id!!
            // Open Book Event
            itemView.setOnClickListener(View.OnClickListener {


                val isACSM = book.isACSM()

                GlobalScope.launch(Dispatchers.Main) {

                    if (isACSM) {

                        // The status label text written during bind decides here: a running or
                        // already successful fulfillment ignores the click, while pending, paused,
                        // failed or unknown states start FulfillAcsmTask and show the spinner.
                        if (itemView.findViewById<TextView>(R.id.type).text.toString() ==
                                itemView.context.getString(R.string.bookshelf_fulfillment_status_running)
                                ||
                                itemView.findViewById<TextView>(R.id.type).text.toString() ==
                                itemView.context.getString(R.string.bookshelf_fulfillment_status_successful)
                        )
                            return@launch
                        val task = FulfillAcsmTask(itemView.context.applicationContext as Application)
                        task.execute(book)
                        itemView.findViewById<ProgressBar>(R.id.book_progress)
                                .show()


                    } else {

                        // Opening runs on the IO dispatcher; the label and spinner are updated
                        // back on the main thread afterwards.
                        withContext(Dispatchers.IO) {
                            BookOpenHelper(itemView.context.applicationContext).open(book)
                        }

                        itemView.findViewById<TextView>(R.id.progress).hide()
                        itemView.findViewById<ProgressBar>(R.id.book_progress).show()
                    }
                }

            })


            // Open Context Menu
            itemView.findViewById<AppCompatImageView>(R.id.book_menu).apply {

                setOnClickListener {

                    // Popup is anchored to the menu icon and aligned to its end edge.
                    PopupMenu(itemView.context, this, Gravity.END).apply {
                        inflate(R.menu.context_menu)
                        setOnMenuItemClickListener { item ->
                            when (item.itemId) {

                                R.id.delete -> {
                                    deleteBook(book)
                                }
                                R.id.info -> {
                                    openBookInfo(book)
                                }

                            }
                            // Returns true for every item, marking the click as handled even for
                            // unmatched ids.
                            true
                        }

                        show()
                    }
                }

            }
            // Animation
            setAnimation(itemView, adapterPosition)

        }

        fun openBookInfo(book: Book) {
            val intent = Intent(this.context, BookInfoActivity::class.java).apply {

                // Passed as Parcelable under "book_extra", the key the info screen must read.
                putExtra("book_extra", book as Parcelable)
            }

            // The cover image is the shared element under the transition name "book_details"; the
            // casts throw ClassCastException when the context is not an Activity.
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                    context as Activity,
                    itemView.findViewById<ImageView>(R.id.image),
                    "book_details"

            )

            (context as Activity)
                    .startActivityForResult(intent, 304, options.toBundle())

        }

        fun deleteBook(book: Book) {
            // The negative button, labeled yes, performs the deletion; the neutral no button only
            // dismisses.
            AlertDialog.Builder(this.context)
                    .setTitle(book.title)
                    .setMessage(context.getString(R.string.bookshelf_delete_book_confirmation))
                    .setNegativeButton(android.R.string.yes
                    ) { _, _ ->

                        val bookUri = BookStore.Books.getContentUri(book.id!!)

                        // With &&, the file is deleted only when the provider reports exactly one
                        // removed row, and the log line needs both steps to succeed.
                        if (context.contentResolver.delete(bookUri, null, null) == 1
                                && File(book.path).delete()) {

                            log("book deleted $bookUri")
                        }

                    }
                    .setNeutralButton(android.R.string.no, null)
                    .show()
        }


        /**
         * Reloads the book from the provider rather than trusting the bound snapshot, so other
         * tags stored since binding are kept. The !! throws when the URI no longer resolves to a
         * book.
         */
        fun onFavoriteChanged(uri: Uri, add: Boolean) {

            // A null tag array is treated as empty so the list can still be built and edited.
            val tags = (BookStoreHelper.getBook(this.context.contentResolver, uri)!!
                    .tags ?: arrayOf<String>()).let {
                        Arrays.asList(*it) as ArrayList<String>
                    }


            if (add) {
                tags.add("favorite")
            } else {
                // remove drops only the first "favorite" entry.
                tags.remove("favorite")
            }

            val tagsArray = tags.toTypedArray<String>()

            // Only the tags column is written, encoded by BookStore.Books.tagsFor from the edited
            // array.
            val modifiedValue = ContentValues(1).apply {
                put("tags", BookStore.Books.tagsFor(tagsArray))
            }

            this.context.contentResolver.update(uri, modifiedValue, null, null)

        }

    }

    companion object {
        val TAG: String = BooksAdapter::class.java.simpleName
    }
}
