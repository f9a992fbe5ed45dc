package de.mimeren.fleppo.player.menus;

import java.util.EventListener;
import java.util.Map;

/**
 * Events from the menu on top of Menu's stack; only that menu carries the listener at any time.
 */
public interface MenuListener extends EventListener {

	/**
	 * gets names of submenu and replaces current menu panel with related sub
	 * menu from menu hierarchy.
	 * 
	 * @param name
	 * name of sub menu identified in xml definition through "name"
	 * attribute in menu tag
	 */
	public void openNextMenu(String name);

	/**
	 * removes current menu panel and returns to parent menu or quits app if
	 * stack is already at root menu.
	 */
	public void returnFromMenu();

	/**
	 * starts set of specified exercises.
	 * 
	 * @param params
	 * exercise parameters such as "type" and "difficulty"
	 */
	public void showExercises(Map<String, String> params);
}
