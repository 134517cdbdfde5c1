package com.zallevia.touch.android.detail;

import android.content.Intent;
import android.view.View;

import com.zallevia.touch.android.activity.SimpleDetailActivity;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.utils.EntityFieldUtils;
import com.zallevia.touch.android.utils.ViewHandlerUtils;
import com.zallevia.touch.domain.CustomDetail;
import com.zallevia.touch.domain.EntityField;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.EquipmentDTO;
import com.zallevia.touch.dto.SearchType;

/**
 * Handler for material attributes
 */
public class MaterialViewHandler extends EquipmentViewHandler {
	

	/**
	 * Constructor
	 * 
	 * @param customDetail
	 *            Custom detail model
	 */
	public MaterialViewHandler(CustomDetail customDetail) {

		// initialize
		super(customDetail);
	}
	
	/**
	 * A null or empty value clears the material reference and its id field. Otherwise the material
	 * is found by code, or created locally with the formatted code.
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
            
            // The lookup uses the formatted value, so a new material is created only when no
            // material has this code.
            Material material = MaterialDAO.getMaterialByCode(activity.dbReadable, ViewHandlerUtils.formatCode(value));
            if (null == material) {
            	
            	// create a new material
            	material = new Material();
            	
            	// update material code
            	material.code = ViewHandlerUtils.formatCode(value);
            	
            	// insert material into local database
            	material.idTouch = MaterialDAO.insertMaterial(activity.dbWritable, material, false, null);
            }
            
            // update entity attribute associated to material
            dtoField.set(entity, material);
            
            // update id of entity attribute associated to material
            EntityField associatedField = EntityFieldUtils.associatedIdField(dtoField);
        	// idTouch comes either from the lookup or from insertMaterial's return value, so a new
        	// material's id is written here too.
        	if (null != associatedField) {
        		associatedField.set(entity, material.idTouch);
        	}
            
        } else {
            
        	// update entity attribute to null
            dtoField.set(entity, null);
            
            // update id of entity attribute associated to material to null
            EntityField associatedField = EntityFieldUtils.associatedIdField(dtoField);
        	if (null != associatedField) {
        		associatedField.set(entity, null);
        	}
        }
        
	}
	
	/**
	 * Returns the material on the field, or reads it by the touch id in the associated id field
	 * and caches it on the entity. The result is null when neither source yields a material.
	 */
	@Override
	protected EquipmentDTO getEquipment(CARLDTO entity) {
		
		// get dtoField
        DTOField entityField = customDetail.getField();

		// get material from dtoField
		Material material = (Material) entityField.get(entity);

		// material attribute is not set, search it from DB thanks to associated id
		if (null == material) {

			EntityField associatedField = EntityFieldUtils
					.associatedIdField(entityField);

			if (null != associatedField) {

				material = MaterialDAO.getMaterialByIdTouch(activity.dbReadable,
						(String) associatedField.get(entity));
				entityField.set(entity, material);
			}
		}

		return material;
	}

	@Override
	protected void updateVisuView(CARLDTO entity, final EquipmentDTO eqpt) {
		
		super.updateVisuView(entity, eqpt);
        
        // Only a material that has a type name becomes clickable. The captured eqpt is the one
        // opened.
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

                    // The material detail is opened read-only as an existing entity, keyed by
                    // eqpt.id.
                    final Intent intent = new Intent(activity, SimpleDetailActivity.class)
                            .putExtra("extraEntityCreate", false)
                            .putExtra("extraEntityId", eqpt.id)
                            .putExtra("extraEntityType", EntityType.MATERIAL.value)
                            .putExtra("extraIsSynthesis", false)
                            .putExtra("extraIsEdit", false);

                    activity.startActivity(intent);
    	        }
    	    });
	       }
	}
	

	/**
	 * The base handler uses this type to search for materials.
	 */
	@Override
	protected SearchType getSearchType() {
		return SearchType.MATERIAL;
	}

}
