package com.talmetix.android.adobe.rmsdk.dpdrm;

import java.util.Date;

/** The Activation class represents a single activation in the RMSDK RM Module. */
@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class Activation {
    // Six fields for one activation in native order: 0 user ID, 1 device ID, 2 expiration as a
    // Long, 3 authority, 4 username, 5 credentials flag as a Boolean. The getters cast by
    // position, so this order must not change.
    private Object[] _params;
    private int _index;

    @SuppressWarnings("unused")
    private Activation() { }

    // index is this activation's position in the list from DRMProcessor.getActivations. It is
    // passed back to native code to choose the activation to deactivate.
    Activation(Object[] params, int index) {
        _params = params;
        _index = index;
    }

    /**
     * The ID assigned to the user (or anonymous user, a unique ID generated for the end-user).
     * @return Returns NULL if an Error occurred, String otherwise.
     */
    public String getUserID() { return (String)_params[0]; }

    /**
     * An identifier for the device.
     * @return Returns NULL if an Error occurred, String otherwise.
     */
    public String getDeviceID() { return (String)_params[1]; }

    /**
     * The authority, most commonly a server for which the activation is valid.
     * @return Returns NULL if an Error occurred, String otherwise.
     */
    public String getAuthority() { return (String)_params[3]; }

    /**
     * End-user's username (if available)
     * @return Returns NULL if an Error occurred, String otherwise.
     */
    public String getUsername() { return (String)_params[4]; }

    /**
     * True if user credentials are present, false otherwise.
     */
    public boolean hasCredentials() { return (Boolean)_params[5]; }

    /**
     * Date at which activation is not considered valid.
     */
    public Date getExpiration() {
        // Milliseconds since the epoch. A null entry throws NullPointerException on unboxing.
        long l = (Long)_params[2];
        return new Date(l);
    }

    int getIndex() {
        return this._index;
    }
}
