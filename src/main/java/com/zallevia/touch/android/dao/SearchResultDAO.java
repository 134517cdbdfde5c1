/*
 * Turns search keywords into result lists for items, patterns, materials, location boxes and cost
 * centers, and into SearchBatchResult rows for storage locations grouped by warehouse. Most list
 * methods call a sibling DAO, map each entity to a DTO, and stamp it with the size of the whole
 * list and a category label, so a screen can show a group header with its count. The
 * location-by-warehouse search builds its own SQL with QueryBuilder, nesting a per-warehouse count
 * subquery inside the main query. The detailed batch searches pass a SearchParameters holder
 * straight to BatchDAO.
 */
package com.zallevia.touch.android.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.android.activity.PreparedInventoryLineListActivity;
import com.zallevia.touch.android.utils.database.DBUtils;
import com.zallevia.touch.android.utils.database.QueryBuilder;
import com.zallevia.touch.domain.CostCenter;
import com.zallevia.touch.domain.Item;
import com.zallevia.touch.domain.ItemLight;
import com.zallevia.touch.domain.LocationBox;
import com.zallevia.touch.domain.Material;
import com.zallevia.touch.domain.SearchBatchResult;
import com.zallevia.touch.domain.SearchMaterialResult;
import com.zallevia.touch.dto.SearchMaterialResultDTO;
import com.zallevia.touch.dto.SearchResultDTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Holder of static methods only; each call works on just the database handle and arguments it is
 * given.
 */
public class SearchResultDAO {

	/*
	 * Items
	 */

	public static List<? extends SearchResultDTO> findItems(final SQLiteDatabase db, final String searchKeywords, final Context context) {
		// The cast assumes ItemDAO returns ItemLight elements for this flag combination; any other
		// element type fails only when the loop reads an element.
		final List<ItemLight> items = (List<ItemLight>) ItemDAO.findItems(db, searchKeywords, false, true);
		final List<SearchResultDTO> results = new ArrayList<SearchResultDTO>();
		for (final ItemLight item : items) {
			// Every result gets the full list size, not a running index: five matches give five
			// results, each with categoryNbElts 5.
			results.add(searchResultFromItemLight(item, items.size(), context));
		}
		return results;
	}

	/**
	 * Maps one ItemLight to a result in the item catalog category; count is the size of the result
	 * set it belongs to and is copied as given.
	 */
	public static SearchResultDTO searchResultFromItemLight(final ItemLight item, final int count, final Context context) {
		final SearchResultDTO sr = new SearchResultDTO();
		sr.code = item.getCode();
		sr.description = item.getDescription();
		// The equipment text is set only when both parts are present, e.g. description "Pump" and
		// code "P12" give "Pump - P12"; otherwise xtraTxt01 keeps its default.
		if (item.getEquipmentCode() != null && item.getEquipmentDescription() != null) {
			sr.xtraTxt01 = item.getEquipmentDescription() + " - " + item.getEquipmentCode();
		}
		sr.id = item.getIdTouch();
		sr.categoryNbElts = count;
		// The category label comes from a localized string resource through Prefs, so every item
		// result shares the same header text.
		sr.categoryDesc = Prefs.label(R.string.stock_spontaneousinventory_item_catalog);
		return sr;
	}

	public static List<? extends SearchResultDTO> findPatterns(final SQLiteDatabase db, final String searchKeywords) {
		// Pattern search calls the three-argument ItemDAO.findItems with true; the results carry
		// only code, description and id, with no count or category.
		final List<Item> items = ItemDAO.findItems(db, searchKeywords, true);
		final List<SearchResultDTO> results = new ArrayList<SearchResultDTO>();
		for (final Item item : items) {
			results.add(searchResultFromPattern(item));
		}
		return results;
	}

	private static SearchResultDTO searchResultFromPattern(final Item item) {
		final SearchResultDTO sr = new SearchResultDTO();
		sr.code = item.code;
		sr.description = item.description;
		sr.id = item.id;
		return sr;
	}

	/*
	 * Materials
	 */

