package com.zallevia.touch.android.detail;

import android.content.Intent;
import android.view.View;

import com.zallevia.touch.android.activity.SimpleDetailActivity;
import com.zallevia.touch.android.dao.LocationBoxDAO;
import com.zallevia.touch.android.utils.EntityFieldUtils;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.EntityField;
import com.zallevia.touch.domain.LocationBox;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.EquipmentDTO;
import com.zallevia.touch.dto.SearchType;

/**
 * Handler for Item Location boxes
 */
public class LocationBoxViewHandler extends EquipmentViewHandler {
	

	/**
	 * Constructor
	 * 
	 * @param customDetail
	 *            Custom detail model
	 */
	public LocationBoxViewHandler(CustomDetail customDetail) {

		// initialize
		super(customDetail);
	}
	
	/**
	 * A null or empty value clears the box reference and its id field. Otherwise the box is found
	 * by code, or created locally with the formatted code.
	 */
	@Override
	public void updateEntityFromView(CARLDTO entity) {
        if (!((editLayout) && (editable))) {
            // The read-only text can be the description: the DTO keeps its entity.
            return;
        }
        
        String value = (String) getValue();
        DTOField dtoField = customDetail.getField();
        
        if (null != value && value.length() > 0) {
            
            // The lookup uses the formatted code, so a new box is created only when no box has
            // this code.
            LocationBox locationBox = LocationBoxDAO.getLocationBoxByCode(activity.dbReadable, ViewHandlerUtils.formatCode(value));
            if (null == locationBox) {
            	
            	// create a new location box
            	locationBox = new LocationBox();
            	
            	locationBox.code = ViewHandlerUtils.formatCode(value);
            	
            	// insert location box into local database
            	LocationBoxDAO.insertLocationBox(activity.dbWritable, locationBox, false, null);
            }
            
            // update entity attribute associated to location box
            dtoField.set(entity, locationBox);
            
            // update id of entity attribute associated to location box
            EntityField associatedField = EntityFieldUtils.associatedIdField(dtoField);
        	// The id field is optional. When it is absent, only the box reference is written.
        	if (null != associatedField) {
        		associatedField.set(entity, locationBox.idTouch);
        	}
            
        } else {
            
        	// update entity attribute to null
            dtoField.set(entity, null);
            
            // update id of entity attribute associated to location box to null
            EntityField associatedField = EntityFieldUtils.associatedIdField(dtoField);
        	if (null != associatedField) {
        		associatedField.set(entity, null);
        	}
        }
        
	}
	
	/**
	 * Returns the box on the field, or reads it by the touch id in the associated id field and
	 * caches it on the entity. The result is null when neither source yields a box.
	 */
	@Override
	protected EquipmentDTO getEquipment(CARLDTO entity) {
		
		// get dtoField
        DTOField entityField = customDetail.getField();

		// get location box from dtoField
		LocationBox locationBox = (LocationBox) entityField.get(entity);

		// location box attribute is not set, search it from DB thanks to associated id
		if (null == locationBox) {

			EntityField associatedField = EntityFieldUtils
					.associatedIdField(entityField);

			if (null != associatedField) {

				locationBox = LocationBoxDAO.getLocationBoxByIdTouch(activity.dbReadable,
						(String) associatedField.get(entity));

				entityField.set(entity, locationBox);
			}
		}

		return locationBox;
	}

	/**
	 * Only a box that has a type name gets the click handler. eqpt is captured, so the click opens
	 * the box shown at render time.
	 */
	@Override
	protected void updateVisuView(final CARLDTO entity, final EquipmentDTO eqpt) {
		
		super.updateVisuView(entity, eqpt);
        
        
        if (null != eqpt && null != eqpt.typeName) {
        	
        	// set the parent of attributeView focusable
        	final View parent = ((View)attributeView.getParent());
        	// The parent must be focusable for requestFocusFromTouch in the click handler to take
        	// effect.
        	parent.setFocusable(true);
        	
        	attributeView.setOnClickListener(new View.OnClickListener() {

    	        @Override
    	        public void onClick(View view) {
    	            
    	        	((View)view.getParent()).requestFocusFromTouch();

                    // The box detail is opened read-only as an existing entity, keyed by eqpt.id.
                    final Intent intent = new Intent(activity, SimpleDetailActivity.class)
                            .putExtra("extraEntityCreate", false)
                            .putExtra("extraEntityId", eqpt.id)
                            .putExtra("extraEntityType", EntityType.LOCATION_BOX.value)
                            .putExtra("extraIsSynthesis", false)
                            .putExtra("extraIsEdit", false);

                    activity.startActivity(intent);
    	        }
    	    });
        }
	}
	
	/**
	 * The base handler uses this type to search for location boxes.
	 */
	@Override
	protected SearchType getSearchType() {
		return SearchType.LOCATION_BOX;
	}
	

}
