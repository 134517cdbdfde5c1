/*
 * Returns ids made of the class-load time in milliseconds, a dash and `compteur`; the first call
 * gives "<millis>-1".
 */
package com.zallevia.touch.android.utils;

public class IDGeneration {
	
	public static final int INITIAL_VERSION = 0;
	
	private static final long applicationStartDate = System.currentTimeMillis();
	private static int compteur = 0;

	public static String getNextId() {
		compteur++;
		return applicationStartDate+"-"+compteur;
	}
		
}