	public static List<? extends SearchResultDTO> findMaterials(final SQLiteDatabase db, final String searchKeywords) {
		// The DAO already returns SearchMaterialResult objects, which go into a
		// SearchMaterialResultDTO list, so they are result DTOs themselves; they are updated in
		// place rather than copied.
		final List<SearchMaterialResult> materials = MaterialDAO.findMaterials(db, searchKeywords);
		final List<SearchMaterialResultDTO> results = new ArrayList<SearchMaterialResultDTO>();
		for (final SearchMaterialResult material : materials) {
			// Stamps each material with the total match count and an empty category description.
			fillRegrptField(materials.size(), material);
			results.add(material);
		}
		return results;
	}

	public static List<? extends SearchResultDTO> findMaterials(final SQLiteDatabase db, final String searchKeywords, final boolean notInStock, final String itemCode) {
		// This variant passes the stock flag and item code through to MaterialDAO and builds new
		// SearchMaterialResultDTO objects instead of reusing the fetched ones.
		final List<Material> materials = MaterialDAO.findMaterials(db, searchKeywords, notInStock, itemCode);
		final List<SearchResultDTO> results = new ArrayList<SearchResultDTO>();
		for (final Material material : materials) {
			results.add(searchResultFromMaterial(material, materials.size()));
		}
		return results;
	}

	private static SearchResultDTO searchResultFromMaterial(final Material material, final int count) {
		final SearchMaterialResultDTO sr = new SearchMaterialResultDTO();
		sr.code = material.code;
		sr.description = material.description;
		sr.id = material.id;
		fillRegrptField(count, sr);
		return sr;
	}

	/*
	 * Locations
	 */

	public static List<? extends SearchResultDTO> findLocationBoxes(final SQLiteDatabase db, final String searchKeywords) {
		// Same pattern as the other lists: each location box becomes a result stamped with the
		// total count and an empty category.
		final List<LocationBox> locations = LocationBoxDAO.findLocationBoxes(db, searchKeywords);
		final List<SearchResultDTO> results = new ArrayList<SearchResultDTO>();
		for (final LocationBox location : locations) {
			results.add(searchResultFromLocationBox(location, locations.size()));
		}
		return results;
	}

	private static SearchResultDTO searchResultFromLocationBox(final LocationBox locationBox, final int count) {
		final SearchResultDTO sr = new SearchResultDTO();
		sr.code = locationBox.code;
		sr.description = locationBox.description;
		sr.id = locationBox.id;
		fillRegrptField(count, sr);
		return sr;
	}

	/*
	 * Batches
	 */
	public static List<SearchBatchResult> findBatchs(final SQLiteDatabase db, final SearchParameters searchParameters) {
		// Only the filter keyword and the locations set are used here; the locations set is
		// treated as IDs to exclude.
		return findBatchs(db, searchParameters.getFilterKeyword(), searchParameters.getLocations());
	}

