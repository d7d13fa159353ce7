package com.talmetix.biblosReader.inkbook.bookshelf.ui.adapter

import android.database.Cursor
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over a cursor: one row a position, its item id from the _id column.
 * The cursor's owner (its loader) closes it.
 */
abstract class RecyclerViewCursorAdapter<VH : RecyclerView.ViewHolder>(cursor: Cursor?) : RecyclerView.Adapter<VH>() {

    var cursor: Cursor? = cursor
        private set

    fun changeCursor(cursor: Cursor?) {
        this.cursor = cursor
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = cursor?.count ?: 0

    override fun getItemId(position: Int): Long {
        val cursor = cursor ?: return RecyclerView.NO_ID
        return if (cursor.moveToPosition(position)) cursor.getLong(cursor.getColumnIndexOrThrow("_id")) else RecyclerView.NO_ID
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val cursor = cursor ?: return
        if (cursor.moveToPosition(position)) {
            onBindViewHolder(holder, cursor)
        }
    }

    abstract fun onBindViewHolder(holder: VH, cursor: Cursor)
}
