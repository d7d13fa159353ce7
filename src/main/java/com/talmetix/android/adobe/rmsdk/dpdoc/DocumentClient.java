/*
 * Owns a native object whose handle Document passes into its own native creation. It relays
 * document callbacks to a replaceable OnDocumentListener, turning int codes into dpdoc enums.
 * Every relay first checks isValid and a non-null listener, so after release callbacks are
 * dropped.
 */
package com.talmetix.android.adobe.rmsdk.dpdoc;

import com.talmetix.android.adobe.rmsdk.ReleasableNativeObject;

class DocumentClient extends ReleasableNativeObject {
    private Document.OnDocumentListener _onDocumentListener = null;

    /*package*/ DocumentClient( Document.OnDocumentListener onDocumentListener ) {
        // Runs the no-argument constructor first, so the native object exists before the listener
        // is stored.
        this();
        _onDocumentListener = onDocumentListener;
    }

    @Override protected void onRelease(long nativeHandle) {
        nativeRelease(nativeHandle);
    }

    public void setOnDocumentListener( Document.OnDocumentListener onDocumentListener ) {
        _onDocumentListener = onDocumentListener;
    }

    /**
     * The enum lookup runs before the checks, so an out-of-range code throws even after release.
     * With no listener or after release it applies the same rule as SimpleOnDocumentListener and
     * refuses only background work.
     */
    public boolean canContinueProcessing ( int processingKind ) {
        dpdoc.ProcessingKind pk = dpdoc.ProcessingKind.values()[processingKind];
        if( isValid() && _onDocumentListener != null )
            return _onDocumentListener.canContinueProcessing(pk);
        if( pk == dpdoc.ProcessingKind.PK_BACKGROUND )
            return false;
        return true;
    }

    public void reportDocumentError ( String errorText ){
        if( isValid() && _onDocumentListener != null )
            _onDocumentListener.reportDocumentError(errorText);
    }

    public void requestDocumentPassword (){
        if( isValid() && _onDocumentListener != null )
            _onDocumentListener.requestDocumentPassword();
    }

    public void reportLoadingState ( int loadingState ){
        if( isValid() && _onDocumentListener != null )
            _onDocumentListener.reportLoadingState(dpdoc.LoadingState.fromValue(loadingState));
    }

    public void requestLicense( String issuingAuthority, String encodedRequestXML){
        if( isValid() && _onDocumentListener != null )
            _onDocumentListener.requestLicense(issuingAuthority, encodedRequestXML);
    }

    public void reportErrorListChange(){
        if( isValid() && _onDocumentListener != null )
            _onDocumentListener.reportErrorListChange();
    }

    /*package*/ DocumentClient() {
        // Native creation failure throws NullPointerException, so no DocumentClient exists without
        // a native object.
        setNativeHandle( nativeCreate() );
        if( !isValid() )
            throw new NullPointerException( "Cannot create object in native code" );
    }

    private native long nativeCreate();
    private static native void nativeRelease(long nativeHandle);
}