	/**
	 * Returns one row per matching location with its warehouse, each row also carrying how many
	 * matching locations that warehouse has, for grouping by warehouse. A null or empty keyword
	 * turns off the text filter and a null set turns off exclusion.
	 */
	public static List<SearchBatchResult> findBatchs(final SQLiteDatabase db, final String filterKeyword, final Set<String> excludedlocationsIds) {
		// Alias for the warehouse id returned by the count subquery; the outer WHERE joins on it
		// to attach each warehouse's count to its locations.
		final String count_id = "_nbByBloc_idOfRow";
		final QueryBuilder builder = new QueryBuilder();
		final String[] columns = new String[]{ " loc.id as _locationId", " loc.code as _locationCode", " loc.description as _locationDesc",
				" w.id as _warehouseId", " w.code as _warehouseCode", " w.description as _warehouseDesc", "_nbEltByBlock" };

		// The subquery counts locations per warehouse under the same keyword and exclusion filters
		// as the outer query, so the count matches the rows shown. Example: a warehouse with
		// locations A, B and C where the keyword matches only A and B yields two rows, each with
		// _nbEltByBlock 2; without the filter here they would show 3.
		final QueryBuilder countBuilder = new QueryBuilder();
		final String[] countColumns = new String[]{ "warehouseId as " + count_id, "count( DISTINCT loc.id) as _nbEltByBlock" };

		// The brackets wrap the subquery so it can sit in the outer FROM list as a derived table.
		countBuilder.openBracket();

		// Each location is joined to its own warehouse here; count(DISTINCT loc.id) keeps each
		// location counted once per group.
		countBuilder.select(countColumns).from("location loc join warehouse w on loc.warehouseId=w.id ");
		if (filterKeyword != null && filterKeyword.length() > 0) {
			// Wildcards go on both sides so the keyword matches anywhere in the text; escaping
			// first stops LIKE wildcard characters in the keyword from acting as wildcards.
			final String pattern = "%" + QueryBuilder.escapeStringForLikePattern(filterKeyword) + "%";
			// The four LIKE tests are ORed inside one bracket, so a match on the code or
			// description of either the location or the warehouse keeps the row.
			countBuilder.appendWhere().openBracket();
			countBuilder.like("loc.description", pattern).addOrOperation();
			countBuilder.like("loc.code", pattern).addOrOperation();
			countBuilder.like("w.description", pattern).addOrOperation();
			countBuilder.like("w.code", pattern);
			countBuilder.closeBracket();
		}

		if (excludedlocationsIds != null) {
			countBuilder.whereNotIn("loc.id", excludedlocationsIds);
		}
		// Grouping by warehouse yields one count row per warehouse; a warehouse with no matching
		// location has no row and so drops out of the outer join.
		countBuilder.groupBy("loc.warehouseId");

		countBuilder.closeBracket();

		// Comma join with the subquery; the rows are paired up by the WHERE clause below.
		builder.select(columns).from("location loc, warehouse w, " + countBuilder.toString());

		// Ties each location to its own warehouse and to that warehouse's count row.
		builder.where("loc.warehouseId=w.id and loc.warehouseId=" + count_id);

		// Repeats the subquery's keyword filter on the outer rows, this time ANDed onto the join
		// conditions.
		if (filterKeyword != null && filterKeyword.length() > 0) {
			final String pattern = "%" + QueryBuilder.escapeStringForLikePattern(filterKeyword) + "%";
			builder.addAndOperation().openBracket();
			builder.like("loc.description", pattern).addOrOperation();
			builder.like("loc.code", pattern).addOrOperation();
			builder.like("w.description", pattern).addOrOperation();
			builder.like("w.code", pattern);
			builder.closeBracket();

		}

		// Same exclusion as in the subquery, which keeps counts and rows consistent.
		if (excludedlocationsIds != null) {
			builder.whereNotIn("loc.id", excludedlocationsIds);
		}
		builder.orderby("w.description", false);

		// No bind arguments are passed; all values are already in the SQL text.
		final Cursor cursor = db.rawQuery(builder.toString(), null);
		final int entityCount = cursor.getCount();
		// Sized to the cursor count so the list is filled without resizing.
		final List<SearchBatchResult> results = new ArrayList<SearchBatchResult>(entityCount);

		// Rows are read by position from 0 to count - 1.
		for (int i = 0; i < entityCount; i++) {
			cursor.moveToPosition(i);
			results.add(searchBatchResultFromCursor(cursor));
		}
		cursor.close();
		return results;
	}

	/**
	 * Reads one row of the findBatchs query by column alias, so it only works on cursors that
	 * expose those aliases.
	 */
	public static SearchBatchResult searchBatchResultFromCursor(final Cursor cursor) {
		final SearchBatchResult batch = new SearchBatchResult();
		batch.warehouseId = DBUtils.getString(cursor, cursor.getColumnIndex("_warehouseId"));
		batch.warehouseCode = DBUtils.getString(cursor, cursor.getColumnIndex("_warehouseCode"));
		batch.warehouseDesc = DBUtils.getString(cursor, cursor.getColumnIndex("_warehouseDesc"));
		batch.locationId = DBUtils.getString(cursor, cursor.getColumnIndex("_locationId"));
		batch.locationCode = DBUtils.getString(cursor, cursor.getColumnIndex("_locationCode"));
		batch.locationDesc = DBUtils.getString(cursor, cursor.getColumnIndex("_locationDesc"));

		// The warehouse acts as the grouping category.
		batch.categoryCode = batch.warehouseCode;
		// Falls back to the warehouse code when the description is null, e.g. code "WH1" with no
		// description gives category "WH1".
		batch.categoryDesc = batch.warehouseDesc != null ? batch.warehouseDesc : batch.warehouseCode;

		// Per-warehouse count from the subquery, the same on every row of one warehouse.
		batch.categoryNbElts = DBUtils.getInt(cursor, cursor.getColumnIndex("_nbEltByBlock"));
		return batch;
	}

