/*
 * Lists the entries passed through the builder and lets the user filter, open, copy, delete, or
 * edit the comment of each one, forwarding every action to a listener. The adapter is built in
 * onCreate and handed to a filterable list view made in onCreateView. Editing goes through a note
 * dialog, and the entry being edited is kept in a field until the dialog calls onSave. The
 * listener comes from attached child fragments, not from the host.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.talmetix.android.shared.ui.fragment.BaseFragment;
import com.talmetix.android.shared.ui.fragment.FragmentBuilder;
import com.talmetix.android.shared.util.TextUtil;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.inkbook.reader.model.Entry;
import com.talmetix.biblosReader.inkbook.reader.ui.adapter.EntryListAdapter;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog.NoteDialogFragment;
import com.talmetix.biblosReader.inkbook.reader.ui.widget.FilterableListView;

import java.util.ArrayList;

public class EntryListFragment extends BaseFragment implements FilterableListView.OnItemClickListener, EntryListAdapter.OnEntryListAdapterListener, NoteDialogFragment.OnNoteDialogFragmentListener {

    public static class Builder extends FragmentBuilder<EntryListFragment> {
        public Builder(Context context) {
            super(context);
        }
    }

    public interface OnEntryListFragmentListener {
        void onClick(Entry entry);

        void onCopy(String data);

        void onDelete(Entry entry);

        void onSave(Entry entry);
    }

    private EntryListAdapter entryListAdapter;
    private OnEntryListFragmentListener onEntryListFragmentListener;
    /**
     * The entry whose comment is being edited; set by onEdit and read by onSave.
     */
    private Entry entry = null;

    @Override
    public void onDelete(int index) {
        // The entry is fetched before removal, so the listener receives it while the index still
        // points to it.
        Entry entry = entryListAdapter.getItem(index);
        onEntryListFragmentListener.onDelete(entry);
        entryListAdapter.removeItemAt(index);
    }

    @Override
    public void onEdit(int index) {
        // Remembered so onSave knows which entry the dialog's text belongs to; the dialog opens
        // prefilled with the current comment.
        entry = entryListAdapter.getItem(index);

        NoteDialogFragment.Builder builder = new NoteDialogFragment.Builder(getContext());
        builder.getBundle().putString(NoteDialogFragment.Builder.KEY_NOTE, entry.getComment());
        NoteDialogFragment noteDialogFragment = builder.build();
        noteDialogFragment.show(getChildFragmentManager().beginTransaction(), NoteDialogFragment.TAG);

    }

    @Override
    public void onSave(String note) {
        // Does nothing if no edit was started; otherwise location and text are kept and only the
        // comment is replaced, then the listener and the list are updated.
        if (entry != null) {
            entry.update(entry.getLocationStart(), entry.getLocationEnd(), entry.getText(), note);
            onEntryListFragmentListener.onSave(entry);
            entryListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCopy(String data) {
        onEntryListFragmentListener.onCopy(data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The header is hidden and item clicks come back to onItemClick.
        EntryListView entryListView = new EntryListView(getContext());
        entryListView.setAdapter(entryListAdapter);
        entryListView.setHeaderVisibility(View.GONE);
        entryListView.setOnItemClickListener(this);
        return entryListView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built here rather than in onCreateView, so the same adapter and entries are reused when
        // the view is recreated.
        entryListAdapter = new EntryListAdapter(getContext(), null);
        entryListAdapter.setOnEntryListAdapterListener(this);

        // Entries come from the builder's data list.
        ArrayList<Entry> entryList = getBuilderArguments().getDataList();
        entryListAdapter.setEntryList(entryList);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);

        // Each attached child fragment other than the note dialog becomes the listener, and one
        // that does not implement the interface raises ClassCastException; until then the listener
        // is null.
        if (!(fragment instanceof NoteDialogFragment)) {
            try {
                onEntryListFragmentListener = (OnEntryListFragmentListener) fragment;
            } catch (ClassCastException e) {
                throw new ClassCastException(fragment.toString() + " must implement EntryListFragment.OnEntryListFragmentListener");
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onItemClick(int position) {
        // Reports the entry at the clicked position.
        onEntryListFragmentListener.onClick(entryListAdapter.getItem(position));
    }

    class EntryListView extends FilterableListView {
        public EntryListView(Context context) {
            super(context);
        }

        /**
         * A row matches when its text followed by its comment contains the constraint, ignoring
         * case, e.g. the query NOTE matches a comment containing note.
         */
        @Override
        protected boolean onFilterAcceptsRow(int row, String constraint) {
            Entry entry = entryListAdapter.getItem(row);
            String text = entry.getText() + TextUtil.getText(entry.getComment());
            return text.toLowerCase().contains(constraint.toLowerCase());
        }

        /**
         * Sets the notes search hint on the search view.
         */
        @Override
        protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
            View result = super.onCreateContentView(inflater, container);
            ((SearchView) result.findViewById(R.id.indexes_list_view_content_search_view)).setQueryHint(getString(R.string.inkreader_notes_search_query_hint));
            return result;
        }

        @Override
        public int itemsPerPageCount() {
            return 3;
        }

        @Override
        public void onBackPress() {

        }
    }
}
