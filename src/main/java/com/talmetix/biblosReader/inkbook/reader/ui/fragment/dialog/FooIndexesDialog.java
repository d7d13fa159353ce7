/*
 * Shows a dialog with two tabs over one list view: tab 0 lists the table of contents from the
 * TOCItem given to setData, and tab 1 lists the entries given to setDataList. Both setters must
 * run before the dialog is shown, because onCreateView builds the adapters from them. A search box
 * filters whichever list is on screen, and an item click goes to the host activity and closes the
 * dialog. Deleting, editing or copying an entry comes back through the entry adapter's callbacks
 * and reaches the host as FBReader. An edit opens a note dialog whose save lands in onSave, which
 * rewrites the entry remembered by onEdit.
 */
package com.talmetix.biblosReader.inkbook.reader.ui.fragment.dialog;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentManager;

import com.talmetix.android.shared.util.TextUtil;
import com.talmetix.biblosReader.R;
import com.talmetix.biblosReader.inkbook.reader.model.Entry;
import com.talmetix.biblosReader.inkbook.reader.ui.adapter.EntryListAdapter;
import com.talmetix.biblosReader.inkbook.reader.ui.adapter.TOCItemAdapter;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.TOCItem;

public class FooIndexesDialog extends AppCompatDialogFragment implements AdapterView.OnItemClickListener,
        EntryListAdapter.OnEntryListAdapterListener, NoteDialogFragment.OnNoteDialogFragmentListener{


    /**
     * Callbacks the host activity must implement; onItemClick casts getActivity() to this type, so
     * a host without it fails with ClassCastException on the first click.
     */
    public interface OnIndexesDialogFragmentListener {
        void onItemClick(TOCItem item);

        void onItemClick(Entry entry);

        void onItemDelete(Entry entry);

        void onItemSave(Entry entry);
    }

    SearchView searchView;

    /**
     * Full entry list from the host; the search filter and the entries tab always start from it,
     * and a deleted entry is removed from it as well.
     */
    ArrayList<Entry> entryArrayList;
    TOCItem tocItem;

    private TOCItemAdapter tocItemAdapter;
    private EntryListAdapter entryListAdapter;

    /**
     * Kept so the search and click listeners can look up the tab layout and list view after
     * onCreateView has returned.
     */
    View rootView;

    /**
     * Returns this so the calls chain, for example new
     * FooIndexesDialog().setDataList(list).setData(root).show(manager).
     */
    public FooIndexesDialog setDataList(ArrayList<Entry> entryArrayList){
        this.entryArrayList = entryArrayList;
        return this;
    }

    public FooIndexesDialog setData(TOCItem tocItem) {
        this.tocItem = tocItem;
        return this;
    }

    /**
     * Uses the class's simple name, FooIndexesDialog, as the fragment tag.
     */
    public void show(FragmentManager fragmentManager){
        show(fragmentManager, FooIndexesDialog.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.foo_indexes_dialog_lay, container);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point displaySize = new Point();
        display.getSize(displaySize);

        // The dialog is at least four fifths of the screen width, and the division comes first: a
        // 1082 px wide display gives 1082 / 5 = 216, times 4 = 864 px.
        view.setMinimumWidth((displaySize.x / 5) * 4);

        TabLayout tabLayout = view.findViewById(R.id.indexes_tabs);

        // Both selecting and reselecting a tab rebind the list view, so tapping the entries tab
        // again reloads its full list.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setSelectedTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                setSelectedTab(tab.getPosition());
            }
        });

        setupSearchView(view);

        // The TOC adapter is built from tocItem, so setData must have been called first; the entry
        // adapter gets this fragment as its listener for entry actions.
        tocItemAdapter = new TOCItemAdapter(getContext(), tocItem);
        entryListAdapter = new EntryListAdapter(getContext(), this);
        entryListAdapter.setOnEntryListAdapterListener(this);

        this.rootView = view;

        // Opens on the TOC tab, after setupSearchView, so the hint set there matches the tab
        // shown.
        this.setSelectedTab(0);

        return view;
    }

    private void setupSearchView(View view) {
        searchView = (SearchView) view.findViewById(R.id.indexes_list_view_content_search_view);
        // Keeps the search field expanded rather than collapsed to an icon, without it taking
        // focus when the dialog opens.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.setFocusable(false);
        searchView.setQueryHint(getString(R.string.inkreader_toc_search_query_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting adds nothing, since filtering already happens on every text change;
                // returning true marks the event handled.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The selected tab decides whether the TOC or the entry list is filtered.
                if (((TabLayout) rootView.findViewById(R.id.indexes_tabs)).getSelectedTabPosition() == 1) {
                    entryListAdapter.setEntryList(filterEntries(newText));
                    entryListAdapter.notifyDataSetChanged();
                } else {
                    // The TOC adapter filters through its own Filter, which runs asynchronously,
                    // while the entry list is filtered here on the spot.
                    tocItemAdapter.getFilter().filter(newText);
                }
                return true;
            }
        });
        searchView.clearFocus();
    }

    /**
     * Returns the full list itself, not a copy, when there is no list or the query is null or
     * empty. Otherwise it builds a new list of entries whose text plus comment contains the query,
     * ignoring case. For example, the query "Sea" matches an entry whose text is "the sea" and
     * also one whose comment holds "SEASON".
     */
    private ArrayList<Entry> filterEntries(String query) {
        if (entryArrayList == null || query == null || query.isEmpty()) {
            return entryArrayList;
        }
        String lower = query.toLowerCase();
        ArrayList<Entry> result = new ArrayList<>();
        // the rule of the entry list's own filter (EntryListFragment)
        for (Entry e : entryArrayList) {
            if ((e.getText() + TextUtil.getText(e.getComment())).toLowerCase().contains(lower)) {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Binds the shared list view to the adapter for the given tab and updates the search hint; a
     * position other than 0 or 1 leaves the list as it was but still gets the notes hint.
     */
    private void setSelectedTab(int position)
    {
        switch(position) {
            case 0: {
                ((ListView) rootView.findViewById(R.id.indexes_list_view_content_list_view)).setAdapter(tocItemAdapter);
                ((ListView) rootView.findViewById(R.id.indexes_list_view_content_list_view)).setOnItemClickListener(this);
                tocItemAdapter.notifyDataSetChanged();
            }
            break;
            case 1: {
                // Switching to the entries tab always reloads the full list, dropping the filter
                // of an earlier query, even though the search text stays in the box.
                entryListAdapter.setEntryList(entryArrayList);
                ((ListView) rootView.findViewById(R.id.indexes_list_view_content_list_view)).setAdapter(entryListAdapter);
                ((ListView) rootView.findViewById(R.id.indexes_list_view_content_list_view)).setOnItemClickListener(this);
                entryListAdapter.notifyDataSetChanged();
            }
            break;
        }

        // Guarded because the search view is only set once setupSearchView has run.
        if (searchView != null) {
            searchView.setQueryHint(getString(position == 0 ?
                    R.string.inkreader_toc_search_query_hint : R.string.inkreader_notes_search_query_hint));
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Chooses the adapter by the selected tab, which is the one setSelectedTab bound to the
        // list view.
        if(((TabLayout)rootView.findViewById(R.id.indexes_tabs)).getSelectedTabPosition() == 0){
            ((OnIndexesDialogFragmentListener) getActivity()).onItemClick(tocItemAdapter.getItem(position));
        }else {
            ((OnIndexesDialogFragmentListener) getActivity()).onItemClick(entryListAdapter.getItem(position));
        }
        // Every item click closes the dialog after the host has been told.
        this.dismiss();
    }

    @Override
    public void onDelete(int position) {
        // The position refers to the adapter's current, possibly filtered, list, so the entry is
        // read from the adapter rather than from entryArrayList.
        Entry entry = entryListAdapter.getItem(position);

        ((FBReader) getActivity()).onItemDelete(entry);

        // The host is told first through an FBReader cast, so the host activity must be an
        // FBReader. Then the row leaves the adapter, and removing the entry from entryArrayList
        // too keeps it from coming back on the next filter or tab switch.
        entryListAdapter.removeItemAt(position);
        // a filtered list is a copy of the host's
        entryArrayList.remove(entry);
    }

    /**
     * Entry picked by the last onEdit, which onSave writes the note into; it stays null until an
     * edit starts, so a save before any edit does nothing.
     */
    private Entry entry = null;

    @Override
    public void onEdit(int position) {

        entry = entryListAdapter.getItem(position);

        NoteDialogFragment.Builder builder = new NoteDialogFragment.Builder(getContext());
        // The entry's current comment is passed as the note text, and the note dialog is shown in
        // this dialog's child fragment manager.
        builder.getBundle().putString(NoteDialogFragment.Builder.KEY_NOTE, entry.getComment());
        builder.build().show(getChildFragmentManager().beginTransaction(), NoteDialogFragment.TAG);
    }

    @Override
    public void onSave(String note) {

        if(entry != null){

            // Keeps the start, end and quoted text and replaces only the comment with the saved
            // note; then the host stores the entry.
            entry.update(entry.getLocationStart(), entry.getLocationEnd(), entry.getText(), note);

            ((FBReader) getActivity()).onItemSave(entry);

            // The adapter holds this same Entry object, so a refresh shows the new comment without
            // rebuilding the list.
            entryListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onCopy(String text) {

        // Puts the text on the system clipboard under the label "Copied Text" and confirms with a
        // short toast.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        clipboard.setPrimaryClip(clip);

        Toast.makeText(getActivity(), R.string.biblos_copy_text_success, Toast.LENGTH_SHORT).show();
    }
}