	/**
	 * Batch detail
	 */

	public static List<SearchBatchResult> findDetailStockage(final SQLiteDatabase db, final SearchParameters searchParameters) {

		// Delegates entirely to BatchDAO with the full parameter holder.
		return BatchDAO.findDetailedBatches(db, searchParameters);
	}

	/**
	 * CostCenters
	 */

	public static List<? extends SearchResultDTO> findCostCenters(final SQLiteDatabase db, final String searchKeywords) {
		// Each cost center becomes a result stamped with the total count and an empty category.
		final List<CostCenter> costCenters = CostCenterDAO.findCostCenters(db, searchKeywords);
		final List<SearchResultDTO> results = new ArrayList<SearchResultDTO>();
		for (final CostCenter costCenter : costCenters) {
			results.add(searchResultFromCostCenter(costCenter, costCenters.size()));
		}
		return results;
	}

	private static SearchResultDTO searchResultFromCostCenter(final CostCenter costCenter, final int count) {
		final SearchResultDTO sr = new SearchResultDTO();
		sr.code = costCenter.code;
		sr.description = costCenter.description;
		sr.id = costCenter.id;
		fillRegrptField(count, sr);
		return sr;
	}

	/**
	 * Shared by materials, location boxes and cost centers; the empty category description sets
	 * them apart from item results, which get a localized label.
	 */
	private static void fillRegrptField(final int count, final SearchResultDTO sr) {
		sr.categoryNbElts = count;
		sr.categoryDesc = "";
	}

	public static List<SearchBatchResult> findDetailStockageWithoutGroupby(final SQLiteDatabase db, final SearchParameters searchParameters) {
		// Delegates unchanged; the differences between these batch searches lie in BatchDAO.
		return BatchDAO.findDetailedBatchesWithoutGroupBy(db, searchParameters);
	}

	public static List<SearchBatchResult> findDetailStockageWithoutItemWh(final SQLiteDatabase db, final SearchParameters searchParameters) {
		return BatchDAO.findDetailedBatchesWithoutItemWh(db, searchParameters);
	}

	public static List<SearchBatchResult> findDetailedBatchesForSpontaneousInventory(final SQLiteDatabase db, final SearchParameters searchParameters) {
		return BatchDAO.findDetailedBatchesForSpontaneousInventory(db, searchParameters);
	}

	/**
	 * Items by Warehouse
	 */

	public static List<? extends SearchResultDTO> findItemsWithWarehouse(final SQLiteDatabase db, final String searchKeywords, final Set<String> itemCodes,
 final Context context) {
		// The item code set is passed to ItemDAO along with the keywords; results are mapped like
		// findItems, each carrying the total list size.
		final List<ItemLight> items = ItemDAO.findItemsWithWarehouse(db, searchKeywords, itemCodes);
		final List<SearchResultDTO> results = new ArrayList<SearchResultDTO>();
		for (final ItemLight item : items) {
			final SearchResultDTO result = searchResultFromItemLight(item, items.size(), context);
			results.add(result);
		}
		return results;
	}

	public static List<SearchBatchResult> findDetailBatchesForPreparedInventoryLine(final SQLiteDatabase db, final Context ctx, final SearchParameters searchParameters, final PreparedInventoryLineListActivity.SortType sortType) {
		// Delegates with the chosen sort order to BatchDAO.
		return BatchDAO.findDetailBatchesForPreparedInventoryLine(db, searchParameters,sortType);
	}

