/*
 * Holds the Bundle that subclasses fill with search parameters for an item, a location, a material
 * or a task; populateBundles runs only the item variant.
 */
package com.zallevia.touch.android.activity.helper;

import android.os.Bundle;

public abstract class AbstractStockBundleBuilder {

	/**
	 * Every populate method writes into this bundle in place; it stays null after the no-argument
	 * constructor until setBundle is called.
	 */
	private Bundle bundle;

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public AbstractStockBundleBuilder() {
	}
	
	public AbstractStockBundleBuilder(Bundle bundle) {
		this.bundle = bundle;
	}

	public abstract void fillBundlesForItem();

	public abstract void populateBundlesForLocation(String itemCode);
	
	public abstract void populateBundlesForMaterial(String materialCode, String itemCode);
	
	public abstract void populateBundlesForTask(String taskCode, String materialCode, String itemCode);
	
	public void populateBundles(){
		fillBundlesForItem();
	}
	
}
