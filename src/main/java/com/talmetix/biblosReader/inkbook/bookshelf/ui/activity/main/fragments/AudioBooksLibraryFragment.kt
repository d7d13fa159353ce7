/*
 * Wraps a default-configured FlutterFragment, created as soon as this fragment is constructed.
 */
package com.talmetix.biblosReader.inkbook.bookshelf.ui.activity.main.fragments

import androidx.fragment.app.Fragment

import io.flutter.embedding.android.FlutterFragment

class AudioBooksLibraryFragment : Fragment() {

    val flutterFragment: FlutterFragment = FlutterFragment.createDefault()
}
