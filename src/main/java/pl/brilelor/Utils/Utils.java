/*
 * Reports whether the context's current resource configuration lays out right to left;
 * ViewConfiguration uses it for its default RTL flag.
 */
package pl.brilelor.Utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

public class Utils
{
    public static boolean isRTL(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
