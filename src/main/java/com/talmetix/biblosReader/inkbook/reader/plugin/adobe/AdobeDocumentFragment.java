package com.talmetix.biblosReader.inkbook.reader.plugin.adobe;

import android.util.Log;

import com.talmetix.android.adobe.rmsdk.dp.ErrorList;
import com.talmetix.android.adobe.rmsdk.dpdoc.Document;
import com.talmetix.android.adobe.rmsdk.dpdoc.Renderer;
import com.talmetix.android.adobe.rmsdk.dpdoc.dpdoc;
import com.talmetix.android.shared.task.TaskRunnable;
import com.talmetix.biblosReader.inkbook.reader.model.OnSearchResultListener;
import com.talmetix.biblosReader.inkbook.reader.plugin.DocumentFragment;

import java.util.List;

import org.geometerplus.fbreader.book.Location;
import org.geometerplus.fbreader.book.TOCItem;

public abstract class AdobeDocumentFragment extends DocumentFragment implements Document.OnDocumentListener {
    public static final String TAG = AdobeDocumentFragment.class.getSimpleName();

    protected Document document = null;
    private TaskRunnable searchRunnable = null;

    public AdobeDocumentFragment(){
        super();
    }

    /**
     * Implementations may throw NullPointerException; onBeginOpenDocument turns it into a document
     * error.
     */
    protected abstract Document onCreateDocument() throws NullPointerException;

