/*
 * Holds one search result row for the list adapters: category, code, description and two extra
 * texts, copied from a SearchResultDTO or filled through setters.
 */
package com.zallevia.touch.android.utils.adapter;

import com.zallevia.touch.dto.SearchResultDTO;

import java.io.Serializable;

public class SearchResultItem implements Serializable {

	/**
	 * Fields are package-private so the adapters in this package read and write them directly, as
	 * getView does with categoryDesc.
	 */
	String id;
	String categoryNbElts;
	String categoryCode;
	String categoryDesc;
	String code;
	String description;
	String xtraTxt01;
	String xtraTxt02;
	/**
	 * Not set by the DTO constructor, so it stays false and the group header stays hidden until a
	 * caller sets it.
	 */
	public boolean displayHeader;

	public SearchResultItem() {
	}

	public SearchResultItem(SearchResultDTO sr) {
		this.id = sr.id;
		// A count of 7 becomes "7"; a null count becomes an empty string rather than null.
		this.categoryNbElts = sr.categoryNbElts != null ? Integer.toString(sr.categoryNbElts) : "";
		this.categoryCode = sr.categoryCode;
		this.categoryDesc = sr.categoryDesc;
		this.code = sr.code;
		this.description = sr.description;
		this.xtraTxt01 = sr.xtraTxt01;
		this.xtraTxt02 = sr.xtraTxt02;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategoryNbElts() {
		return categoryNbElts;
	}

	public void setCategoryNbElts(String categoryNbElts) {
		this.categoryNbElts = categoryNbElts;
	}

	public String getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(String categoryCode) {
		this.categoryCode = categoryCode;
	}

	public String getCategoryDesc() {
		return categoryDesc;
	}

	public void setCategoryDesc(String categoryDesc) {
		this.categoryDesc = categoryDesc;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getXtraTxt01() {
		return xtraTxt01;
	}

	public void setXtraTxt01(String xtraTxt01) {
		this.xtraTxt01 = xtraTxt01;
	}

	public String getXtraTxt02() {
		return xtraTxt02;
	}

	public void setXtraTxt02(String xtraTxt02) {
		this.xtraTxt02 = xtraTxt02;
	}

	public boolean isDisplayHeader() {
		return displayHeader;
	}

	public void setDisplayHeader(boolean displayHeader) {
		this.displayHeader = displayHeader;
	}
}
