/*
 * Small extension helpers for the bookshelf code. They cover color lookup through ContextCompat,
 * visibility toggles and an ACSM test on a book's path. They also add context and
 * default-preferences accessors for view models and view holders, and two vertical slide
 * animations. Both slide helpers read the view's height at call time, so a view that has not been
 * laid out yet (height 0) moves by zero pixels.
 */
package com.talmetix.biblosReader.inkbook.bookshelf

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.recyclerview.widget.RecyclerView
import com.talmetix.android.providers.shared.books.metadata.Book
import com.talmetix.android.shared.io.Files

fun Context.getCompatColor(res: Int) = ContextCompat.getColor(this, res)

/**
 * Requires an attached fragment, since context!! throws when the fragment has no context.
 */
fun Fragment.getCompatColor(res: Int) = context!!.getCompatColor(res)

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

/**
 * The comparison ignores case, so both "ACSM" and "acsm" count, checked against whatever extension
 * Files.getFileExtension returns for the book's path.
 */
fun Book.isACSM() = Files.getFileExtension(path).equals("acsm", true)

val AndroidViewModel.context: Context
    get() = getApplication<Application>().applicationContext!!

val AndroidViewModel.preferences: SharedPreferences
    get() = PreferenceManager.getDefaultSharedPreferences(this.context)!!

val RecyclerView.ViewHolder.context: Context
    get() = itemView.context

fun View.slideUp(duration: Int = 300) {
    // Starts one full view height below the resting position and ends at offset 0. For example, a
    // 200 px tall view rises through 200 px.
    val animate = TranslateAnimation(
        0f,
        0f,
        height.toFloat(),
        0f
    )
    animate.duration = duration.toLong()
    // fillAfter keeps the end transform once the animation finishes. The view only becomes VISIBLE
    // when the animation starts, not when the call is made.
    animate.fillAfter = true
    animate.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(anim: Animation?) {
            visibility = View.VISIBLE
        }

        override fun onAnimationEnd(anim: Animation?) {
        }

        override fun onAnimationRepeat(anim: Animation?) {
        }
    })
    startAnimation(animate)
}

fun View.slideDown(duration: Int = 100) {
    // The view is made visible first so the slide-out is drawn even for a hidden view. The
    // listener sets GONE at the end, and fillAfter false drops the translated offset.
    visibility = View.VISIBLE
    val animate = TranslateAnimation(
        0f,
        0f,
        0f,
        height.toFloat()
    )
    animate.duration = duration.toLong()
    animate.fillAfter = false
    animate.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationEnd(anim: Animation?) {
            visibility = View.GONE
        }

        override fun onAnimationStart(anim: Animation?) {
        }

        override fun onAnimationRepeat(anim: Animation?) {
        }
    })
    startAnimation(animate)
}

// Logging is disabled.
fun log(massage: String) {
}
