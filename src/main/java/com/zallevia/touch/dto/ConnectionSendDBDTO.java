/*
 * Declares no fields of its own, so it reads and writes exactly ConnectionDTO's JSON keys.
 */
package com.zallevia.touch.dto;

public class ConnectionSendDBDTO extends ConnectionDTO {
	
	public ConnectionSendDBDTO() {
		super();
	}
	
}
