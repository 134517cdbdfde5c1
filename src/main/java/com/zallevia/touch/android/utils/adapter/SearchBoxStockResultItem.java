/*
 * Search result item that adds an item code to the fields kept by SearchResultItem.
 */
package com.zallevia.touch.android.utils.adapter;

import com.zallevia.touch.dto.SearchBoxStockResultDTO;

public class SearchBoxStockResultItem extends SearchResultItem {

    private String itemCode;

    public SearchBoxStockResultItem() {
        
    }

    /**
     * The superclass fills the shared fields; only itemCode is copied here.
     */
    public SearchBoxStockResultItem(SearchBoxStockResultDTO sbr){
        super(sbr);
        itemCode = sbr.itemCode;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

}
