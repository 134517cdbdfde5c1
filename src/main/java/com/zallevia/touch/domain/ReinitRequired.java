package com.zallevia.touch.domain;

import com.zallevia.touch.dto.ReinitRequiredDTO;

/**
 * Define a reinit required object.
 * 
 */
public class ReinitRequired extends ReinitRequiredDTO {

}
