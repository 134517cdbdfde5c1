package com.zallevia.touch.android.activity;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.zallevia.touch.android.scan.ScanManager;
import com.zallevia.touch.android.scan.ScanManagerFactory;
import com.zallevia.touch.android.scan.ScanVisitable;
import com.zallevia.touch.android.utils.TabletUtils;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class CarlActivity extends Activity implements
		CarlActivityInterface, ScanVisitable {

	private ScanManager scanManager;

	/**
	 * Read in onCreate, so setAdjustOrientation only has an effect when called before this class's
	 * onCreate runs.
	 */
	private boolean adjustOrientation = true;

	@Override
	public void setAdjustOrientation(boolean adjustOrientation) {
		this.adjustOrientation = adjustOrientation;
	}

	/**
	 * Weak references keep attached fragments from being retained. Entries are never removed, and
	 * cleared ones are simply skipped.
	 */
	private LinkedList<WeakReference<ScanVisitable>> fragmentsScanListeners = new LinkedList<WeakReference<ScanVisitable>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (adjustOrientation) {
			TabletUtils.adjustActivityOrientationIfNeeded(this);
		}

		// The factory may return null, which is why register and unregister are guarded.
		scanManager = ScanManagerFactory.create(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Active le scan de QR Code
		if (scanManager != null) {
			scanManager.register();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Désactive le scan de QR Code
		if (scanManager != null) {
			scanManager.unregister();
		}
	}

	@Override
	public boolean onScanResultReceived(String scanResult) {

		return notifyScanResultToFragments(scanResult);

	}

	@Override
	public void onAttachFragment(Fragment fragment) {

		if (fragment instanceof ScanVisitable) {
			fragmentsScanListeners.add(new WeakReference<ScanVisitable>(
					(ScanVisitable) fragment));
		}
	}

	/**
	 * Propage le scan à tous les Fragments enregistrés, en commençant par le
	 * plus récent.<br/>
	 * Le scan s'arrête s'il a été consommé par le fragment.
	 * 
	 * @param scanResult
	 *            Résultat du scan
	 * @return <code>true</code> si le résultat du scan a été consommé par un
	 *         fragment.
	 */
	protected boolean notifyScanResultToFragments(String scanResult) {

		boolean consumed = false;

		// Newest attached fragment first, so the most recently added screen gets the first chance
		// to consume the scan.
		final Iterator<WeakReference<ScanVisitable>> iterator = fragmentsScanListeners
				.descendingIterator();

		while (iterator.hasNext()) {
			ScanVisitable scanVisitable = iterator.next().get();

			// Only resumed fragments receive scans. The cast holds because entries are only added
			// from onAttachFragment.
			if (scanVisitable != null && ((Fragment) scanVisitable).isResumed()) {

				boolean consumedByFragment = scanVisitable
						.onScanResultReceived(scanResult);

				if (consumedByFragment) {
					consumed = true;
					break;
				}
			}
		}

		return consumed;
	}

}
