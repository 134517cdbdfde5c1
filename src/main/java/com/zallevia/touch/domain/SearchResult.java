package com.zallevia.touch.domain;

import com.zallevia.touch.dto.SearchResultDTO;

/**
 * Define object that can contains simple informations about something : item, location or material.
 * 
 */
public class SearchResult extends SearchResultDTO {

}
