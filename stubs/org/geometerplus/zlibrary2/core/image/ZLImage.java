/*
 * Stand-in for the text engine's image type (the engine itself is not in this project).
 */
package org.geometerplus.zlibrary2.core.image;

public interface ZLImage {
}
