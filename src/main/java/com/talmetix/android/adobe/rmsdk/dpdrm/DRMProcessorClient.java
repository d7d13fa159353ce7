package com.talmetix.android.adobe.rmsdk.dpdrm;

import com.talmetix.android.adobe.rmsdk.ReleasableNativeObject;

/**
 *  Receives callbacks from native code through the Java methods:
 * reportWorkflowProgress()
 * reportWorkflowError()
 * reportFollowUpURL()
 * workflowsDone()
 */
final class DRMProcessorClient extends ReleasableNativeObject {
    /**
     * May be null, in which case callbacks are dropped.
     */
    private DRMProcessor.OnDRMProcessorListener _onDRMProcessorListener = null;

    /**
     * Throws NullPointerException if native creation fails.
     */
    public DRMProcessorClient() {
        setNativeHandle(nativeCreate());

        if (!isValid()) {
            throw new NullPointerException("Cannot create object in native code");
        }
    }

    public void setOnDRMProcessorListener(DRMProcessor.OnDRMProcessorListener onDRMProcessorListener) {
        this._onDRMProcessorListener = onDRMProcessorListener;
    }

    @Override
    protected void onRelease(long handle) {
        nativeRelease(handle);
    }

    /**
     * This method is invoked at the discretion of native code.
     * @param workflowID    DRMWorkflow (number) identifying workflow.
     * @param label         String identifying step in workflow.
     * @param percent       Double (number) between 0.0 and 100.0 indicating progress.
     */
    public void reportWorkflowProgress(int workflowID, String label, double percent) {
        // Callbacks that arrive after release are ignored.
        if (isValid()) {
            // Read once into a local, so the null check and the call use the same listener even if
            // it is replaced in between.
            DRMProcessor.OnDRMProcessorListener listener = this._onDRMProcessorListener;
            if (listener != null) {
                listener.reportWorkflowProgress(dpdrm.DRMWorkflow.fromValue(workflowID), label, percent);
            }
        }
    }

    /**
     * This method is invoked at the discretion of native code.
     * @param workflowID    DRMWorkflow (number) identifying workflow.
     * @param errorString   String with error information.
     */
    public void reportWorkflowError(int workflowID, String errorString) {
        if (isValid()) {
            DRMProcessor.OnDRMProcessorListener listener = this._onDRMProcessorListener;
            if (listener != null) {
                listener.reportWorkflowError(dpdrm.DRMWorkflow.fromValue(workflowID), errorString);
            }
        }
    }

    /**
     * This method is invoked at the discretion of native code.
     * @param workflowID    DRMWorkflow (number) identifying workflow.
     * @param url           Followup URL for a workflow, such as HydrationUrl for pre
     *                      fulfillment.
     */
    public void reportFollowUpURL(int workflowID, String url) {
        if (isValid()) {
            DRMProcessor.OnDRMProcessorListener listener = this._onDRMProcessorListener;
            if (listener != null) {
                listener.reportFollowUpURL(dpdrm.DRMWorkflow.fromValue(workflowID), url);
            }
        }
    }

    /**
     * This method is invoked at the discretion of native code.
     * @param workflowIDs   Bit flags of DRMWorkflow values.
     * @param pdData        Activityset blob for a workflow whenever valid. The
     *                      activity set can be used to activate a server for an anonymous
     *                      user.
     */
    public void workflowsDone(int workflowIDs, byte[] pdData) {
        if (isValid()) {
            DRMProcessor.OnDRMProcessorListener listener = this._onDRMProcessorListener;
            if (listener != null) {
                // Unlike the other callbacks, workflowIDs is a bit mask, so it becomes a set
                // rather than a single workflow.
                listener.workflowsDone(dpdrm.DRMWorkflow.toEnumSet(workflowIDs), pdData);
            }
        }
    }

    private native long nativeCreate();

    private static native void nativeRelease(long handle);
}
