/*
 * Binds an entity's item reference to the equipment-style field inherited from
 * EquipmentViewHandler. Typed text goes through updateEntityFromView, which finds the Item in the
 * local database by formatted code, creating one if needed. It then writes both the object and its
 * idTouch into the entity. getEquipment reads the reference the other way, falling back to a
 * database lookup by the associated id. In display mode the field opens the item's detail screen
 * on click, and the equipment menu offers the item's task history.
 */
package com.zallevia.touch.android.detail;

import android.content.Intent;
import android.view.View;

import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.HistoTaskEquipmentActivity;
import com.zallevia.touch.android.activity.SearchResultListActivity;
import com.zallevia.touch.android.activity.SimpleDetailActivity;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.service.SyncService;
import com.zallevia.touch.android.utils.EntityFieldUtils;
import com.zallevia.touch.android.utils.IListDialogListener;
import com.zallevia.touch.android.utils.ListDialogFragment;
import com.zallevia.touch.android.utils.PopupUtils;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.EntityField;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.EquipmentDTO;
import com.zallevia.touch.dto.ItemDTOField;
import com.zallevia.touch.dto.SearchType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ItemViewHandler extends EquipmentViewHandler {
	
	
	

	/**
	 * Constructor
	 * 
	 * @param customDetail
	 *            Custom detail model
	 */
	public ItemViewHandler(CustomDetail customDetail) {

		// initialize
		super(customDetail);
	}
	
	
	@Override
	public void updateEntityFromView(CARLDTO entity) {
        
        // A null or empty value takes the else branch, which clears both the reference and its id
        // field.
        String value = (String) getValue();
        DTOField dtoField = customDetail.getField();
        
        if (null != value && value.length() > 0) {
            
            // The lookup uses the formatCode form of the typed value. A new item is created only
            // when no item has this code.
            Item item = ItemDAO.getItemByCode(activity.dbReadable, ViewHandlerUtils.formatCode(value));
            if (null == item) {
            	
            	// create a new item
            	item = new Item();
            	
            	// The code is stored in formatted form so the lookup above finds this item on the
            	// next entry of the same text.
            	item.code = ViewHandlerUtils.formatCode(value);
            	
            	// update item type information
            	item.typeName = dtoField.getSubTypeName();
            	
            	// insert item into local database
            	ItemDAO.insertOrReplaceItem(activity.dbWritable, item);
            }
            
            // update entity attribute associated to item
            dtoField.set(entity, item);
            
            // update id of entity attribute associated to item
            EntityField associatedField = EntityFieldUtils.associatedIdField(dtoField);
        	// Some fields have no associated id field; then only the object reference is set.
        	if (null != associatedField) {
        		associatedField.set(entity, item.idTouch);
        	}
            
        } else {
            
        	// update entity attribute to null
            dtoField.set(entity, null);
            
            // update id of entity attribute associated to item to null
            EntityField associatedField = EntityFieldUtils.associatedIdField(dtoField);
        	if (null != associatedField) {
        		associatedField.set(entity, null);
        	}
        }
        
	}
	
	@Override
	public void updateVisuView(CARLDTO entity, EquipmentDTO item) {
		
		// The parent builds the display first; the click handler is added only when an item with a
		// type name is shown.
		super.updateVisuView(entity, item);
        
        
        if (null != item && null != item.typeName) {
        	
        	// set the parent of attributeView focusable
        	final View parent = ((View)attributeView.getParent());
        	parent.setFocusable(true);
        	
        	attributeView.setOnClickListener(getOnClickListener((Item)item));
        }
	}
	
	
	@Override
	protected EquipmentDTO getEquipment(CARLDTO entity) {
		
		// get dtoField
        DTOField entityField = customDetail.getField();

		// get item from dtoField
		Item item = (Item) entityField.get(entity);

		// item attribute is not set, search it from DB thanks to associated id
		if (null == item) {

			EntityField associatedField = EntityFieldUtils
					.associatedIdField(entityField);

			if (null != associatedField) {

				// The id is read from the associated field and cast to String; the result,
				// possibly null, is written back so later calls skip the database.
				item = ItemDAO.getItemByIdTouch(activity.dbReadable,
						(String) associatedField.get(entity));

				entityField.set(entity, item);
			}
		}

		return item;
	}
	
	/**
	 * Opens SimpleDetailActivity for the item identified by idTouch, as an existing entity in
	 * plain read-only view (not creation, synthesis or edit).
	 */
	protected View.OnClickListener getOnClickListener(final Item item) {
		
		return new View.OnClickListener() {

	        @Override
	        public void onClick(View view) {
	            
	        	((View)view.getParent()).requestFocusFromTouch();

                final Intent intent = new Intent(activity, SimpleDetailActivity.class)
                        .putExtra("extraEntityCreate", false)
                        .putExtra("extraEntityId", item.idTouch)
                        .putExtra("extraEntityType", EntityType.ITEM.value)
                        .putExtra("extraIsSynthesis", false)
                        .putExtra("extraIsEdit", false);

                activity.startActivity(intent);
	        }
	    };
	}
	
	@Override
	protected SearchType getSearchType() {
		return SearchType.ITEM;
	}
	
	
	@Override
	protected void displayEquipmentMenu(final EquipmentDTO eqpt, final CARLDTO entity) {
		
		// The menu holds a single entry, the task history.
		final List<ListDialogFragment.LabelRef> eqptMenu = new ArrayList<ListDialogFragment.LabelRef>();
		
		eqptMenu.add(new ListDialogFragment.LabelRef(activity, R.string.tasks_historic));
		
		PopupUtils.displayPopupWithList(fragment.getFragmentManager(), eqptMenu, new IListDialogListener() {
			
			@Override
			public void onListItemSelected(View anchorView, String value, int index, int reference, String rq) {
				
				// The item is resolved again when the entry is picked, through getEquipment,
				// rather than taken from the eqpt argument.
				final Item item = (Item) getEquipment(entity);
				
				if (reference == R.string.tasks_historic) {
					
					// When connected, history comes from a HISTO_TASK search keyed by the item's
					// code and type name. Otherwise a local screen lists the tasks for that code
					// and type with state "completed".
					if (SyncService.getConnectionStatus() == SyncService.STATUS_CONNECTED) {
						
						HashMap<String, String> contextMap = new HashMap<String, String>();
						contextMap.put(ItemDTOField.code.name(), item.code);
						contextMap.put(ItemDTOField.typeName.name(), item.typeName);
						
						Intent intent = new Intent(activity, SearchResultListActivity.class);
						intent.putExtra("searchType", SearchType.HISTO_TASK.value);
						intent.putExtra("searchKeyword", "");
						intent.putExtra("searchContext", contextMap);
						intent.putExtra("searchAttributeName", (String) null);
						intent.putExtra("manualCodeInput", false);
						// Started for a result with request code 1; the offline branch starts
						// without one.
						activity.startActivityForResult(intent, 1);
						
					} else {
						// Start HistoTaskEquipmentActivity
						Intent intent = new Intent(activity,
								HistoTaskEquipmentActivity.class)
								.putExtra("eqptCode",
										item.code)
								.putExtra("eqptType",
										item.typeName)
								.putExtra("states",
										"completed");
						activity.startActivity(intent);
					}
				}
			}
		});
	}
	
	
	

}
