/*
 * Opens a single entity detail fragment, chosen by the inherited entity type and the edit flag,
 * and passes it a chosen subset of the launch extras. It hides the keyboard when a tap ends
 * outside the focused text field, and it hands Back to the fragment's up handling.
 */
package com.zallevia.touch.android.activity;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.zallevia.touch.android.R;
import com.zallevia.touch.android.utils.KeyboardUtils;
import com.zallevia.touch.dto.EntityType;

import java.util.HashMap;

public class SimpleDetailActivity extends AbstractEntityDetailActivity {

	public static final String FRAGMENT_TAG = "fragment_SimpleDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// A missing key reads as false, which opens the view mode.
			boolean isEdit = extras.getBoolean("extraIsEdit");

			// Null when no fragment matches the type and mode; then no layout is set.
			AbstractEntityDetailFragment fr = instantiateNewFragment(entityType, isEdit);
			if (fr != null) {

				// Only these keys are copied; missing ones become 0, false or null through the
				// getters' defaults.
				Bundle bundle = new Bundle();
				bundle.putInt("extraBlockOrder", extras.getInt("extraBlockOrder"));
				bundle.putBoolean("extraEntityCreate", extras.getBoolean("extraEntityCreate"));
				bundle.putBoolean("extraSingleElement",
						extras.getBoolean("extraSingleElement"));
				bundle.putString("extraEntityId", extras.getString("extraEntityId"));
				bundle.putString("extraEntityType", extras.getString("extraEntityType"));
				bundle.putBoolean("extraIsSynthesis", extras.getBoolean("extraIsSynthesis"));

				bundle.putSerializable("extraContextMap",
						extras.getSerializable("extraContextMap"));

				// Copied only when present, so an absent occupation stays absent in the fragment's
				// arguments.
				if (extras.get("extraOccupation") != null) {
					bundle.putSerializable("extraOccupation",
							extras.getSerializable("extraOccupation"));
				}

				HashMap<String, String> contextMap = (HashMap<String, String>) extras
						.getSerializable("extraContextMap");
				// In occupation task mode the result is set to OK up front, so the caller sees OK
				// even if the user just leaves, unless a later setResult replaces it.
				if (contextMap != null && contextMap.get("occupationTaskMode") != null) {
					setResult(RESULT_OK);
				}
				fr.setArguments(bundle);
				setContentView(R.layout.entity_detail_fragment_container);

				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(R.id.fragment_container, fr, FRAGMENT_TAG);
				ft.commit();
			}
		}

	}

	/**
	 * MATERIAL_FILTER wins whatever the edit flag is; view mode covers more types than edit mode,
	 * and PATTERN and ITEM both use the item fragment.
	 */
	private AbstractEntityDetailFragment instantiateNewFragment(EntityType entityType, boolean isEdit) {
		AbstractEntityDetailFragment fr = null;
		if (entityType.equals(EntityType.MATERIAL_FILTER)) {
			fr = new MaterialFilterFragment();
		} else if (isEdit) {
			switch (entityType) {
			case TASK:
				fr = new EditTaskDetailFragment();
				break;
			case MATERIAL:
				fr = new EditMaterialDetailFragment();
				break;
			case LOCATION_BOX:
				fr = new EditLocationBoxDetailFragment();
				break;
			case PREPAREDINVENTORY:
				fr = new EditPreparedInventoryDetailFragment();
				break;
			default:
				break;
			}
		} else {
			switch (entityType) {
			case TASK:
				fr = new VisuTaskDetailFragment();
				break;
			case MATERIAL:
				fr = new VisuMaterialDetailFragment();
				break;
			case LOCATION_BOX:
				fr = new VisuLocationBoxDetailFragment();
				break;
			case PREPAREDINVENTORY:
				fr = new VisuPreparedInventoryDetailFragment();
				break;
			case PATTERN:
			case ITEM:
				fr = new VisuItemDetailFragment();
				break;
			default:
				break;
			}
		}
		return fr;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = getCurrentFocus();
		// Focus is captured before dispatching, and the normal handling runs first so its result
		// is still returned.
		boolean ret = super.dispatchTouchEvent(ev);

		if (v instanceof EditText) {
			View w = getCurrentFocus();
			int scrcoords[] = new int[2];
			// rawX plus left minus screen x turns the screen position into the coordinates of w's
			// parent; a field at screen x 100 with left 20 and a touch at raw 150 gives x 70,
			// which is inside when 20 <= 70 < right.
			w.getLocationOnScreen(scrcoords);
			float x = ev.getRawX() + w.getLeft() - scrcoords[0];
			float y = ev.getRawY() + w.getTop() - scrcoords[1];

			// Only a finger lift outside the focused field's bounds hides the keyboard, so taps
			// inside the field keep it open.
			if (ev.getAction() == MotionEvent.ACTION_UP
					&& (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
				KeyboardUtils.hideKeyboard(SimpleDetailActivity.this);
			}
		}
		return ret;
	}

	@Override
	public void onBackPressed() {
		// Back is left to the fragment under FRAGMENT_TAG. super.onBackPressed is called only
		// when no such fragment exists.
		AbstractEntityDetailFragment entityDetailFragment = (AbstractEntityDetailFragment) getFragmentManager().findFragmentByTag(
				SimpleDetailActivity.FRAGMENT_TAG);
		if (entityDetailFragment == null) {
			super.onBackPressed();
			return;
		}
		// The fragment decides whether and how to leave; the activity is not finished here.
		entityDetailFragment.onUpButtonPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			AbstractEntityDetailFragment entityDetailFragment = (AbstractEntityDetailFragment) getFragmentManager().findFragmentByTag(
					SimpleDetailActivity.FRAGMENT_TAG);
		}
		return super.onKeyDown(keyCode, event);
	}

}
