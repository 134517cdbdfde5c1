package com.zallevia.touch.domain;

import com.zallevia.touch.dto.SearchBoxStockResultDTO;

/**
 * Define object that can contain search result about a stock when searching with a box barcode.
 * 
 */
public class SearchBoxStockResult extends SearchBoxStockResultDTO {

}
