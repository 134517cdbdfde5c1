/*
 * Static helpers for entity detail screens: they format labels and codes, pick display text for
 * DTOs, open a map at given coordinates, store the device's current location on an equipment
 * record, and decide how task signature, consumption and occupation fields are shown.
 * getSignatureBlockDisplayType combines the fragment's arguments with the task status, read
 * through isTaskSignatureEditable and hideIfSignatureEmpty. takeEquipmentLocation writes through
 * the DAO that matches the equipment's runtime type, then records a coordinate-change action in
 * the same database.
 */
package com.zallevia.touch.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.Uri;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.AbstractEntityDetailFragment;
import com.zallevia.touch.android.dao.EquipmentDAO;
import com.zallevia.touch.android.dao.ItemDAO;
import com.zallevia.touch.android.dao.LocationBoxDAO;
import com.zallevia.touch.android.dao.MaterialDAO;
import com.zallevia.touch.android.detail.ViewHandler;
import com.zallevia.touch.domain.Equipment;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.LocationBox;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.action.ActionChangeEquipmentCoordinates;
import com.zallevia.touch.dto.ActorDTO;
import com.zallevia.touch.dto.CARLDTO;
import com.zallevia.touch.dto.ConfigurationDTO;
import com.zallevia.touch.dto.EntityType;
import com.zallevia.touch.dto.EquipmentDTO;
import com.zallevia.touch.dto.ExternalEntityDTO;
import com.zallevia.touch.dto.TaskDTOField;

import java.util.Locale;

public class ViewHandlerUtils {
	/**
	 * Prefix that formatLabel adds to mandatory labels, so a mandatory "Code" becomes "*Code"; the
	 * field is not final and can be reassigned.
	 */
	public static String MANDATORY_LABEL = "*";
	public static final String EMPTY_VALUE = "";
	
	/**
	 * Modes returned by getSignatureBlockDisplayType for the signature block.
	 */
	public static enum DisplayType {
		HIDE, MINIATURE_NON_EDITABLE, MINIATURE_EDITABLE, FULL_SCREEN_VISU, EDIT, VISU, EDIT_IF_CONFIRM 
	}
	
	//------------------------------------------------------------------------------------------------------------
	// Static methods
	//------------------------------------------------------------------------------------------------------------

	/**
	 * Format the label of the field. If the field is mandatory, a leading star is added
	 */
	public static String formatLabel(String label, boolean isMandatory) {
		return (isMandatory ? MANDATORY_LABEL + label : label);
	}
	
	/**
	 * Format the code provided: whitespace removed, upper case
	 */
	public static String formatCode(String code) {
		// Removes every whitespace character, inner ones included, so " ab c" becomes "AB C"
		// without its space, giving "ABC"; a null code throws NullPointerException.
		String codeFormated = code.replaceAll("\\s", "");
		// Upper-casing uses the device's default locale, so results can vary with locale rules
		// such as Turkish dotted i.
		return codeFormated.toUpperCase(Locale.getDefault());
	}
	/**
	 * Display the description of the object provided
	 */
	public static String showDescEqpt(EquipmentDTO entity) {
		String desc = EMPTY_VALUE;
		if (entity != null) {
			// The description is preferred and the code is the fallback, which may itself be null;
			// a null entity yields the empty string.
			desc = entity.description != null ? entity.description : entity.code;
		}
		return desc;
	}

	/**
	 * Display the description of the object provided
	 */
	public static String showDescActor(ActorDTO entity) {
		String desc = EMPTY_VALUE;
		if (entity != null) {
			// The full name is preferred and the code is the fallback; a null actor yields the
			// empty string.
			desc = entity.fullName != null ? entity.fullName : entity.code;
		}
		return desc;
	}

	/**
	 * Display the description of the object provided
	 */
	public static String showDescExtEntity(ExternalEntityDTO entity) {
		String desc = EMPTY_VALUE;
		if (entity != null) {
			desc = entity.description != null ? entity.description : entity.code;
		}
		return desc;
	}


	/**
	 * Display the given coordinates in a map application
	 */
	public static void showLocation(Double latitude, Double longitude, Activity activity) {
		  // Centre 0,0 plus a q query makes the map app search for "lat,long"; a null Double is
		  // concatenated as the text "null".
		  String uri = "geo:0,0?q=" + latitude + "," + longitude;
		  Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
		  // The activity is started only when Intents reports a handler; otherwise the user gets
		  // the no-map-app message.
		  if (Intents.isIntentAvailable(activity, intent)) {
			  activity.startActivity(intent);
		  } else {
			  NotificationUtils.displayUserMessage(activity, Prefs.label(R.string.error_no_map_app));
		  }

	}

