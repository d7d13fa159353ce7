/*
 * Converts stream capability flags between int bit masks, as passed by native callers of
 * NetProvider, and EnumSet<StreamCapabilities>. Each constant is a single bit.
 */
package com.talmetix.android.adobe.rmsdk.dpio;

import java.util.EnumSet;
import java.util.Iterator;

public class dpio {

    public enum StreamCapabilities {
        SC_SYNCHRONOUS(0x1),
        SC_BYTE_RANGE(0x2),
        SC_MAPPABLE(0x4);

        private final int _value;
        StreamCapabilities(int v) {
            _value = v;
        }
        public int getValue() {
            return _value;
        }
        /**
         * Matches one exact value only, so a combined mask such as 3 returns null.
         */
        public static StreamCapabilities fromValue(int v) {
            for (int i=0; i<values().length; i++) {
                StreamCapabilities c = values()[i];
                if (c.getValue() == v) {
                    return c;
                }
            }
            return null;
        }

        /**
         * Tests each constant's bit against the mask. Example: bits 5 gives {SC_SYNCHRONOUS,
         * SC_MAPPABLE}, and a mask with none of the low three bits set gives an empty set.
         */
        public static EnumSet<StreamCapabilities> toEnumSet(int bits) {
            EnumSet<StreamCapabilities> ws = EnumSet.noneOf(com.talmetix.android.adobe.rmsdk.dpio.dpio.StreamCapabilities.class);
            for (int i = 0; i < values().length; i++) {
                StreamCapabilities w = values()[i];
                if(0<(w.getValue() & bits))
                    ws.add(w);
            }
            return ws;
        }

        /**
         * Inverse of toEnumSet: ORs the members' bits, so {SC_SYNCHRONOUS, SC_BYTE_RANGE} gives 3
         * and an empty set gives 0.
         */
        public static int toInt(EnumSet<StreamCapabilities> bitmask) {
            int iFlags = 0;
            Iterator<StreamCapabilities> iterator = bitmask.iterator();
            if (iterator.hasNext()) {
                iFlags = iterator.next().getValue();
                while(iterator.hasNext())
                    iFlags |= iterator.next().getValue();
            }
            return iFlags;
        }
    }
}
