/*
 * Search result item that carries an hour type code and description, copied from a
 * SearchHourTypeResultDTO after the base constructor takes the shared fields. The no-argument
 * constructor leaves both fields null for the setters to fill.
 */
package com.zallevia.touch.android.utils.adapter;

import android.app.Activity;

import com.zallevia.touch.dto.SearchHourTypeResultDTO;

public class SearchHourTypeResultItem extends SearchResultItem {

    private String hourTypeCode;
    private String hourTypeDesc;


    public SearchHourTypeResultItem() {
    }

    public SearchHourTypeResultItem(SearchHourTypeResultDTO sht, Activity activity) {
        super(sht);

        this.hourTypeCode = sht.hourTypeCode;
        this.hourTypeDesc = sht.hourTypeDesc;
    }

    public String getHourTypeCode() {
        return hourTypeCode;
    }

    public String getHourTypeDesc() {
        return hourTypeDesc;
    }

    public void setHourTypeCode(String hourTypeCode) {
        this.hourTypeCode = hourTypeCode;
    }

    public void setHourTypeDesc(String hourTypeDesc) {
        this.hourTypeDesc = hourTypeDesc;
    }
}
