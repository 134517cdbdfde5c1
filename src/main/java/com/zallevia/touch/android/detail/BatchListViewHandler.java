/*
 * Lists an item's batches as a read-only block, reusing the layout built by ListViewHandler.
 * createView creates a BatchListAdapter for the item and hides the add button. Each
 * updateViewFromEntity refreshes the adapter with the entity, empties the container and adds one
 * child view per batch returned by fetchBatches.
 */
package com.zallevia.touch.android.detail;

import android.view.View;

import com.zallevia.touch.android.utils.adapter.BatchListAdapter;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.dto.CARLDTO;

import java.util.ArrayList;
import java.util.List;

public class BatchListViewHandler extends ListViewHandler {
	BatchListAdapter adapter;
	List<String> documentLabels = new ArrayList<String>();

	public BatchListViewHandler(CustomDetail customDetail) {
		super(customDetail);
	}

	@Override
	public View createView(CARLDTO entity) {
		View view = super.createView(entity);
		// The entity must be an Item, or this cast throws; attributeView and addButton come from
		// ListViewHandler.
		this.adapter = new BatchListAdapter((Item) entity, activity);
		addButton.setVisibility(View.GONE);
		return view;
	}

	@Override
	public void updateViewFromEntity(CARLDTO entity) {
		super.updateViewFromEntity(entity);
		adapter.updateEntity((Item) entity);

		if (attributeView != null) {
			// Emptying first keeps rows from being added again on each refresh.
			attributeView.removeAllViews();
			BatchListAdapter.BatchData[] items = adapter.fetchBatches();
			for (BatchListAdapter.BatchData item : items) {
				attributeView.addView(adapter.createBatchView(item, this.fragment));
			}
		}
	}

	@Override
	public boolean requestFocus() {
		return (attributeView != null) ? attributeView.requestFocus() : false;
	}

}
