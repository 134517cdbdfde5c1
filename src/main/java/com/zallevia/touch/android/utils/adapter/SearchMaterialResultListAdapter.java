/*
 * Material search adapter that reuses SearchResultListAdapter for its rows. It passes the grouping
 * title and two true flags to that constructor, and supplies only the conversion of each DTO into
 * a SearchMaterialResultItem.
 */
package com.zallevia.touch.android.utils.adapter;

import com.zallevia.touch.android.activity.SearchResultListFragment;
import com.zallevia.touch.dto.SearchMaterialResultDTO;
import com.zallevia.touch.dto.SearchResultDTO;

public class SearchMaterialResultListAdapter extends SearchResultListAdapter {

    public SearchMaterialResultListAdapter(SearchResultListFragment ownerFragment, String titreRegroupement) {
        super(ownerFragment, titreRegroupement, true, true);
    }

    @Override
    public SearchResultItem convertSearchItemFromSearchDTO(SearchResultDTO searchDTO) {
        return new SearchMaterialResultItem((SearchMaterialResultDTO)searchDTO);
    }
}
