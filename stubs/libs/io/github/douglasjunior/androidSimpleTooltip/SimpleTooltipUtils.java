/*
 * Stand-in for io.github.douglasjunior.androidSimpleTooltip.SimpleTooltipUtils of the
 * android-simple-tooltip library, which is not served here. Written from the app's calls
 * (LoginEmailActivity, adapters.EventosAdapter).
 */
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.res.Resources;

public final class SimpleTooltipUtils {

    public static float pxFromDp(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
