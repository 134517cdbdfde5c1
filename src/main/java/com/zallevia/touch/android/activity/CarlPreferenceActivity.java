/*
 * Base preference screen that, unless setAdjustOrientation(false) is called before onCreate, lets
 * TabletUtils adjust the screen orientation when the activity is created.
 */
package com.zallevia.touch.android.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zallevia.touch.android.utils.TabletUtils;

public abstract class CarlPreferenceActivity extends PreferenceActivity
		implements CarlActivityInterface {

    private boolean adjustOrientation = true;

    @Override
    public void setAdjustOrientation(boolean adjustOrientation) {
        this.adjustOrientation = adjustOrientation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The flag is read only here, so changing it after onCreate has no effect.
        if (adjustOrientation) {
            TabletUtils.adjustActivityOrientationIfNeeded(this);
        }

    }
}
