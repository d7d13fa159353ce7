/*
 * Callback pair that reports the start and then the end of a parse.
 */
package pl.selnorix.staticScroll;

public interface OnParseEndCallback {
    void onParseStart();

    void onParseEnd();
}
