/*
 * Shows a details screen for the book passed in the launching intent, with its title, authors,
 * cover, reading progress, a tabbed pager and a read button. onCreate must store the book first,
 * because the lazy pager adapter and the cover loader both read it. The cover thumbnail is fetched
 * on an IO thread and set on the main thread. onResume sets up the seek bar, pager, tabs and read
 * button on every resume, and onRead hands the book to BookOpenHelper.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.info

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.talmetix.android.inkbook.bookshelf.shared.BookOpenHelper
import com.talmetix.android.providers.shared.books.BookStore
import com.talmetix.android.providers.shared.books.metadata.Book
import com.talmetix.android.shared.base.Joiner
import com.talmetix.android.shared.io.Files
import com.talmetix.biblosReader.R
import com.talmetix.biblosReader.inkbook.bookshelf.ui.adapter.BookInfoPagerAdapter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BookInfoActivity : AppCompatActivity() {
    internal lateinit var book: Book
    /**
     * Built on first access, which happens in onResume after onCreate has set book; touching it
     * earlier would throw because book is still uninitialised. Later resumes reuse the same
     * instance.
     */
    internal val adapter: PagerAdapter by lazy {
        BookInfoPagerAdapter(this, supportFragmentManager, book)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.foo_book_info_activity)
        // The !! throws if the intent carries no Parcelable under BOOK_EXTRA.
        book = intent.getParcelableExtra(BOOK_EXTRA)!!
        val collapsingtoolbarlayout = findViewById<SubtitleCollapsingToolbarLayout>(R.id.book_info_toolbar_lay)
        collapsingtoolbarlayout.collapsedTitleTextColor = Color.WHITE
        collapsingtoolbarlayout.collapsedSubtitleTextColor = Color.LTGRAY
        collapsingtoolbarlayout.expandedTitleTextColor = Color.BLACK
        collapsingtoolbarlayout.expandedSubtitleTextColor = Color.DKGRAY
        collapsingtoolbarlayout.title = book.title
        val builder = StringBuilder()
        val stringJoiner = Joiner.on(", ")
        // Authors are joined with ", ", so ["A", "B"] gives the subtitle "A, B".
        stringJoiner.appendTo(builder, book.authors)
        collapsingtoolbarlayout.subtitle = builder.toString()
        val appbarlayout = findViewById<AppBarLayout>(R.id.book_info_appbar)
        appbarlayout.addOnOffsetChangedListener { appBarLayout, offset ->
            val view = findViewById<View>(R.id.collapsing_content)
            // Fade the collapsing content out as the app bar collapses (integer percent steps)
            val triggerAlpha = appBarLayout.totalScrollRange - Math.abs(offset)
            // Integer division makes alpha move in whole-percent steps. For example, with
            // totalScrollRange 500 and offset -250, triggerAlpha is 250 and triggerRange is 5, so
            // 250 / 5 = 50 and alpha is 0.5. When fully collapsed, alpha is 0.
            val triggerRange = appBarLayout.totalScrollRange / 100
            val alpha = (triggerAlpha / triggerRange).toFloat() / 100
            view.alpha = alpha
        }
        setSupportActionBar(findViewById<View>(R.id.book_info_toolbar) as Toolbar?)
        setImage()
    }

    private fun setImage(): Job {
        // The thumbnail query runs on Dispatchers.IO. The view is updated inside withContext(Main)
        // because Android views may only be changed on the main thread.
        return GlobalScope.launch(Dispatchers.IO) {
            val cover = async {
                BookStore.Books.Thumbnails.getThumbnail(
                    contentResolver, book.id
                )
            }
            withContext(Dispatchers.Main) {
                findViewById<ImageView>(R.id.fragment_book_info_cover).setImageBitmap(cover.await())
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val seekBar = findViewById<SeekBar>(R.id.progress)
        seekBar.progressDrawable.setColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY))
        seekBar.thumb.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
        // The !! throws if the page count is null. A null bookmark shows as page 0.
        seekBar.max = book.numberOfPages!!
        seekBar.progress = if (book.bookmarkPage != null) book.bookmarkPage!!.toInt() else 0
        val scrollView = findViewById<NestedScrollView>(R.id.nestedScrollView)
        scrollView.isFillViewport = true
        val viewPager = findViewById<ViewPager>(R.id.pager_container)
        viewPager.adapter = adapter
        val tabLayout = findViewById<TabLayout>(R.id.book_info_tabs)
        tabLayout.setupWithViewPager(findViewById(R.id.pager_container))
        val fab = findViewById<FloatingActionButton>(R.id.fragment_book_info_read)
        // The read button is hidden for files with an "acsm" extension, matched
        // case-insensitively. INVISIBLE keeps the button's layout space.
        val visible =
            !Files.getFileExtension(book.path).equals("acsm", ignoreCase = true)
        fab.visibility = if (visible) View.VISIBLE else View.INVISIBLE
        findViewById<FloatingActionButton>(R.id.fragment_book_info_read).setOnClickListener { v: View? -> onRead() }
    }

    private fun onRead() {
        // The activity finishes before the book is opened, so going back from the reader skips
        // this screen.
        finish()
        val opener =
            BookOpenHelper(
                this
            )
        opener.open(book)
    }

    companion object {
        private const val TAG = "FooBookInfoActivity"
        /**
         * Intent key under which callers must put the Parcelable Book.
         */
        const val BOOK_EXTRA = "book_extra"
    }
}
