package com.talmetix.biblosReader.inkbook.reader.plugin;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.talmetix.android.providers.shared.books.metadata.Book;
import com.talmetix.android.shared.ui.fragment.BaseFragment;
import com.talmetix.biblosReader.inkbook.reader.model.OnSearchResultListener;
import com.talmetix.biblosReader.inkbook.reader.options.DocumentOptions;
import com.talmetix.biblosReader.inkbook.reader.options.DocumentOptionsContainer;
import com.talmetix.biblosReader.inkbook.reader.ui.adapter.DisplaySettingsPagerAdapter;
import com.talmetix.biblosReader.inkbook.reader.ui.fragment.DisplaySettingsBaseFragment;

import java.util.List;

import org.geometerplus.fbreader.book.Location;
import org.geometerplus.fbreader.book.TOCItem;
import org.geometerplus.zlibrary2.ui.android.view.ZLAndroidView;
import org.geometerplus.zlibrary2.ui.android.view.ZLAndroidWidget;

/**
 * The DocumentFragment class is the base class for the fragments that display a document.
 * Its view is a ZLAndroidWidget wrapping the container view supplied by the subclass.
 */
public abstract class DocumentFragment extends BaseFragment {

    /**
     * Also used in the ClassCastException message thrown from onAttach.
     */
    public static final String TAG = DocumentFragment.class.getSimpleName();

    /**
     * The hosting activity, notified about the document events.
     */
    private OnPluginFragmentListener onPluginFragmentListener;
    private boolean documentOpened = false;
    private DocumentOptions documentOptions = null;

    public static class Builder<T extends DocumentFragment> extends BaseFragment.Builder<T> {

        public Builder(Context context) {
            super(context);
        }

    }

    /**
     * Called to have the fragment instantiate its user interface view. This will be called between onCreate(Bundle) and onActivityCreated(Bundle).
     * <p>
     * If you return a View from here, you will later be called in onDestroyView() when the view is being released.
     *
     * @param inflater
     *         The LayoutInflater object that can be used to inflate any views in the fragment.
     * @param container
     *         If non-null, this is the parent view that the fragment's UI will be attached to. The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState
     *         If non-null, this fragment is being re-constructed from a previous saved state as given here.
     *
     * @return the fragment's UI, if it has one
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is always a ZLAndroidWidget wrapping the subclass view. getContainer()
        // casts getView() and relies on this.
        return new ZLAndroidWidget(getContext(), onCreateContainerView(inflater, container, savedInstanceState));
    }

    /**
     * Called once the view for the Fragment has been created; notifies the listener.
     *
     * @param view
     *         the view created here
     * @param savedInstanceState
     *         If non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onPluginFragmentListener was set in onAttach, which runs before this.
        onPluginFragmentListener.onViewCreated(this);
    }

    /**
     * Called the first time the activity is created; starts opening the document.
     *
     * @param savedInstanceState
     *         If the fragment is being re-created from a previous saved state, this is the state.
     */
    @Override
    public void onFirstTimeActivityCreated(Bundle savedInstanceState) {
        super.onFirstTimeActivityCreated(savedInstanceState);
        // Opening starts here and not in onCreateView. onBeginOpenDocument() resets the opened
        // flag before the subclass begins loading.
        onBeginOpenDocument();
    }

    /**
     * Asks the listener for the document password. It is expected to be provided
     * using setDocumentPassword(String).
     */
    protected void onRequestDocumentPassword() {
        onPluginFragmentListener.onRequestDocumentPassword(this);
    }

    /**
     * Called when a fragment is first attached to its activity. Creates and registers the document options.
     *
     * @param context
     *         any Context
     *
     * @throws ClassCastException
     *         if the activity does not implement the OnPluginFragmentListener interface
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // getActivity() is cast to the callback interface. A ClassCastException is thrown
            // again with a message that names the interface the activity must implement.
            onPluginFragmentListener = (OnPluginFragmentListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getClass().getSimpleName() + " must implement "
                    + DocumentFragment.TAG + ".OnPluginFragmentListener");
        }

        // Options are created in onAttach, before onCreateView, so subclasses can already use
        // getDocumentOptions() while building their views. getBook() requires the builder
        // arguments to be set before attach.
        DocumentOptions options = onCreateDocumentOptions(getContext(), getBook().getID());
        onDocumentOptionsCreated(options);
}

    public DocumentOptions getDocumentOptions() {
        return documentOptions;
    }

    /**
     * Subclasses that override this must call super. Otherwise getDocumentOptions() returns null
     * and the options are never registered in DocumentOptionsContainer.
     */
    protected void onDocumentOptionsCreated(DocumentOptions options) {
        documentOptions = options;
        DocumentOptionsContainer.registerOptions(options);
    }

    /**
     * Obtain a ZLAndroidWidget from the view of this fragment.
     *
     * @return the view of this fragment as a ZLAndroidWidget
     */
    public ZLAndroidWidget getContainer() {
        // Returns null before onCreateView and after the view is destroyed.
        return (ZLAndroidWidget) getView();
    }

    /**
     * Tell the listener there was a document error.
     *
     * @param error
     *         error message
     */
    protected void onDocumentError(String error) {
        onPluginFragmentListener.onDocumentError(this, error);
    }

