package com.talmetix.android.adobe.rmsdk.dpdrm;

import com.talmetix.android.adobe.rmsdk.ReleasableNativeObject;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.TimeZone;

/**
 * DRMProcessor implements the public DRMProcessor interface.  It provides facilities for dealing
 * with accessing protected documents and managing users.
 */
@SuppressWarnings("unused")
public final class DRMProcessor extends ReleasableNativeObject {
    public static final String TAG = DRMProcessor.class.getSimpleName();

    /**
     * One shared instance. onRelease clears it, so the next createDRMProcessor call builds a new
     * one.
     */
    private static DRMProcessor _instance = null;
    /**
     * Created first because its native handle is passed to nativeCreate, and native callbacks
     * reach Java through it.
     */
    private DRMProcessorClient _drmProcessorClient = new DRMProcessorClient();

    /**
     * Throws NullPointerException if native creation does not yield a valid handle.
     */
    private DRMProcessor(OnDRMProcessorListener onDRMProcessorListener) throws NullPointerException {
        _drmProcessorClient.setOnDRMProcessorListener(onDRMProcessorListener);
        setNativeHandle(nativeCreate(_drmProcessorClient.getNativeHandle()));

        if (!isValid()) {
            throw new NullPointerException("Cannot create object in native code");
        }
    }

    /**
     * The listener applies only when no instance exists yet. Later calls return the existing
     * processor and ignore the argument; use setOnDRMProcessorListener to change it.
     */
    public static DRMProcessor createDRMProcessor(OnDRMProcessorListener onDRMProcessorListener) {
        if (_instance == null) {
            _instance = new DRMProcessor(onDRMProcessorListener);
        }
        return _instance;
    }

    /**
     * Does nothing once the processor is released.
     */
    public void setOnDRMProcessorListener(OnDRMProcessorListener onDRMProcessorListener) {
        if (isValid()) {
            _drmProcessorClient.setOnDRMProcessorListener(onDRMProcessorListener);
        }
    }

    @Override
    protected void onRelease(long handle) {
        // The native processor is released before the client whose handle it was created with.
        nativeRelease(getNativeHandle());
        _drmProcessorClient.release();
        // Lets createDRMProcessor build a fresh processor afterwards.
        _instance = null;
    }

    /**
     * Init given DRM processing workflows.
     * @param flags Workflow operations to perform.
     * @param publisherID The publisher ID of a document to facilitate DRM transaction.
     * @return Returns NULL if an Error occurred, a EnumSet<DRMWorkflow> otherwise.
     */
    public EnumSet<dpdrm.DRMWorkflow> initWorkflows(EnumSet<dpdrm.DRMWorkflow> flags, byte[] publisherID) {
        // flags must not be null. The returned mask is turned back into a set of workflows.
        if (isValid()) {
            return dpdrm.DRMWorkflow.toEnumSet(nativeInitWorkflows(getNativeHandle(), dpdrm.DRMWorkflow.toInt(flags), publisherID));
        }
        return null;
    }

    /**
     * @param flags
     *            Flags for DRM operations to start.
     */
    public void startWorkflows(EnumSet<dpdrm.DRMWorkflow> flags) {
        if (isValid()) {
            nativeStartWorkflows(getNativeHandle(), dpdrm.DRMWorkflow.toInt(flags));
        }
    }

    /**
     * Init sign in workflow.
     * @param username End-user's username.
     * @param password End-user's password.
     * @param authority End-user's authority.
     * The identity information for the end-user. Specify NULL to sign in as an
     * anonymous user.
     * @return Returns NULL if an Error occurred, a EnumSet<DRMWorkflow> otherwise.
     */
    public EnumSet<dpdrm.DRMWorkflow> initSignInWorkflow(EnumSet<dpdrm.DRMWorkflow> flags, String username, String password, String authority) {
        if (isValid()) {
            return dpdrm.DRMWorkflow.toEnumSet(nativeInitSignInWorkflow(getNativeHandle(), dpdrm.DRMWorkflow.toInt(flags), username, password, authority));
        }
        return null;
    }

    public EnumSet<dpdrm.DRMWorkflow> initSyncToDeviceWorkflow(EnumSet<dpdrm.DRMWorkflow> flags, Date fromDate, Date toDate, boolean forceFlush) {
        if (isValid()) {
            String fromString = "";
            String toString = "";
            // The offset is literal text, so the formatter must use UTC for it to be true. For
            // example new Date(0) becomes 1970-01-01T00:00:00+00:00.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'");

            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

            // A null date is sent to native code as an empty string.
            if (fromDate != null) {
                fromString = formatter.format(fromDate);
            }
            if (toDate != null) {
                toString = formatter.format(toDate);
            }

            return dpdrm.DRMWorkflow.toEnumSet(nativeInitSyncToDeviceWorkflow(getNativeHandle(), dpdrm.DRMWorkflow.toInt(flags), fromString, toString, forceFlush));
        }
        return null;
    }

    public void setUser(String user) {
        if (isValid()) {
            nativeSetUser(getNativeHandle(), user);
        }
    }

    public void reset() {
        if (isValid()) {
            nativeReset(getNativeHandle());
        }
    }

