/*
 * A list of error strings that also reports errors, fatal errors and warnings.
 */
package com.talmetix.android.adobe.rmsdk.dp;

import java.util.List;

public interface ErrorList extends List<String> {
    public boolean hasErrors();
    public boolean hasFatalErrors();
    public boolean hasWarnings();
}
