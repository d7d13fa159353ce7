/*
 * Stand-in for the text engine's selection handles (the engine itself is not in this project).
 */
package org.geometerplus.zlibrary2.core.view;

public enum SelectionCursor {
    Left, Right
}
