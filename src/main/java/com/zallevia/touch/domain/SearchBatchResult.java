package com.zallevia.touch.domain;

import com.zallevia.touch.dto.SearchBatchResultDTO;

/**
 * Define object that can contain search result about a batch.
 * 
 */
public class SearchBatchResult extends SearchBatchResultDTO {

	/**
	 * Prepared inventory context added on top of the DTO fields.
	 */
	public String preparedInventoryId;
	public String preparedInventoryLineId;
	//Use to store the collected stockquantity from PIL for these batches
	public Double collectedStockQuantity;
	public String itemDescription;
	public String itemCode;
	public String comment;
	public Long peremption;
	/**
	 * Boxed, so it can be null, unlike the primitive flags below, which default to false.
	 */
	public Boolean createdOnTouch;
	public boolean itemSerialized;
	public boolean itemBatch;
}
