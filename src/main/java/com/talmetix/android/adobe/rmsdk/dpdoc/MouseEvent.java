/*
 * Mouse input event with a position, event type, button and modifier set. The shorter constructors
 * default to a left-button click with no modifiers.
 */
package com.talmetix.android.adobe.rmsdk.dpdoc;

import java.util.EnumSet;

public class MouseEvent implements Event {
    private int _x;
    private int _y;
    private dpdoc.MouseEventType _mouseEventType;
    private dpdoc.MouseButton _mouseButton;
    private EnumSet<dpdoc.ModifierFlags> _modifierFlagsEnumSet;

    public MouseEvent(int x, int y) {
        this(x, y, dpdoc.MouseEventType.MOUSE_CLICK, dpdoc.MouseButton.MB_LEFT);
    }

    public MouseEvent(int x, int y, dpdoc.MouseEventType mouseEventType, dpdoc.MouseButton mouseButton) {
        _x = x;
        _y = y;
        _mouseEventType = mouseEventType;
        _mouseButton = mouseButton;
        _modifierFlagsEnumSet = EnumSet.noneOf(dpdoc.ModifierFlags.class);
    }

    public MouseEvent(int x, int y, dpdoc.MouseEventType mouseEventType, dpdoc.MouseButton mouseButton, EnumSet<dpdoc.ModifierFlags> modifierFlagsEnumSet) {
        this(x, y, mouseEventType, mouseButton);
        // Replaces the empty set with the given set's reference. getModifiers returns that same
        // object, so later changes to it show through.
        _modifierFlagsEnumSet = modifierFlagsEnumSet;
    }

    public dpdoc.EventKind getEventKind() {
        return dpdoc.EventKind.EK_MOUSE;
    }

    /**
     * The type is reported as the MouseEventType ordinal, so it depends on the enum's declaration
     * order.
     */
    public int getEventType() {
        return _mouseEventType.ordinal();
    }

    public int getX() {
        return _x;
    }

    public int getY() {
        return _y;
    }

    public dpdoc.MouseButton getButton() {
        return _mouseButton;
    }

    public EnumSet<dpdoc.ModifierFlags> getModifiers() {
        return _modifierFlagsEnumSet;
    }
}