    @Override
    public void onBeginOpenDocument() {
        super.onBeginOpenDocument();
        try {
            document = onCreateDocument();
            // The URL is set only after the document exists. A NullPointerException from creation
            // or from a missing book path becomes a document error rather than a crash.
            document.setURL(getBook().getPath());
        }catch (NullPointerException e){
            e.printStackTrace();
            onDocumentError(e.getMessage());
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy()");
        // The document may be null if creation failed, so it is released only when it exists.
        if(document != null){
            document.release();
        }
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // The view is released with the view hierarchy, while the document lives until onDestroy.
        AdobeView adobeView = getAdobeView();
        if(adobeView != null) {
            adobeView.release();
        }
    }

    protected abstract boolean onReportLoadingState();

    /**
     * Called for notification of the loading state.
     * <p>
     * This method is called to notify the document of its current loading state.
     * </p>
     * @param  loadingState See {@link dpdoc.LoadingState}.
     */
    @Override
    public void reportLoadingState(dpdoc.LoadingState loadingState) {
        // Both partial and full loading count as "loaded enough". The subclass decides whether
        // opening is finished; other states are ignored.
        if(loadingState == dpdoc.LoadingState.LS_INCOMPLETE ||
                loadingState == dpdoc.LoadingState.LS_COMPLETE) {
            if(onReportLoadingState()){
                onEndOpenDocument();
            }
        }
    }

    /**
     * Called to notify the listener that the <code>ErrorList</code> contents have been updated
     * <p>
     * This method is called to notify the listener that the <code>ErrorList</code>
     * contents have been updated.
     * </p>
     */
    @Override
    public void reportErrorListChange() {
        ErrorList errorList = document.getErrorList();
        // Only the newest entry, the one whose arrival triggered this call, is forwarded. Earlier
        // errors are not reported again.
        reportDocumentError(errorList.get(errorList.size() - 1));
    }

    /**
     * Called when a document error occurs.
     * <p>
     * This method is called to notify the listener that a document error has occurred.
     * </p>
     * @param  error The error message.
     */
    @Override
    public void reportDocumentError(String error) {
        onDocumentError(error);
    }

    /**
     * Called when the document has requested a password.
     * <p>
     *     This method is called when the document has requested a password.
     * </p>
     */
    @Override
    public void requestDocumentPassword() {
        onRequestDocumentPassword();
    }

    /**
     * Provide the document with the necessary password.
     * <p>
     *     This method is called to provide the document with the necessary password.
     * </p>
     * @param  password The password provided by the caller.
     */
    @Override
    public void setDocumentPassword(String password) {
        document.setDocumentPassword(password);
    }

    /**
     * Custom key/value request license.
     * <p>
     *     This method is called when a DPDoc custom license key/value request is generated.
     * </p>
     * @param  name The custom license key.
     * @param  value The custom license value.
     */
    @Override
    public void requestLicense(String name, String value) {

    }

    @Override
    public Location getLocationFromBookmark(String bookmark){
        return LocationWrapper.wrap(document.getLocationFromBookmark(bookmark));
    }

    @Override
    public Location getLocationFromPage(double page){
        return LocationWrapper.wrap(document.getLocationFromPagePosition(page));
    }

    @Override
    public TOCItem getTocRoot(){
        return new TOCItemImpl(document.getTocRoot());
    }

    @Override
    public int getPageCount(){
        return document.getPageCount();
    }

    @Override
    public String getText(Location from, Location to){
        // Both wrappers are converted to SDK locations against this document before the text
        // between them is read.
        com.talmetix.android.adobe.rmsdk.dpdoc.Location dpFrom = LocationWrapper.toLocation(document, from);
        com.talmetix.android.adobe.rmsdk.dpdoc.Location dpTo = LocationWrapper.toLocation(document, to);
        return document.getText(dpFrom, dpTo);
    }

    @Override
    public Location getBeginning(){
        return LocationWrapper.wrap(document.getBeginning());
    }

    @Override
    public Location getEnd(){
        return LocationWrapper.wrap(document.getEnd());
    }

    protected TaskRunnable<SearchResultImpl> onCreateSearchRunnable(com.talmetix.android.adobe.rmsdk.dpdoc.Location start, com.talmetix.android.adobe.rmsdk.dpdoc.Location end, String query){
        return new SearchRunnable(document, start, end, query);
    }

    @Override
    public void startSearch(Location start, Location end, String query, final OnSearchResultListener onSearchResultListener){
        // Start and end must be LocationWrapper instances from this fragment, or the cast throws
        // ClassCastException.
        searchRunnable = onCreateSearchRunnable(((LocationWrapper)start).getLocation(), ((LocationWrapper)end).getLocation(), query);
        searchRunnable.setOnTaskRunnableListener(new TaskRunnable.OnTaskRunnableListener<SearchResultImpl>() {
            public final String TAG = TaskRunnable.OnTaskRunnableListener.class.getSimpleName();
            @Override
            public void onStart() {
                onSearchResultListener.onSearchStart();
            }

            @Override
            public void onStop() {
                onSearchResultListener.onSearchStop();
            }

            @Override
            public void onResult(SearchResultImpl searchResult) {
                onSearchResultListener.onResult(searchResult);
            }

            // List results are ignored; only single results reach the listener.
            @Override
            public void onResult(List<SearchResultImpl> list) {

            }
        });

        // Each search runs on its own new thread, so the UI thread is not blocked.
        Thread thread = new Thread(searchRunnable);
        thread.start();
    }

    @Override
    public void stopSearch(){
        if (searchRunnable != null) {
            searchRunnable.getThread().interrupt();
        }
    }


    /**
     * Search continues until its thread is interrupted; background processing is never allowed.
     */
    @Override
    public boolean canContinueProcessing(dpdoc.ProcessingKind processingKind) {
        if(processingKind.equals(dpdoc.ProcessingKind.PK_SEARCH)){
            // Returns false once stopSearch has interrupted the search thread, which tells the SDK
            // to abandon the running search.
            return !searchRunnable.getThread().isInterrupted();
        }else if(processingKind == dpdoc.ProcessingKind.PK_BACKGROUND){
            // Background processing is always refused; any other kind may continue.
            return false;
        }
        return true;
    }

    protected AdobeView getAdobeView(){
        return (AdobeView)getContainer().getView();
    }

    @Override
    public void onStop(){
        super.onStop();
        AdobeView adobeView = getAdobeView();
        // The renderer is borrowed from the view and always handed back, even when it is null.
        Renderer renderer = adobeView.takeRenderer();
        if(renderer != null) {
            renderer.hibernate();
        }
        adobeView.returnRenderer(renderer);
    }

    @Override
    public void onResume(){
        super.onResume();
        AdobeView adobeView = getAdobeView();
        // Mirrors onStop: the renderer hibernated there is woken here.
        Renderer renderer = adobeView.takeRenderer();
        if(renderer != null) {
            renderer.wakeUp();
        }
        adobeView.returnRenderer(renderer);
    }
}
