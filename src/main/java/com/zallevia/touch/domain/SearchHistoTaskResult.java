package com.zallevia.touch.domain;

import com.zallevia.touch.dto.SearchHistoTaskResultDTO;

/**
 * Define object that can contains simple informations about a historical task.
 * 
 */
public class SearchHistoTaskResult extends SearchHistoTaskResultDTO {

}
