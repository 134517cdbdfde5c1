/*
 * Base for stock helpers that exposes a bundle builder; the two-argument constructor keeps neither
 * argument, so subclasses assign bundleBuilder themselves.
 */
package com.zallevia.touch.android.activity.helper;

import android.os.Bundle;

public abstract class AbstractStockHelper {
	
	protected AbstractStockBundleBuilder bundleBuilder;
	public AbstractStockBundleBuilder getBundleBuilder() {
		return bundleBuilder;
	}
	public void setBundleBuilder(AbstractStockBundleBuilder bundelBuilder) {
		this.bundleBuilder = bundelBuilder;
	}
	
	public AbstractStockHelper() {
		
	}

	public AbstractStockHelper(Bundle bundle, String stockEnum) {
	}
	
}
