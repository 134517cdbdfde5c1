package com.zallevia.touch.domain;

import com.zallevia.touch.dto.SearchTaskResultDTO;

/**
 * Define object that can contains simple informations about a task.
 * 
 */
public class SearchTaskResult extends SearchTaskResultDTO {

}