	/**
	 * Mutable holder of search criteria passed from screens to the batch searches. Only the filter
	 * keyword is set by the constructor, and every other field stays null until set, so a null
	 * Boolean means unset rather than false.
	 */
	public static final class SearchParameters {
		private String  filterKeyword;
		private String  codeItem;
		private String  codeWarehouse;
		private String  codeLocationToExclude;
		private String  codeItemToExclude;
		private Boolean withBatch;
		private Boolean forInventorySpontaneous;
		/**
		 * Set of location IDs; findBatchs uses it as the locations to exclude.
		 */
		private Set<String> locations;
		private String codeLocation;
		private String batchNum;
		private String preparedInventoryId;
		private String materialCode;

		public Set<String> getLocations() {
			return locations;
		}


		public void setLocations(final Set<String> locations) {
			this.locations = locations;
		}


		public Boolean getForInventorySpontaneous() {
			return forInventorySpontaneous;
		}


		public void setForInventorySpontaneous(final Boolean forInventorySpontaneous) {
			this.forInventorySpontaneous = forInventorySpontaneous;
		}

		public SearchParameters(final String filterKeyword) {
			this.filterKeyword = filterKeyword;
		}

		public String getFilterKeyword() {
			return filterKeyword;
		}

		public void setFilterKeyword(final String filterKeyword) {
			this.filterKeyword = filterKeyword;
		}

		public String getCodeItem() {
			return codeItem;
		}

		public void setCodeItem(final String codeItem) {
			this.codeItem = codeItem;
		}

		public String getCodeWarehouse() {
			return codeWarehouse;
		}

		public void setCodeWarehouse(final String codeWarehouse) {
			this.codeWarehouse = codeWarehouse;
		}

		public String getCodeLocationToExclude() {
			return codeLocationToExclude;
		}

		public void setCodeLocationToExclude(final String codeLocationToExclude) {
			this.codeLocationToExclude = codeLocationToExclude;
		}

		public String getCodeItemToExclude() {
			return codeItemToExclude;
		}

		public void setCodeItemToExclude(final String codeItemToExclude) {
			this.codeItemToExclude = codeItemToExclude;
		}

		public Boolean getWithBatch() {
			return withBatch;
		}

		public void setWithBatch(final Boolean withBatch) {
			this.withBatch = withBatch;
		}

		public String getPreparedInventoryId() {
			return preparedInventoryId;
		}


		public void setPreparedInventoryId(final String preparedInventoryId) {
			this.preparedInventoryId = preparedInventoryId;
		}


		public String getCodeLocation() {
			return codeLocation;
		}

		public void setCodeLocation(final String codeLocation) {
			this.codeLocation = codeLocation;
		}

		public String getBatchNum() {
			return batchNum;
		}

		public void setBatchNum(final String batchNum) {
			this.batchNum = batchNum;
		}


		@Override
		public String toString() {
			// Null fields print as empty text and the locations set prints only its size, e.g.
			// three locations give "locations=3"; codeItem is printed under the label itemCode.
			return "SearchParameters [filterKeyword=" + (filterKeyword != null ? filterKeyword : "")
			        + ", itemCode=" + (codeItem != null ? codeItem : "") + ", codeWarehouse=" + (codeWarehouse != null ? codeWarehouse : "")
			        + ", codeLocationToExclude=" + (codeLocationToExclude != null ? codeLocationToExclude : "") + ", codeItemToExclude="
			        + (codeItemToExclude != null ? codeItemToExclude : "") + ", withBatch=" + (withBatch != null ? withBatch : "") + ", forInventorySpontaneous=" + (forInventorySpontaneous != null ? forInventorySpontaneous : "")
			        + ", locations=" + (locations != null ? locations.size() : "") + ", codeLocation=" + (codeLocation != null ? codeLocation : "") + ", batchNum=" + (batchNum != null ? batchNum : "") + ", preparedInventoryId=" + (preparedInventoryId != null ? preparedInventoryId : "") + "]";
		}


		public String getMaterialCode() {
	        return materialCode;
        }


		public void setMaterialCode(final String materialCode) {
	        this.materialCode = materialCode;
        }




	}

}