	/**
	 * Store the current location as the coordinates of the equipment
	 */
	public static void takeEquipmentLocation(Context context, CARLDTO entity, EquipmentDTO eqpt, SQLiteDatabase db) {
		try {
			Location loc = LocationUtils.getCurrentLocation(context);
			if (loc == null) {
				PopupUtils.displaySimplePopup(context, Prefs.label(R.string.msg_current_location_unknown));
			} else {
				// Subtypes are tested before the final branch, and anything that is none of the
				// three is cast to Equipment, so a non-Equipment value throws ClassCastException,
				// which the catch below logs.
				if (eqpt instanceof Material) {
					MaterialDAO.updateMaterialCoordinates(db, (Material)eqpt, loc.getLatitude(), loc.getLongitude());
					// The action is recorded after the coordinate update and carries the entity
					// type; plain equipment records a null type.
					new ActionChangeEquipmentCoordinates(eqpt, EntityType.MATERIAL).record(db);
				} else if (eqpt instanceof LocationBox) {
					LocationBoxDAO.updateLocationBoxCoordinates(db, (LocationBox)eqpt, loc.getLatitude(), loc.getLongitude());
					new ActionChangeEquipmentCoordinates(eqpt, EntityType.LOCATION_BOX).record(db);
				} else if (eqpt instanceof Item) {
					ItemDAO.updateItemCoordinates(db, (Item)eqpt, loc.getLatitude(), loc.getLongitude());
					new ActionChangeEquipmentCoordinates(eqpt, EntityType.ITEM).record(db);
				} else {
					EquipmentDAO.updateEquipmentCoordinates(db, (Equipment)eqpt, loc.getLatitude(), loc.getLongitude());
					new ActionChangeEquipmentCoordinates(eqpt, null).record(db);
				}
				PopupUtils.displaySimplePopup(context, Prefs.label(R.string.msg_location_stored));
			}
		} catch (Exception e) {
			Log.e("CARLTouch", e.getMessage(), e);
		}

	}
	
	public static boolean isTaskSignatureEditable(Task task) {
		// Only "started" and "paused" allow editing; a null status gives false.
		return ("started".equals(task.status) || "paused".equals(task.status));
	}
	
	public static boolean hideIfSignatureEmpty(Task task) {
		return("unassigned".equals(task.status) || "assigned".equals(task.status));
	}
	
	public static DisplayType getSignatureBlockDisplayType(AbstractEntityDetailFragment fragment, boolean editLayout, boolean editable, Boolean hasConfirmedEditionMode, Task task) {
		DisplayType displayType;
		// Bundle.getBoolean returns false for a missing key, so absent arguments mean neither
		// single-element nor creation mode.
		boolean isSingleElement = fragment.getArguments().getBoolean("extraSingleElement");
		boolean isCreation = fragment.getArguments().getBoolean("extraEntityCreate");
		// Creation always hides the block, whatever the task status.
		if (isCreation) {
			displayType = DisplayType.HIDE;
		} else if (editLayout && editable && isTaskSignatureEditable(task)) {
			// EDIT_IF_CONFIRM is chosen only for a list view whose edit mode is explicitly
			// unconfirmed; a null hasConfirmedEditionMode counts as confirmed.
			if (!isSingleElement && hasConfirmedEditionMode != null && !hasConfirmedEditionMode) {
				// not_confirmed
				displayType = DisplayType.EDIT_IF_CONFIRM;
			} else {
				// confirmed
				displayType = DisplayType.EDIT;
			}
		} else {
			// visu
			if (isSingleElement) {
				// A single-element view always shows the signature full screen, whatever the
				// status.
				displayType = DisplayType.FULL_SCREEN_VISU;
			} else if (!isTaskSignatureEditable(task)) {
				// For example, an "assigned" task with no signature is hidden, while any other
				// non-editable status with no signature shows a non-editable miniature.
				if (task.signature == null) {
					if (hideIfSignatureEmpty(task)) {
						displayType = DisplayType.HIDE;
					} else {
						displayType = DisplayType.MINIATURE_NON_EDITABLE;
					}
				}else {
					displayType = DisplayType.MINIATURE_NON_EDITABLE;
				}
			} else if (!editLayout && editable && fragment.isEntityEditable()) {
				displayType = DisplayType.MINIATURE_EDITABLE;
			} else {
				displayType = DisplayType.MINIATURE_NON_EDITABLE;
			}
		}
		return displayType;
	}
	
	public static boolean isSignatureRelative(ViewHandler viewHandler) {
		boolean relative = false;
		// A null field is never signature-related.
		if (viewHandler.customDetail.getField() != null) {
			if (viewHandler.customDetail.getField() == TaskDTOField.signature
					|| viewHandler.customDetail.getField() == TaskDTOField.commentSign
					|| viewHandler.customDetail.getField() == TaskDTOField.signatureDate
					|| viewHandler.customDetail.getField() == TaskDTOField.signatory
					|| viewHandler.customDetail.getField() == TaskDTOField.email) {
				relative = true;
			}
		}
		return relative;
	}
	
	public static boolean isConsommationRelative(ViewHandler viewHandler) {
		boolean relative = false;
		if (TaskDTOField.consumptions == viewHandler.customDetail.getField()) {
			relative = true;
		}
		return relative;
	}
	
	public static boolean isOccupationEditable(ViewHandler viewHandler, Context context) {
		boolean relative = false;
		// Occupations are editable unless the preference equals the AUTO name; a null preference
		// therefore counts as editable.
		if (TaskDTOField.occupations == viewHandler.customDetail.getField() && !(ConfigurationDTO.TaskOccupationMode.AUTO.name().equals(Prefs.taskOccupationMode()))) {
			relative = true;
		}
		return relative;
	}
	
	public static boolean isOccupationRelative(ViewHandler viewHandler) {
		boolean relative = false;
		// Unlike isOccupationEditable, this ignores the occupation mode.
		if (TaskDTOField.occupations == viewHandler.customDetail.getField()) {
			relative = true;
		}
		return relative;
	}
	
}