    /**
     * Returns null if released or if native code gives no array; otherwise one Activation per six
     * entries.
     */
    public List<Activation> getActivations() {
        if (isValid()) {
            Object[] array = nativeGetActivations(getNativeHandle());

            if (array != null) {
                List<Activation> activations = new ArrayList<Activation>();
                List<Object> list = Arrays.asList(array);

                // Native code returns six consecutive fields per activation
                int i = 0;
                int iActivationNumber = 0;
                while (i < list.size()) {
                    // The array length must be a multiple of six, or subList throws
                    // IndexOutOfBoundsException. For example 12 entries give two activations,
                    // indices 0 and 1, from entries 0 to 5 and 6 to 11.
                    int iEnd = i + 6;
                    List<Object> oActivation = list.subList(i, iEnd);

                    // toArray copies the slice, so each Activation keeps its own six-element
                    // array.
                    Activation a = new Activation(oActivation.toArray(), iActivationNumber);
                    activations.add(a);

                    i = iEnd;
                    ++iActivationNumber;
                }
                return activations;
            }
        }
        return null;
    }

    public void setPartition(URI partition) {
        if (isValid()) {
            // partition must be an absolute file: URI, or File(URI) throws
            // IllegalArgumentException.
            File dir = new File(partition);

            // mkdirs returns false when the directory already exists, so isDirectory covers that
            // case. If neither holds, the partition is not set and nothing is reported.
            if (dir.mkdirs() || dir.isDirectory()) {
                nativeSetPartition(getNativeHandle(), dir.toURI().toString());
            }
        }
    }

    public String getFulfillmentID() {
        if (isValid()) {
            return nativeGetFulfillmentID(getNativeHandle());
        }
        return null;
    }

    /**
     * Each item holds only this processor and its position, and reads metadata through the
     * processor. A count of zero or less gives an empty list.
     */
    public List<FulfillmentItem> getFulfillmentItems() {
        if (isValid()) {
            int numFulfillmentItems = nativeGetFulfilmentItems(getNativeHandle());
            List<FulfillmentItem> fulfillmentItems = new ArrayList<FulfillmentItem>();

            for (int i = 0; i < numFulfillmentItems; ++i) {
                fulfillmentItems.add(new FulfillmentItem(this, i));
            }
            return fulfillmentItems;
        }
        return null;
    }

    public boolean isReturnable() {
        if (isValid()) {
            return nativeIsReturnable(getNativeHandle());
        }
        return false;
    }

    public byte[] calculatePasshash(String username, String password) {
        if (isValid()) {
            return nativeCalculatePasshash(getNativeHandle(), username, password);
        }
        return null;
    }

    public void providePasshash(byte[] passhash) {
        if (isValid()) {
            nativeProvidePasshash(getNativeHandle(), passhash);
        }
    }

    /**
     * toDeactivate must not be null and should come from getActivations; only its position is
     * passed to native code.
     */
    public EnumSet<dpdrm.DRMWorkflow> initDeactivateWorkflow(EnumSet<dpdrm.DRMWorkflow> flags, Activation toDeactivate, String username, String password) {
        if (isValid()) {
            int activation = toDeactivate.getIndex();
            return dpdrm.DRMWorkflow.toEnumSet(nativeInitDeactivateWorkflow(getNativeHandle(), dpdrm.DRMWorkflow.toInt(flags), activation, username, password));
        }
        return null;
    }

    private native long nativeCreate(long handle);

    private static native void nativeRelease(long handle);

    private static native int nativeInitWorkflows(long handle, int flags, byte[] publisherID);

    private static native void nativeStartWorkflows(long handle, int flags);

    private static native int nativeInitSignInWorkflow(long handle, int flags, String username, String password, String authority);

    private static native int nativeInitSyncToDeviceWorkflow(long handle, int flags, String fromString, String toString, boolean forceFlush);

    private static native void nativeSetUser(long handle, String user);

    private static native void nativeReset(long handle);

    private static native Object[] nativeGetActivations(long handle);

    private static native void nativeSetPartition(long handle, String partition);

    private static native String nativeGetFulfillmentID(long handle);

    private static native int nativeGetFulfilmentItems(long handle);

    private static native boolean nativeIsReturnable(long handle);

    private static native byte[] nativeCalculatePasshash(long handle, String username, String password);

    private static native void nativeProvidePasshash(long handle, byte[] passhash);

    private static native int nativeInitDeactivateWorkflow(long handle, int flags, int activation, String username, String password);


    public interface OnDRMProcessorListener {
        /**
         * This method is invoked at the discretion of native code.
         * @param workflow  DRMWorkflow (number) identifying workflow.
         * @param label     String identifying step in workflow.
         * @param percent   Double (number) between 0.0 and 100.0 indicating progress.
         */
        void reportWorkflowProgress(dpdrm.DRMWorkflow workflow, String label, double percent);

        /**
         * This method is invoked at the discretion of native code.
         * @param workflow      DRMWorkflow (number) identifying workflow.
         * @param errorString   String with error information.
         */
        void reportWorkflowError(dpdrm.DRMWorkflow workflow, String errorString);

        /**
         * This method is invoked at the discretion of native code.
         * @param workflow  DRMWorkflow (number) identifying workflow.
         * @param url       Followup URL for a workflow, such as HydrationUrl for pre
         *                  fulfillment.
         */
        void reportFollowUpURL(dpdrm.DRMWorkflow workflow, String url);

        /**
         * This method is invoked at the discretion of native code.
         * @param workflows Set of finished DRMWorkflow values.
         * @param pdData    Activityset blob for a workflow whenever valid. The
         *                  activity set can be used to activate a server for an anonymous
         *                  user.
         */
        void workflowsDone(EnumSet<dpdrm.DRMWorkflow> workflows, byte[] pdData);
    }
}
