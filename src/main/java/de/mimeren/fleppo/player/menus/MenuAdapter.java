/*
 * Empty default implementations of every MenuListener callback, so subclasses override only those
 * they need.
 */
package de.mimeren.fleppo.player.menus;

import java.util.Map;

public abstract class MenuAdapter implements MenuListener {

	public void openNextMenu(String name) {
	}

	public void returnFromMenu() {
	}

	public void showExercises(Map<String, String> params) {
	}
}
