/*
 * Maps DRM workflow bit flags between raw int masks and EnumSet<DRMWorkflow>. Each constant
 * carries one bit, except DW_ALL_POSSIBLE, whose mask has all 32 bits set.
 */
package com.talmetix.android.adobe.rmsdk.dpdrm;

import java.util.EnumSet;
import java.util.Iterator;

public class dpdrm {

    static public enum DRMWorkflow {
        DW_SIGN_IN(0x1),
        DW_AUTH_SIGN_IN(0x2),
        DW_ADD_SIGN_IN(0x4),
        DW_ACTIVATE(0x10),
        DW_FULFILL(0x20),
        DW_ENABLE_CONTENT(0x40),
        DW_LOAN_RETURN(0x80),
        DW_UPDATE_LOANS(0x100),
        DW_DOWNLOAD(0x200),
        DW_JOIN_ACCOUNTS(0x400),
        DW_GET_CREDENTIAL_LIST(0x800),
        DW_NOTIFY(0x1000),
        DW_DEACTIVATE(0x2000),
        DW_SYNCTOCLOUD(0x4000),
        DW_SYNCTODEVICE(0x8000),
        DW_ALL_POSSIBLE(0xFFFFFFFF);

        private final int _value;

        DRMWorkflow(int val) {
            _value = val;
        }

        public int getValue() {
            return _value;
        }

        /**
         * Returns the constant whose value equals v exactly, or null. A combined mask such as 0x30
         * matches nothing, while -1 matches DW_ALL_POSSIBLE.
         */
        public static DRMWorkflow fromValue(int v) {
            for (int i=0; i<values().length; i++) {
                DRMWorkflow c = values()[i];
                if (c.getValue() == v) {
                    return c;
                }
            }
            return null;
        }

        public static EnumSet<DRMWorkflow> toEnumSet(int bits) {
            EnumSet<DRMWorkflow> ws = EnumSet.noneOf(com.talmetix.android.adobe.rmsdk.dpdrm.dpdrm.DRMWorkflow.class);
            // The bound skips the last constant, so DW_ALL_POSSIBLE must stay last; otherwise any
            // positive mask would also match it. Example: bits 0x30 yields {DW_ACTIVATE,
            // DW_FULFILL}.
            for (int i = 0; i < values().length-1/*remove AllPossible workflows*/; i++) {
                DRMWorkflow workflow = values()[i];
                if(0<(workflow.getValue() & bits))
                    ws.add(workflow);
            }
            return ws;
        }

        /**
         * ORs the values of every member. An empty set gives 0, and a set holding DW_ALL_POSSIBLE
         * gives -1.
         */
        public static int toInt(EnumSet<DRMWorkflow> bitmask) {
            int iFlags = 0;
            Iterator<DRMWorkflow> iterator = bitmask.iterator();
            if (iterator.hasNext()) {
                iFlags = iterator.next().getValue();
                while(iterator.hasNext())
                    iFlags |= iterator.next().getValue();
            }
            return iFlags;
        }
    }
}
