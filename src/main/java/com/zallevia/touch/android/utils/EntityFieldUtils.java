/*
 * Maps data-transfer field enums to their entity field counterparts, and maps a search type to the
 * field it searches under. At class load, one array per entity enum is filled by walking that
 * enum's values. Each value is stored at the ordinal of the DTO field its getDTOField returns, so
 * every lookup is a single array index. The search map is built lazily on first use.
 */
package com.zallevia.touch.android.utils;

import com.zallevia.touch.domain.EntityField;
import com.zallevia.touch.domain.ItemField;
import com.zallevia.touch.domain.LocationBoxField;
import com.zallevia.touch.domain.MaterialField;
import com.zallevia.touch.domain.MaterialFilterField;
import com.zallevia.touch.domain.TaskField;
import com.zallevia.touch.dto.DTOField;
import com.zallevia.touch.dto.ItemDTOField;
import com.zallevia.touch.dto.LocationBoxDTOField;
import com.zallevia.touch.dto.MaterialDTOField;
import com.zallevia.touch.dto.MaterialFilterDTOField;
import com.zallevia.touch.dto.SearchType;
import com.zallevia.touch.dto.TaskDTOField;

import java.util.HashMap;
import java.util.Map;

public class EntityFieldUtils {
	
	private static Map<SearchType, DTOField> searchContextFieldMap;
	
	/**
	 * Builds the map on the first call and reuses it afterwards. BOX and MATERIAL both resolve to
	 * the task's locationBox field, and any other search type yields null from
	 * getSearchContextField.
	 */
	private static Map<SearchType, DTOField> getFieldViewHandlerMap() {
		if (searchContextFieldMap == null) {			
			searchContextFieldMap = new HashMap<SearchType, DTOField>();
			searchContextFieldMap.put(SearchType.BOX, TaskDTOField.locationBox);
			searchContextFieldMap.put(SearchType.MATERIAL, TaskDTOField.locationBox);
			
		}
		return searchContextFieldMap;
	}
	
	public static DTOField getSearchContextField(SearchType searchType) {
		return getFieldViewHandlerMap().get(searchType);
	}

	/**
	 * Filled once during class initialization. Each array has one slot per DTO enum constant, so a
	 * DTO field that no entity field points to leaves its slot null.
	 */
	private static TaskField[] associatedTaskIdFields = computeTaskAssociatedIdFields();
	private static MaterialField[] associatedMaterialIdFields = computeMaterialAssociatedIdFields();
	private static ItemField[] associatedItemIdFields = computeItemAssociatedIdFields();
	private static MaterialFilterField[] associatedMaterialFilterIdFields = computeMaterialFilterAssociatedIdFields();
	private static LocationBoxField[] associatedLocationBoxIdFields = computeLocationBoxAssociatedIdFields();
	
	private static TaskField[] computeTaskAssociatedIdFields() {
		TaskField[] result = new TaskField[TaskDTOField.values().length];
		for (TaskField taskField : TaskField.values()) {
			// Indexing by the DTO ordinal inverts getDTOField; if two fields return the same DTO
			// field, the later one in values() overwrites the earlier. Example: a field whose DTO
			// field has ordinal 3 lands in result[3].
			result[taskField.getDTOField().ordinal()] = taskField;
		}
		return result;
	}
	
	private static MaterialField[] computeMaterialAssociatedIdFields() {
		MaterialField[] result = new MaterialField[MaterialDTOField.values().length];
		for (MaterialField field : MaterialField.values()) {
			result[field.getDTOField().ordinal()] = field;
		}
		return result;
	}
	
	private static MaterialFilterField[] computeMaterialFilterAssociatedIdFields() {
		MaterialFilterField[] result = new MaterialFilterField[MaterialFilterDTOField.values().length];
		for (MaterialFilterField field : MaterialFilterField.values()) {
			result[field.getDTOField().ordinal()] = field;
		}
		return result;
	}
	


	private static LocationBoxField[] computeLocationBoxAssociatedIdFields() {
		LocationBoxField[] result = new LocationBoxField[LocationBoxDTOField.values().length];
		for (LocationBoxField field : LocationBoxField.values()) {
			result[field.getDTOField().ordinal()] = field;
		}
		return result;
	}

	private static ItemField[] computeItemAssociatedIdFields() {
		ItemField[] result = new ItemField[ItemDTOField.values().length];
		for (ItemField field : ItemField.values()) {
			result[field.getDTOField().ordinal()] = field;
		}
		return result;
	}
	
	/**
	 * Constant-time reverse lookup that returns null when no task field maps to dtoField; a null
	 * dtoField throws on ordinal().
	 */
	public static TaskField associatedTaskIdField(TaskDTOField dtoField) {
		return associatedTaskIdFields[dtoField.ordinal()];
	}
	
	public static MaterialField associatedMaterialIdField(MaterialDTOField dtoField) {
		return associatedMaterialIdFields[dtoField.ordinal()];
	}
	
	public static MaterialFilterField associatedMaterialFilterIdField(MaterialFilterDTOField dtoField) {
		return associatedMaterialFilterIdFields[dtoField.ordinal()];
	}
		
	/**
	 * Picks the array matching the runtime DTO enum type, then indexes it by the ordinal.
	 */
	public static EntityField associatedIdField(DTOField dtoField) {
		if (dtoField instanceof TaskDTOField) {
			return associatedTaskIdFields[((TaskDTOField)dtoField).ordinal()];
		}
		else if (dtoField instanceof MaterialDTOField) {
			return associatedMaterialIdFields[((MaterialDTOField)dtoField).ordinal()];
		}
		else if (dtoField instanceof ItemDTOField) {
			return associatedItemIdFields[((ItemDTOField)dtoField).ordinal()];
		}
		else if (dtoField instanceof MaterialFilterDTOField) {
			return associatedMaterialFilterIdFields[((MaterialFilterDTOField)dtoField).ordinal()];
		}
		else if (dtoField instanceof LocationBoxDTOField) {
			return associatedLocationBoxIdFields[((LocationBoxDTOField)dtoField).ordinal()];
		}
		// Reached for a null argument or for any DTOField implementation not tested above.
		return null;
	}
	
}
