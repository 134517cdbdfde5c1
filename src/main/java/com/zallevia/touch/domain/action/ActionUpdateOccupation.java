/*
 * Reuses ActionAddOccupation's construction from an occupation, differing from it only by its
 * type.
 */
package com.zallevia.touch.domain.action;

import com.zallevia.touch.domain.Occupation;

public class ActionUpdateOccupation extends ActionAddOccupation {

	public ActionUpdateOccupation() {
	}
	
	public ActionUpdateOccupation(Occupation occupation) {
		super(occupation);
	}
	
}