    /**
     * Gets the book to be read from the builder arguments.
     *
     * @return the book being read
     */
    public final Book getBook() {
        // The builder data must be a Book, or this cast fails.
        return (Book) getBuilderArguments().getData();
    }

    /**
     * Called when the view hierarchy is detaching from this fragment. This will be called after onStop().
     */
    @Override
    public void onDestroyView() {
        // The listener is told before the view is torn down, so during the callback it can still
        // reach it. The options stay registered until onDetach.
        onPluginFragmentListener.onDocumentClosed(this);
        super.onDestroyView();
    }

    /**
     * Called when the fragment is no longer attached to its activity. Unregisters the document options.
     */
    @Override
    public void onDetach() {
        DocumentOptionsContainer.unregisterOptions(documentOptions);
        super.onDetach();
    }

    /**
     * Marks the document as not opened yet; called from onFirstTimeActivityCreated.
     */
    protected void onBeginOpenDocument() {
        // Keeps isDocumentOpened() false until the subclass calls onEndOpenDocument().
        documentOpened = false;
    }

    /**
     * Marks the document as opened and notifies the listener.
     */
    protected void onEndOpenDocument() {
        // The flag is set before the listener is notified, so the callback already sees
        // isDocumentOpened() as true.
        documentOpened = true;
        onPluginFragmentListener.onDocumentOpened(this);
    }

    public boolean isDocumentOpened() {
        return documentOpened;
    }

    /**
     * Constructs the pager adapter with the Display Settings fragments of this document.
     */
    public DisplaySettingsPagerAdapter onCreateOptionsView(FragmentManager fragmentManager, Bundle savedInstanceState) {
        DisplaySettingsPagerAdapter adapter = new DisplaySettingsPagerAdapter(getContext(), fragmentManager);


        for (DisplaySettingsBaseFragment.Builder builder : getDisplaySettingsBuilders()) {
            // Every settings page is given this book's id so that it addresses the same book's
            // options.
            builder.setDocumentId(getBook().getID());
            adapter.add(builder);
        }

        return adapter;
    }

    /**
     * Provides the Display Settings specific to this DocumentFragment.
     *
     * @return a list of fragment builders for display settings
     */
    @SuppressWarnings("unchecked")
    public abstract List<DisplaySettingsBaseFragment.Builder> getDisplaySettingsBuilders();

    /**
     * Defines the container view that holds the actual view of this DocumentFragment.
     *
     * @param inflater           the inflater to use
     * @param container          the parent view
     * @param savedInstanceState
     *
     * @return the View to show this Document
     */
    protected abstract ZLAndroidView onCreateContainerView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * Defines the DocumentOptions object which will store settings related to the document being loaded
     *
     * @param context
     * @param id
     */
    protected abstract DocumentOptions onCreateDocumentOptions(Context context, long id);

    /**
     * Provides the Table of Contents.
     *
     * @return the Table of Contents
     */
    public abstract TOCItem getTocRoot();

    /**
     * Gets the text between the given Locations.
     *
     * @param from the start location
     * @param to   the end location
     *
     * @return the String from start to end
     */
    public abstract String getText(Location from, Location to);

    /**
     * Obtains the bookmark location
     *
     * @param bookmark
     *
     * @return a location, possibly null
     */
    public abstract Location getLocationFromBookmark(String bookmark);

    /**
     * Transforms a page number in a particular Location
     *
     * @param page
     *
     * @return the resulting location
     */
    public abstract Location getLocationFromPage(double page);


    /**
     * Get the total number of pages in a document
     *
     * @return the total page count
     */
    public abstract int getPageCount();

    /**
     * Stop a search
     */
    public abstract void stopSearch();

    /**
     * Start a search for the given word between from and to, reporting results to the listener.
     *
     * @param from
     * @param to
     * @param word
     * @param listener
     */
    public abstract void startSearch(Location from, Location to, String word, OnSearchResultListener listener);

    /**
     * Get a Location from the very start of the book
     *
     * @return the starting Location of this book
     */
    public abstract Location getBeginning();

    /**
     * Get a Location from the very end of the book
     *
     * @return the ending Location of this book
     */
    public abstract Location getEnd();

    /**
     * Provides the plugin with the document password for opening a document
     */
    public void setDocumentPassword(String password) {
    }

    /**
     * Callbacks implemented by the hosting activity
     */
    public interface OnPluginFragmentListener {

        /**
         * Notifies the activity that a document has been opened successfully.
         *
         * @param fragment
         *         the DocumentFragment whose document has been opened
         */
        void onDocumentOpened(DocumentFragment fragment);

        /**
         * Requests that password input be provided for opening a document.
         *
         * @param fragment
         */
        void onRequestDocumentPassword(DocumentFragment fragment);

        /**
         * Notifies the activity that a document has been closed.
         *
         * @param fragment
         *         the DocumentFragment whose document has been closed
         */
        void onDocumentClosed(DocumentFragment fragment);

        /**
         * Called from onDocumentError with the message passed by the subclass.
         */
        void onDocumentError(DocumentFragment fragment, String message);

        /**
         * Called from onViewCreated, once the ZLAndroidWidget returned by onCreateView exists.
         */
        void onViewCreated(DocumentFragment fragment);
    }
}
