/*
 * Names each kind of search and the string that identifies it, and chooses which SearchResultDTO
 * subclass holds its results. getSearchType turns an incoming string into a constant by comparing
 * it case-insensitively with each constant's value. getSearchDTO then maps that constant to a
 * result class, defaulting to SearchResultDTO.
 */
package com.zallevia.touch.dto;

public enum SearchType {


	ACTION_TYPE("actionType"),
	SITE("site"),
	SYMPTOM("symptom"),
	FAILURE_CAUSE("failureCause"),
	CURE("cure"),
	CONTRACT_PERIOD("contractPeriod"),
	VENDOR("vendor"),
	GUARANTEE("guarantee"),
	COST_CENTER("costCenter"),
	CUSTOMER("customer"),

	WOESTIMATE("WOEstimate"),

	PROVIDER("provider"),
	SUPPLIER("supplier"),
	BRAND("brand"),
	SAFETY("safety"),
	AVAILGROUP("availGroup"),
	ACCOUNT("account"),
	BUDGACC("budgAcc"),
	PURCHASETYPE("purchaseType"),
	TAX("tax"),

	FAMILY("family"),


	// STOCK
	ITEM("item"),
	MATERIAL("material"),
	BOX("box"),
	LOCATION_BOX("locationBox"),
	PATTERN("pattern"),
	ACTOR("actor"),

	// Histobatch
	BATCH("batch"),
	HISTO_TASK("histoTask"),
	ENTITY_DETAIL("entityDetail"),
	EVALUATION("evaluation"),
	TASK("task"),
	DETAIL_STOCKAGE("detailStockage"),
	CONSUMPTION("consumption"),
	RESERVATION("reservation"),
	BOXSTOCK("boxStock"),


	DETAIL_STOCKAGE_MINI("detailStockageMini"),
	DETAIL_STOCKAGE_WITH_ADD("detailStockageWithAdd"),
	DETAIL_STOCKAGE_WITH_BATCH("detailStockageWithBatch"),
	ITEM_WITH_WAREHOUSE("itemWithWarehouse"),


	//inventory
	SPONTANEOUS_INVENTORY("spontaneousInventory"),
	MATERIALNOTINSTOCK("materialNotInStock"),
	PREPARED_INVENTORY("preparedInventory"),
	
	TIMESHEET_TECHNICIANS("timeSheetTechnicians"),
	TIMESHEET_HOUR_TYPES("timeSheetHourTypes"),

	MEASURE_POINT("measurePoint"),

	;

	/**
	 * The identifier matched by getSearchType, which can differ from the constant name: WOESTIMATE
	 * has the value "WOEstimate".
	 */
	public final String value;


	SearchType(String value) {
		this.value = value;
	}

	public static SearchType getSearchType(String value) {
		if (value != null) {
			// A linear scan in declaration order with equalsIgnoreCase, so "woestimate" and
			// "WOEstimate" both return WOESTIMATE, while null or an unmatched string returns null.
			for (SearchType searchType : values()) {
				if (value.equalsIgnoreCase(searchType.getValue())) {
					return searchType;
				}
			}
		}
		return null;
	}

	public static Class<? extends SearchResultDTO> getSearchDTO(SearchType searchType){
		// Starting from the base class means any type without a dedicated case, including a
		// constant added later, still gets SearchResultDTO.
		Class<? extends SearchResultDTO> clazz = SearchResultDTO.class;
		// Switching on a null searchType throws NullPointerException, so a null from getSearchType
		// must be checked before calling this.
		switch (searchType) {
			case BATCH:
				clazz = SearchBatchResultDTO.class;
				break;
			case HISTO_TASK:
				clazz = SearchHistoTaskResultDTO.class;
				break;
			case TASK:
				clazz = SearchTaskResultDTO.class;
				break;
			case CONSUMPTION:
				clazz = SearchConsumptionResultDTO.class;
				break;
			// RESERVATION reuses the consumption result class, which carries both reserved and
			// consumed quantities.
			case RESERVATION:
				clazz = SearchConsumptionResultDTO.class;
				break;
			case BOXSTOCK:
				clazz = SearchBoxStockResultDTO.class;
				break;
			// MATERIALNOTINSTOCK falls through to MATERIAL, so both use SearchMaterialResultDTO.
			case MATERIALNOTINSTOCK:
			case MATERIAL:
				clazz = SearchMaterialResultDTO.class;
				break;
			// The remaining constants are listed so that the switch names every constant. They
			// only break and keep the base class, and this includes the timesheet technician and
			// hour type searches.
			case ACTION_TYPE:
			case SITE:
			case SYMPTOM:
			case FAILURE_CAUSE:
			case CURE:
			case CONTRACT_PERIOD:
			case VENDOR:
			case GUARANTEE:
			case COST_CENTER:
			case CUSTOMER:
			case WOESTIMATE:
			case PROVIDER:
			case SUPPLIER:
			case BRAND:
			case SAFETY:
			case AVAILGROUP:
			case ACCOUNT:
			case BUDGACC:
			case PURCHASETYPE:
			case TAX:
			case FAMILY:
			case ITEM:
			case BOX:
			case LOCATION_BOX:
			case PATTERN:
			case ACTOR:
			case ENTITY_DETAIL:
			case EVALUATION:
			case DETAIL_STOCKAGE:
			case DETAIL_STOCKAGE_MINI:
			case DETAIL_STOCKAGE_WITH_ADD:
			case DETAIL_STOCKAGE_WITH_BATCH:
			case ITEM_WITH_WAREHOUSE:
			case SPONTANEOUS_INVENTORY:
			case PREPARED_INVENTORY:
			case TIMESHEET_TECHNICIANS:
			case TIMESHEET_HOUR_TYPES:
			case MEASURE_POINT:
				break;
		}
		return clazz;
	}


	public String getValue() {
		return value;
	}


}
