/*
 * Search result list adapter for box stock searches that turns each result DTO into a
 * SearchBoxStockResultItem.
 */
package com.zallevia.touch.android.utils.adapter;

import com.zallevia.touch.android.activity.SearchResultListFragment;
import com.zallevia.touch.dto.SearchBoxStockResultDTO;
import com.zallevia.touch.dto.SearchResultDTO;

public class SearchBoxStockResultListAdapter extends SearchResultListAdapter {
    public SearchBoxStockResultListAdapter(SearchResultListFragment ownerFragment, String titreRegroupement) {
        super(ownerFragment, titreRegroupement, true, true);
    }
    
    @Override
    public SearchResultItem convertSearchItemFromSearchDTO(SearchResultDTO searchDTO) {
        // The cast requires every DTO given to this adapter to be a SearchBoxStockResultDTO; any
        // other type throws ClassCastException.
        return new SearchBoxStockResultItem((SearchBoxStockResultDTO) searchDTO);
    }
    
}
