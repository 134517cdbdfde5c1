package com.zallevia.touch.domain;

import com.zallevia.touch.dto.SearchMaterialResultDTO;

/**
 * Define object that can contains simple informations about a material.
 * 
 */
public class SearchMaterialResult extends SearchMaterialResultDTO {

}
