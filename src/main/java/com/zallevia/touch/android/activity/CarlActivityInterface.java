package com.zallevia.touch.android.activity;

/**
 * Interface d'une activité du projet Carl. On expose ici les méthodes que l'on
 * veut en commun pour les classes de base des activités.
 */
public interface CarlActivityInterface {

	/**
	 * Permet de définir si l'éxécution de l'activité doit être soumise à la
	 * gestion d'orientation de l'écran.
	 * 
	 * @param adjustOrientation
	 *            <code>true</code> pour ajuster l'orientation
	 */
	void setAdjustOrientation(boolean adjustOrientation);

}
