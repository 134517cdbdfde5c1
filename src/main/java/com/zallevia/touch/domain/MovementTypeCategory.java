/*
 * Lists the movement type categories, each with a label resource id and two icon levels used to
 * pick an icon for normal and conflict states. Only the five simple categories have real levels;
 * the others use UNDEFINED_LEVEL. The static helpers turn a stored category string back into a
 * constant by exact name match.
 */
package com.zallevia.touch.domain;

import android.content.Context;

import com.zallevia.touch.android.Prefs;
import com.zallevia.touch.android.R;
import com.zallevia.touch.dto.MovementTypeDTO;

public enum MovementTypeCategory {
    // Simple category
    ENTRY(R.string.mvt_type_cat_entry, 0, 5),
    ISSUE(R.string.mvt_type_cat_issue, 1, 6),
    LOCATIONCHANGE(R.string.mvt_type_cat_locationchange, 2, 7),
    INVENTORY(R.string.mvt_type_cat_inventory, 3, 8),
    PREPARED_INVENTORY(R.string.mvt_type_cat_inventory_prepare, 4, 9),
    
    // Advanced category, without icon levels
    REGUL_INVENTORY(R.string.mvt_type_cat_inventory_regul), 
    OUTOFSTOCK(R.string.mvt_type_cat_outofstock),
    PR_ENTRY(R.string.mvt_type_cat_pr_entry),
    PR_ISSUE(R.string.mvt_type_cat_pr_issue),
    PRICECORRECTION(R.string.mvt_type_cat_pricecorrection),
    PRICEREGUL(R.string.mvt_type_cat_priceregularisation),
    TR_ENTRY(R.string.mvt_type_cat_tr_entry),
    TR_EXPEDITION(R.string.mvt_type_cat_tr_expedition);
    
    /**
     * Marker level for categories without icons; it is 99, well above the simple categories' 0 to
     * 9.
     */
    public static final int UNDEFINED_LEVEL = 99;
    
    private int labelId;
    private int iconLevel;
    private int iconConflictLevel;
    /**
     * Categories built with only a label get UNDEFINED_LEVEL for both the icon level and the
     * conflict level.
     */
    MovementTypeCategory(int labelId) {
        this(labelId, UNDEFINED_LEVEL, UNDEFINED_LEVEL);
    }

    MovementTypeCategory(int labelId, int iconLevel, int iconConflictLevel) {
        this.labelId = labelId;
        this.iconLevel = iconLevel;
        this.iconConflictLevel = iconConflictLevel;
    }

    /**
     * Resolves the text through Prefs.label using the resource id; the context argument is not
     * used.
     */
    public String getLabel(Context context) {
        return Prefs.label(this.labelId);
    }
    public int getIconLevel() {
        return this.iconLevel;
    }
    public int getIconConflictLevel() {
        return this.iconConflictLevel;
    }
    
    /**
     * Scans all thirteen constants and matches exact, case-sensitive names, so "ISSUE" gives ISSUE
     * while "issue", an unknown name or null gives null.
     */
    public static MovementTypeCategory getFromCategoryName(String categoryName) {
        for (MovementTypeCategory cat : values()) {
            if (cat.name().equals(categoryName)) {
                return cat;
            }
        }
        return null;
    }
    
    public static boolean isFromCategory(MovementTypeDTO movementType, MovementTypeCategory cat) {
    	// False for a null movement type or a null category. With a null cat, any non-null
    	// category string that matches no constant returns true, because the lookup yields null.
    	return movementType != null && movementType.category != null && getFromCategoryName(movementType.category) == cat;
    }

}
