/*
 * Replaces %-delimited tags in a synthesis label with figures read from the local SQLite database
 * for one task or prepared inventory, and also offers a MessageFormat helper.
 * formatLabelForSynthesis checks for each tag in a fixed order and calls a private counter only
 * when that tag is present, so a label without tags runs no query. The operation and signature
 * counters log a warning and yield 0 or an empty string for a non-task entity. The inventory-line
 * and occupation counters throw IllegalArgumentException for the wrong entity type. Both location
 * tags share one location map built once per call.
 */
package com.zallevia.touch.android.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.dao.ConsumptionDAO;
import com.zallevia.touch.android.dao.DocumentDAO;
import com.zallevia.touch.android.dao.EntityCharactDAO;
import com.zallevia.touch.android.dao.OccupationDAO;
import com.zallevia.touch.android.dao.PreparedInventoryDAO;
import com.zallevia.touch.android.dao.PreparedInventoryLineDAO;
import com.zallevia.touch.android.dao.TaskDAO;
import com.zallevia.touch.android.dao.TaskProcessDAO;
import com.zallevia.touch.domain.Consumption;
import com.zallevia.touch.domain.Document;
import com.zallevia.touch.domain.EntityCharact;
import com.zallevia.touch.domain.Occupation;
import com.zallevia.touch.domain.PreparedInventory;
import com.zallevia.touch.domain.PreparedInventoryLine;
import com.zallevia.touch.domain.Task;
import com.zallevia.touch.domain.TaskProcess;
import com.zallevia.touch.dto.EntityType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LabelUtils {
	
	/**
	 * Tags are matched with literal String.replace, so a label must contain each tag exactly as
	 * written here, enclosing percent signs included.
	 */
	private static String CURRENT_OPERATIONS_NUMBER = "%CURRENT_OPERATIONS_NUMBER%";
	private static String TOTAL_OPERATIONS_NUMBER = "%TOTAL_OPERATIONS_NUMBER%";
	private static String LINKED_DOCUMENTS_NUMBER = "%LINKED_DOCUMENTS_NUMBER%";
	private static String CHARACTERISTICS_NUMBER = "%CHARACTERISTICS_NUMBER%";
	private static String CONSUMED_ARTICLES_NUMBER = "%CONSUMED_ARTICLES_NUMBER%";
	public static String BLOC_SIGNATURE_LABEL = "%BLOC_SIGNATURE_LABEL%";
	public static String CURRENT_LINES_NUMBER = "%CURRENT_LINES_NUMBER%";
	public static String TOTAL_LINES_NUMBER = "%TOTAL_LINES_NUMBER%";
	/**
	 * Labels contain the string value, not the field name: authors write
	 * %CURRENT_LINES_TO_INVENTORIZE_NUMBER%, and similarly for the two location tags below.
	 */
	public static String PREPARED_INVENTORY_CURRENT_LINES_TO_INVENTORIZE_NB = "%CURRENT_LINES_TO_INVENTORIZE_NUMBER%";
	public static String PREPARED_INVENTORY_CURRENT_LOCATIONS_NB = "%CURRENT_LOCATIONS_NUMBER%";
	public static String PREPARED_INVENTORY_TOTAL_LOCATIONS_NB = "%TOTAL_LOCATIONS_NUMBER%";
	public static String SUM_OCCUPATIONS_DURATION = "%SUM_OCCUPATIONS_DURATION%";
	
	/**
	 * Cheap pre-check: a label with no percent sign skips every tag test and also the newline
	 * replacement at the end.
	 */
	public static String CHARACTER = "%";

	/**
	 * Prend un label source, ainsi que le type et l'ID de l'entité liée à afficher, 
	 * et remplace les tags par les valeurs liées au callback
	 * 
	 * @param callbackEntityType le type de l'entité liée au callback
	 * @param callbackEntityId l'ID de l'entité liée au callback
	 * @param sourceLabel le label contenant les tags
	 * @return le label formaté, ou une chaine vide si le label source est null
	 */
	public static String formatLabelForSynthesis(Context ctx, SQLiteDatabase db, EntityType callbackEntityType, String callbackEntityId, String sourceLabel){
		// Stays empty when the source label is null, which is the documented result for that case.
		String finalLabel = "";
		
		if (sourceLabel == null) {
			// Bail out soon on null source label
		} else {
			// A label without any percent sign is returned untouched, so a literal backslash-n
			// sequence in it is not turned into a newline.
			if (sourceLabel.contains(CHARACTER) == false) {
				// No tag detected, return the source label as is
				finalLabel = sourceLabel;
			} else {
				// Tags detected, build the new label
				finalLabel = sourceLabel;
				
				// Each replace substitutes every occurrence of the tag, and its counter runs once
				// per tag type. Example: "%CURRENT_OPERATIONS_NUMBER%/%TOTAL_OPERATIONS_NUMBER%"
				// for a task with 3 processes, 2 of them completed, becomes "2/3".
				if (finalLabel.contains(CURRENT_OPERATIONS_NUMBER)) {
					finalLabel = finalLabel.replace(CURRENT_OPERATIONS_NUMBER, ""+getCurrentOperationsNumber(db, callbackEntityId, callbackEntityType));
				}
				if (finalLabel.contains(TOTAL_OPERATIONS_NUMBER)) {
					finalLabel = finalLabel.replace(TOTAL_OPERATIONS_NUMBER, ""+getTotalOperationsNumber(db, callbackEntityId, callbackEntityType));
				}
				
				if (finalLabel.contains(LINKED_DOCUMENTS_NUMBER)) {
					finalLabel = finalLabel.replace(LINKED_DOCUMENTS_NUMBER, ""+getLinkedDocumentsNumber(db, callbackEntityId, callbackEntityType));
				}
				
				if (finalLabel.contains(CHARACTERISTICS_NUMBER)) {
					finalLabel = finalLabel.replace(CHARACTERISTICS_NUMBER, ""+getCharacteristicsNumber(db, callbackEntityId, callbackEntityType));
				}
				
				if (finalLabel.contains(CONSUMED_ARTICLES_NUMBER)) {
					finalLabel = finalLabel.replace(CONSUMED_ARTICLES_NUMBER, ""+getConsumedArticlesNumber(db, callbackEntityId, callbackEntityType));
				}
				
				if (finalLabel.contains(BLOC_SIGNATURE_LABEL)) {
					// The inserted signature text is itself scanned by the tag checks that follow,
					// because they run on the updated string.
					finalLabel = finalLabel.replace(BLOC_SIGNATURE_LABEL, ""+getBlocSignatureLabel(ctx, db, callbackEntityId, callbackEntityType));
				}
				
				if (finalLabel.contains(PREPARED_INVENTORY_CURRENT_LINES_TO_INVENTORIZE_NB)) {
					finalLabel = finalLabel.replace(PREPARED_INVENTORY_CURRENT_LINES_TO_INVENTORIZE_NB, ""+getPreparedInventoryLinesToInventorize(db, callbackEntityId, callbackEntityType));
				}
				
				// The location map is built only if either location tag is present, and it is
				// reused for both. If only the total tag is present, the replace of the current
				// tag on the next line finds nothing and changes nothing. Example: location A with
				// 2 of 2 lines counted and B with 1 of 3 gives current 1 and total 2.
				if (finalLabel.contains(PREPARED_INVENTORY_CURRENT_LOCATIONS_NB) || finalLabel.contains(PREPARED_INVENTORY_TOTAL_LOCATIONS_NB)) {
					Map<String, Integer[]> lines = computePreparedInventoryLocationsMap(db, callbackEntityId, callbackEntityType);
					finalLabel = finalLabel.replace(PREPARED_INVENTORY_CURRENT_LOCATIONS_NB, ""+getPreparedInventoryNbLocations(lines));
					
					if (finalLabel.contains(PREPARED_INVENTORY_TOTAL_LOCATIONS_NB)) {
						finalLabel = finalLabel.replace(PREPARED_INVENTORY_TOTAL_LOCATIONS_NB, ""+getPreparedInventoryTotalLocations(lines));
					}
				}
				
				// This counter and the total-lines counter each reload the prepared inventory
				// separately.
				if (finalLabel.contains(CURRENT_LINES_NUMBER)) {
					finalLabel = finalLabel.replace(CURRENT_LINES_NUMBER, ""+getPreparedInventoryLinesInventorized(db, callbackEntityId, callbackEntityType));
				}
				
				if (finalLabel.contains(TOTAL_LINES_NUMBER)) {
					finalLabel = finalLabel.replace(TOTAL_LINES_NUMBER, ""+getPreparedInventoryTotalLines(db, callbackEntityId, callbackEntityType));
				}
				
				if(finalLabel.contains(SUM_OCCUPATIONS_DURATION)){
					finalLabel = finalLabel.replace(SUM_OCCUPATIONS_DURATION, ""+getSumOccupationsDuration(db, callbackEntityId, callbackEntityType));
				}
				
				// Remplacement des retours à la ligne
				finalLabel = finalLabel.replaceAll("\\\\n", "\n");
			}
		}
		
		return finalLabel;
	}
	
	
	/**
	 * Retourne le nombre d'articles consommés pour la tache en cours de traitement
	 * @param db
	 * @param callbackEntityId
	 * @param callbackEntityType
	 */
	private static int getConsumedArticlesNumber(SQLiteDatabase db, String callbackEntityId, EntityType callbackEntityType) {
		// Counts distinct itemId values among the entity's consumptions, so items X, X, Y give 2.
		// The entity type is not checked, and a null list gives 0.
		List<Consumption> consumptions = ConsumptionDAO.getConsumptions(db, callbackEntityId);
		List<String> countConsumptions = new ArrayList<String>();
		if (consumptions!=null) {
			for (Consumption c : consumptions) {
				if (!countConsumptions.contains(c.itemId)) {
					countConsumptions.add(c.itemId);
				}
			}
		}
		
		return countConsumptions.size();
	}
	
	/**
	 * Gestion de la signature dans la synthese
	 * @param ctx
	 * @param db
	 * @param callbackEntityId
	 * @param callbackEntityType
	 */
	private static String getBlocSignatureLabel(Context ctx, SQLiteDatabase db, String callbackEntityId, EntityType callbackEntityType){
		String ret = "";
		
		// For a non-task entity the tag is replaced by an empty string after the warning.
		if (callbackEntityType != EntityType.TASK) {
			Log.w("CARLTouch", "La signature a été conçue pour les taches uniquement, et non pour : "+callbackEntityType);	
		} else {
			Task task = TaskDAO.getTask(db, callbackEntityId);
			if(task!=null){
				// Only whether a signature exists matters, not its content. A missing task also
				// leaves the result empty.
				ret = (task.signature!=null) ? Prefs.label(R.string.block_synthesis_has_signature):Prefs.label(R.string.block_synthesis_no_signature);
			}
		}
		
		return ret;
	}
	
	/**
	 * Counts the processes whose completed flag is true. A non-task entity yields 0 after the
	 * warning.
	 */
	private static int getCurrentOperationsNumber(SQLiteDatabase db, String callbackEntityId, EntityType callbackEntityType) {
		int number = 0;
		if (callbackEntityType != EntityType.TASK) {
			Log.w("CARLTouch", "Les opérations ont été conçues pour les taches uniquement, et non pour : "+callbackEntityType);	
		} else {
			List<TaskProcess> processes = TaskProcessDAO.getTaskProcesses(db, callbackEntityId);
			for (TaskProcess process : processes) {
				number += (process.completed == true) ? 1 : 0;
			}
		}
		return number;
	}
	
	private static int getTotalOperationsNumber(SQLiteDatabase db, String callbackEntityId, EntityType callbackEntityType) {
		int number = 0;
		if (callbackEntityType != EntityType.TASK) {
			Log.w("CARLTouch", "Les opérations ont été conçues pour les taches uniquement, et non pour : "+callbackEntityType);	
		} else {
			// Completed and pending processes are all counted, so this is never below the
			// current-operations figure.
			number = TaskProcessDAO.getTaskProcesses(db, callbackEntityId).size();
		}
		return number;
	}
	
	/**
	 * Retourne le nombre de caractéristiques liées à l'entité traitée
	 * @param db
	 * @param callbackEntityId
	 * @param callbackEntityType
	 */
	private static int getCharacteristicsNumber(SQLiteDatabase db, String callbackEntityId, EntityType callbackEntityType) {
		// Unlike the operation counters, the entity type is passed to the DAO rather than checked
		// here.
		return EntityCharactDAO.getEntityCharacts(db, callbackEntityId, callbackEntityType).size();
	}
	
	/**
	 * Retourne le nombre de documents liés à l'entité traitée
	 * @param db
	 * @param callbackEntityId
	 * @param callbackEntityType
	 */
	private static int getLinkedDocumentsNumber(SQLiteDatabase db, String callbackEntityId, EntityType callbackEntityType) {
		// As for characteristics, the entity type filters inside the DAO and no type check happens
		// here.
		return DocumentDAO.getEntityDocuments(db, callbackEntityId, callbackEntityType).size();
	}
	
	
	
	/**
	 * Retourne une chaine construite avec des paramètres, grace à MessageFormat
	 * @param string le motif à formater
	 * @param args les paramètres du motif
	 */
	public static String format(String string, Object... args) {
		// The localized error label is preset and returned when MessageFormat rejects the pattern.
		// Example: format("{0} of {1}", 2, 5) gives "2 of 5". In MessageFormat a single quote
		// starts quoted text and must be doubled to appear.
		String ret = Prefs.label(R.string.msg_error_format_label);
		try {
			ret  = MessageFormat.format(string,args);
		} catch(IllegalArgumentException e) {
			Log.e("CARLTouch", "Problem occured while formatting label : "+string);
		}
		return ret;
	}

	// Pour chaque emplacement : [0] nombre de lignes, [1] nombre de lignes inventoriées
	private static Map<String, Integer[]> computePreparedInventoryLocationsMap(SQLiteDatabase db, String callbackEntityId, EntityType callbackEntityType) {
		// Keys are "warehouseId.locationId". Every line with no locationId falls under the single
		// key "null" and so counts as one location.
		if (callbackEntityType != EntityType.PREPAREDINVENTORY) {
			throw new IllegalArgumentException("Ces informations ne sont pas disponibles pour : "+callbackEntityType);
		}
		
		Map<String, Integer[]> lines = new HashMap<String, Integer[]>();
		boolean isChecked;
		String locationKey;
		Integer[] locationLineQuantity;
		
		List<PreparedInventoryLine>allLines = PreparedInventoryLineDAO.findPreparedInventoryLineByPrepInvId(db, callbackEntityId);
		if(allLines != null){
			for(PreparedInventoryLine line:allLines){
			
				isChecked = false;
				// A line counts as inventoried as soon as movementQuantity is set, the same rule
				// the line counters use.
				if (line.movementQuantity != null) {
					isChecked = true;
				}
				
				locationKey = "null";
				if (line.locationId != null) {
					locationKey = line.warehouseId + "."+ line.locationId;
				}
				
				// Existing arrays are updated in place. Example: three lines at W1.L1, two with a
				// quantity, end as [3, 2].
				if (lines.containsKey(locationKey)) {
					locationLineQuantity = lines.get(locationKey);
					locationLineQuantity[0]++;
				} else {
					locationLineQuantity = new Integer[2];
					locationLineQuantity[0] = 1;
					locationLineQuantity[1] = 0;
				}
				locationLineQuantity[1] += (isChecked == true) ? 1: 0;
				
				lines.put(locationKey, locationLineQuantity);
			}
		}
		return lines;
	}
	

	private static long getPreparedInventoryNbLocations(Map<String, Integer[]> lines) {
		long locationsNumberLines = 0;
		for (Map.Entry<String, Integer[]> line : lines.entrySet()) {
			Integer[] integers = line.getValue();
			// equals compares Integer values. An identity comparison could fail for counts outside
			// the boxed-integer cache. A location counts as complete only when all its lines are
			// counted: [3, 2] is skipped and [2, 2] is counted.
			if (integers[0].equals(integers[1])) {
				locationsNumberLines++;
			}
		}
		return locationsNumberLines;
	}
	private static long getPreparedInventoryTotalLocations(Map<String, Integer[]> lines){
		return lines.size();
	}
	
	
	/**
	 * Reads lines through the prepared inventory's getLines, not through the line DAO the location
	 * map uses. An unknown inventory or null line list gives 0.
	 */
	private static long getPreparedInventoryLinesToInventorize(SQLiteDatabase db, String callbackEntityId, EntityType callbackEntityType){
		if (callbackEntityType!= EntityType.PREPAREDINVENTORY) {
			throw new IllegalArgumentException("Ces informations ne sont pas disponibles pour : "+callbackEntityType);
		}
		
		long linesToProcess = 0;
		PreparedInventory preparedInventory = PreparedInventoryDAO.getPreparedInventoryById(db, callbackEntityId);
		if(preparedInventory!=null){
			List<PreparedInventoryLine> lines = preparedInventory.getLines();
			if(lines != null){
				for(PreparedInventoryLine line:lines){
					// Lines with no movementQuantity remain to be inventoried. Over the same line
					// list, this count plus the inventorized count equals the total.
					linesToProcess += (line.movementQuantity == null) ? 1 : 0 ;
				}
			}
		}
		return linesToProcess;
		
	}
	
	/**
	 * Counts lines whose movementQuantity is set, feeding the %CURRENT_LINES_NUMBER% tag. The
	 * result is 0 when the inventory is missing.
	 */
	private static long getPreparedInventoryLinesInventorized(SQLiteDatabase db, String callbackEntityId, EntityType callbackEntityType){
		if (callbackEntityType != EntityType.PREPAREDINVENTORY) {
			throw new IllegalArgumentException("Ces informations ne sont pas disponibles pour : "+callbackEntityType);
		}
		
		long linesProcessed = 0;
		PreparedInventory preparedInventory = PreparedInventoryDAO.getPreparedInventoryById(db, callbackEntityId);
		if(preparedInventory!=null){
			List<PreparedInventoryLine> lines = preparedInventory.getLines();
			if(lines != null){
				for(PreparedInventoryLine line:lines){
					linesProcessed += (line.movementQuantity != null) ? 1 : 0 ;
				}
			}
		}
		return linesProcessed;
	}
	
	/**
	 * Total feeding %TOTAL_LINES_NUMBER%. The result is 0 when the inventory or its lines are
	 * missing.
	 */
	private static long getPreparedInventoryTotalLines(SQLiteDatabase db, String callbackEntityId, EntityType callbackEntityType){
		if (callbackEntityType != EntityType.PREPAREDINVENTORY) {
			throw new IllegalArgumentException("Ces informations ne sont pas disponibles pour : "+callbackEntityType);
		}
		
		long linesTotal = 0;
		PreparedInventory preparedInventory = PreparedInventoryDAO.getPreparedInventoryById(db, callbackEntityId);
		if(preparedInventory!=null){
			List<PreparedInventoryLine> lines = preparedInventory.getLines();
			if(lines != null){
				linesTotal = lines.size();
			}
		}
		return linesTotal;
	}
	
	/**
	 * Throws for a non-task entity rather than logging, unlike the operation counters.
	 */
	private static String getSumOccupationsDuration(SQLiteDatabase db, String callbackEntityId, EntityType callbackEntityType){
		if (callbackEntityType != EntityType.TASK) {
			throw new IllegalArgumentException("Ces informations ne sont pas disponibles pour : "+callbackEntityType);
		}
		
		// Durations are summed as double, then formatted once by DateUtils.duration with the
		// arguments shown.
		double dureeSum = 0d;
		List<Occupation> occupations = OccupationDAO.getOccupations(db, callbackEntityId);
		for (Occupation occupation : occupations) {
			dureeSum += occupation.duration;
		}
		
		return DateUtils.duration(dureeSum, ":", false, "",true);
	}
}
