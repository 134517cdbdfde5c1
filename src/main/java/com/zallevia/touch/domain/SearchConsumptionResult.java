package com.zallevia.touch.domain;

import com.zallevia.touch.dto.SearchConsumptionResultDTO;
import com.zallevia.touch.dto.SearchResultDTO;

/**
 * Define object that can contains simple informations about an item involved in a consumption (task or history). It is only a specialized version of
 * SearchResult.
 * 
 */
public class SearchConsumptionResult extends SearchConsumptionResultDTO {

	/**
	 * Not copied by the copy constructor and starts false, so it must be set explicitly.
	 */
	private boolean nomenclature = false;

	public SearchConsumptionResult() {
		super();
	}

	/**
	 * @param searchResult the search result to copy from
	 */
	public SearchConsumptionResult(SearchResultDTO searchResult) {
		// Field names differ between the two types: code, description and id go to itemCode,
		// itemDesc and itemId. Only xtraTxt01 and xtraTxt02 of the extra fields are copied. A null
		// searchResult throws NullPointerException.
		this.categoryCode = searchResult.categoryCode;
		this.categoryDesc = searchResult.categoryDesc;
		this.categoryNbElts = searchResult.categoryNbElts;
		this.itemCode = searchResult.code;
		this.itemDesc = searchResult.description;
		this.itemId = searchResult.id;
		this.version = searchResult.version;

		this.xtraTxt01 = searchResult.xtraTxt01;
		this.xtraTxt02 = searchResult.xtraTxt02;
	}

	/**
	 * @return the nomenclature
	 */
	public boolean isNomenclature() {
		return nomenclature;
	}

	/**
	 * @param nomenclature the nomenclature to set
	 */
	public void setNomenclature(boolean nomenclature) {
		this.nomenclature = nomenclature;
	}

}
