// Stand-in for support-v13's FragmentStatePagerAdapter (no registry serves support-v13): android.app fragments on support-v4's PagerAdapter.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * A pager whose pages are fragments made by {@link #getItem(int)}. A page that leaves the pager
 * is removed from the FragmentManager and only its saved state is kept, which the fragment made
 * again for that position starts from. Only the primary page has its menu and the user visible
 * hint on.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {

	private final FragmentManager mFragmentManager;
	private FragmentTransaction mCurTransaction;
	private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private final ArrayList<Fragment.SavedState> mSavedState = new ArrayList<Fragment.SavedState>();
	private Fragment mCurrentPrimaryItem;

	public FragmentStatePagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	/** @return a new fragment for the page at position */
	public abstract Fragment getItem(int position);

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (position < mFragments.size() && mFragments.get(position) != null) {
			return mFragments.get(position);
		}
		Fragment fragment = getItem(position);
		if (position < mSavedState.size() && mSavedState.get(position) != null) {
			fragment.setInitialSavedState(mSavedState.get(position));
		}
		fragment.setMenuVisibility(false);
		fragment.setUserVisibleHint(false);
		set(mFragments, position, fragment);
		transaction().add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		set(mSavedState, position, fragment.isAdded() ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
		set(mFragments, position, null);
		transaction().remove(fragment);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != mCurrentPrimaryItem) {
			if (mCurrentPrimaryItem != null) {
				mCurrentPrimaryItem.setMenuVisibility(false);
				mCurrentPrimaryItem.setUserVisibleHint(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
				fragment.setUserVisibleHint(true);
			}
			mCurrentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mCurTransaction != null) {
			mCurTransaction.commitAllowingStateLoss();
			mCurTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	/** Keeps the saved states of the pages gone and the live fragments, by position. */
	@Override
	public Parcelable saveState() {
		Bundle state = new Bundle();
		state.putParcelableArray("states", mSavedState.toArray(new Fragment.SavedState[mSavedState.size()]));
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment fragment = mFragments.get(i);
			if (fragment != null && fragment.isAdded()) {
				mFragmentManager.putFragment(state, "f" + i, fragment);
			}
		}
		return state;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
		if (state == null) {
			return;
		}
		Bundle bundle = (Bundle) state;
		bundle.setClassLoader(loader);
		mSavedState.clear();
		mFragments.clear();
		Parcelable[] states = bundle.getParcelableArray("states");
		if (states != null) {
			for (Parcelable savedState : states) {
				mSavedState.add((Fragment.SavedState) savedState);
			}
		}
		for (String key : bundle.keySet()) {
			if (key.startsWith("f")) {
				Fragment fragment = mFragmentManager.getFragment(bundle, key);
				if (fragment != null) {
					fragment.setMenuVisibility(false);
					set(mFragments, Integer.parseInt(key.substring(1)), fragment);
				}
			}
		}
	}

	private FragmentTransaction transaction() {
		if (mCurTransaction == null) {
			mCurTransaction = mFragmentManager.beginTransaction();
		}
		return mCurTransaction;
	}

	private static <T> void set(ArrayList<T> list, int position, T value) {
		while (list.size() <= position) {
			list.add(null);
		}
		list.set(position, value);
	}
}
