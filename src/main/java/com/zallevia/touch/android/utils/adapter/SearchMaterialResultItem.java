/*
 * Search result item that adds one item code, copied from a SearchMaterialResultDTO after the base
 * constructor takes the shared fields; the empty constructor leaves it null.
 */
package com.zallevia.touch.android.utils.adapter;

import com.zallevia.touch.dto.SearchMaterialResultDTO;

public class SearchMaterialResultItem extends SearchResultItem {

    private String itemCode;


    public SearchMaterialResultItem() {
    }

    public SearchMaterialResultItem(SearchMaterialResultDTO sbr) {
        super(sbr);

        this.itemCode = sbr.itemCode;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }
}
