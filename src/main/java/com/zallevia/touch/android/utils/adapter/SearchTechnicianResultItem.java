/*
 * Holds a technician's code and description as a search result row, copied from a
 * SearchTechnicianResultDTO or set through the setters after the empty constructor.
 */
package com.zallevia.touch.android.utils.adapter;

import android.app.Activity;

import com.zallevia.touch.dto.SearchTechnicianResultDTO;

public class SearchTechnicianResultItem extends SearchResultItem {

    private String technicianCode;
    private String technicianDesc;

    public SearchTechnicianResultItem() {
        super();
    }

    /**
     * The base constructor receives the DTO, then both technician fields are copied from it.
     */
    public SearchTechnicianResultItem(SearchTechnicianResultDTO std, Activity activity) {
        super(std);
        technicianCode = std.technicianCode;
        technicianDesc = std.technicianDesc;
    }

    public String getTechnicianCode() {
        return technicianCode;
    }

    public String getTechnicianDesc() {
        return technicianDesc;
    }

    public void setTechnicianCode(String technicianCode) {
        this.technicianCode = technicianCode;
    }

    public void setTechnicianDesc(String technicianDesc) {
        this.technicianDesc = technicianDesc;
    }
}
