/*
 * Adapts activities to tablet screens. adjustActivityOrientationIfNeeded locks small tablets to
 * landscape. setActivityAsPopupIfNeeded turns activities with a translucent theme into a dimmed
 * floating window on wide screens. updateWindowPopupIfNeeded reapplies the popup size after a
 * configuration change, using the same popup test.
 */
package com.zallevia.touch.android.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

public final class TabletUtils {

    static final boolean TABLET_FAKE_MODE = false;

    protected static final int TABLET_MIN_WIDTH_DP = 600;
    protected static final int TABLET_PORTRAIT_MIN_WIDTH_DP = 720;
    protected static final float TABLET_ACTIVITY_POPUP_DIM = 0.5f;
    protected static final int TABLET_ACTIVITY_POPUP_HEIGHT_MARGIN = 28;
    protected static final double TABLET_ACTIVITY_POPUP_WIDTH_RATIO = 0.625;


    public static void adjustActivityOrientationIfNeeded(final Activity activity) {

        final Configuration config = activity.getResources().getConfiguration();
        // Only smallest widths from 600 up to 719 dp are forced to landscape: 640 dp locks, while
        // 480 or 800 dp leaves the orientation unchanged.
        if (config.smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP && config.smallestScreenWidthDp < TABLET_PORTRAIT_MIN_WIDTH_DP) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public static void setActivityAsPopupIfNeeded(final Activity activity) {
        final Configuration config = activity.getResources().getConfiguration();

        if (isPopupNeeded(activity, config)) {
            // Android requires requestWindowFeature before the content view is set, so this method
            // must run before setContentView.
            activity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.alpha = 1.0f;
            params.dimAmount = TABLET_ACTIVITY_POPUP_DIM;

            activity.getWindow().setAttributes(params);

            setPopupWindowSize(activity, config);
        }
    }

    private static boolean isPopupNeeded(final Activity activity, final Configuration config) {
        final Resources.Theme theme = activity.getTheme();
        final TypedValue a = new TypedValue();
        theme.resolveAttribute(android.R.attr.windowIsTranslucent, a, false);

        // Both conditions are needed: a theme whose windowIsTranslucent is set, and a current
        // screen width of at least 600 dp (unlike the orientation check, which uses the smallest
        // width).
        return a.data != 0 && (config.screenWidthDp >= TABLET_MIN_WIDTH_DP || TABLET_FAKE_MODE);
    }

    private static void setPopupWindowSize(final Activity activity, final Configuration config) {
        // use 62.5% of the screen width and 100% minus 28 dp in height
        final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        final float scale = metrics.density;

        // For example, a 1280x800 dp screen at density 2 gives width round(1280 × 0.625 × 2) =
        // 1600 px and height round((800 − 28) × 2) = 1544 px.
        final int width = (int) Math.round(config.screenWidthDp
                * TABLET_ACTIVITY_POPUP_WIDTH_RATIO * scale);
        final int height = Math.round((config.screenHeightDp
                - TABLET_ACTIVITY_POPUP_HEIGHT_MARGIN) * scale);

        activity.getWindow().setLayout(width, height);
    }

    public static void updateWindowPopupIfNeeded(final Activity activity, final Configuration config) {
        if (isPopupNeeded(activity, config)) {
            setPopupWindowSize(activity, config);
        }
    }
}
