/*
 * Three stock header search contexts, each carrying a lowercase string in value.
 */
package com.zallevia.touch.android.service;

public enum StockHeaderSearchContext
{
    MATERIAL("material"), ITEM("item"), TASK("task");

    private StockHeaderSearchContext(String value)
    {
        this.value = value;
    }
    
    public String value = null;
}
