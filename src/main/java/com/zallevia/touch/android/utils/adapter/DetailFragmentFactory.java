/*
 * Maps an entity type to the detail fragment that displays it. Stock movements are further split
 * by a movement-category name. Every fragment gets the entity id and the type's value as
 * arguments.
 */
package com.zallevia.touch.android.utils.adapter;

import android.app.Fragment;
import android.os.Bundle;

import com.zallevia.touch.android.activity.SpontaneousInventoryDetailFragment;
import com.zallevia.touch.android.activity.StockEntryDetailFragment;
import com.zallevia.touch.android.activity.StockIssueDetailFragment;
import com.zallevia.touch.android.activity.StockLocationChangeDetailFragment;
import com.zallevia.touch.android.activity.VisuLocationBoxDetailFragment;
import com.zallevia.touch.android.activity.VisuMaterialDetailFragment;
import com.zallevia.touch.android.activity.VisuPreparedInventoryDetailFragment;
import com.zallevia.touch.android.activity.VisuTaskDetailFragment;
import com.zallevia.touch.domain.MovementTypeCategory;
import com.zallevia.touch.dto.EntityType;

public class DetailFragmentFactory {
	private DetailFragmentFactory() {
	}

	/**
	 * Passes no category, which works for every type except STOCKMOVEMENT, whose category lookup
	 * needs a name.
	 */
	public static Fragment create(EntityType entityType, String entityId) {
		return create(entityType, entityId, null);
	}

	public static Fragment create(EntityType entityType, String entityId, String fargmentType) {
		Fragment fragment;
		switch(entityType) {
			case TASK:
				fragment = new VisuTaskDetailFragment();
				break;
			case MATERIAL:
				fragment = new VisuMaterialDetailFragment();
				break;
			case LOCATION_BOX:
				fragment = new VisuLocationBoxDetailFragment();
				break;
			case PREPAREDINVENTORY:
				fragment = new VisuPreparedInventoryDetailFragment();
				break;
			case STOCKMOVEMENT: {
				// Enum valueOf throws NullPointerException for a null name and
				// IllegalArgumentException for an unknown one, so the category must match a
				// MovementTypeCategory constant exactly.
				MovementTypeCategory movementTypeCategory= MovementTypeCategory.valueOf(fargmentType);
				if(MovementTypeCategory.INVENTORY.equals(movementTypeCategory)) {
					fragment = new SpontaneousInventoryDetailFragment();
				} else if(MovementTypeCategory.ENTRY.equals(movementTypeCategory)) {
					fragment = new StockEntryDetailFragment();
				} else if(MovementTypeCategory.ISSUE.equals(movementTypeCategory)) {
					fragment = new StockIssueDetailFragment();
				} else if(MovementTypeCategory.LOCATIONCHANGE.equals(movementTypeCategory)) {
					fragment = new StockLocationChangeDetailFragment();
				} else {
					throw new IllegalArgumentException("DetailFragmentFactory.create() not implemented for entityType : "+entityType.name()+", " +
							" and type : "+fargmentType);
				}
				break;
			}
			// Types without a mapped fragment throw IllegalArgumentException.
			default:
				throw new IllegalArgumentException("DetailFragmentFactory.create() not implemented for entityType : "+entityType.name());
		}
		// The fragment reads these argument keys, which use the same names as the activity intent
		// extras.
		Bundle args = new Bundle();
		args.putString("extraEntityId", entityId);
		args.putString("extraEntityType", entityType.value);
		fragment.setArguments(args);
		return fragment;
	}
}
