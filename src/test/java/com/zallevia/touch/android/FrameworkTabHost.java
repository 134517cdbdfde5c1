/*
 * Test set-up: Robolectric's own TabHost shadow keeps tabs in a list of its own, and its addTab
 * never selects the first tab as the framework's does (nor tells the OnTabChangeListener). These
 * shadows, named in robolectric.properties, shadow nothing, so the framework's TabHost runs whole.
 */
package com.zallevia.touch.android;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class FrameworkTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
