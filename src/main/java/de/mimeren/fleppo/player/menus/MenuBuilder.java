/*
 * Reads the XML menu definition, prunes it against the exercise counts, and turns it into ready
 * Swing menus grouped by root menu. parseMenu first removes exercise buttons, difficulties and
 * top-level menus that would offer no exercises. It then builds a MenuLeaf for each remaining
 * button, and only after that walks every root-menu, because the recursive menu parsing looks
 * leaves up by id. Each root menu becomes a flat map from menu id to BaseMenu, with the entry menu
 * under "root". Button actions such as "menu:id" or "exercise:type=...:difficulty=..." are the
 * strings that link buttons to these map keys.
 */
package de.mimeren.fleppo.player.menus;

import de.mimeren.fleppo.generic.KeyValue;
import de.mimeren.fleppo.player.datafile.DataFileManager;
import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.tools.gui.ImageScaler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * parses xml definition object and creates submenus
 * 
 */
public class MenuBuilder {
	
	/**
	 * One selectable difficulty of an exercise button; sqlValue is matched against the exercise
	 * counts and used in the exercise action.
	 */
	public static class Difficulty {
		public final String caption;
		public final String sqlDifficultyKey;
		public final String sqlValue;
		public final List<String> descriptions;

		public Difficulty(String caption, String sqlDifficultyKey, String sqlValue, List<String> descriptions) {
			this.caption = caption;
			this.sqlDifficultyKey = sqlDifficultyKey;
			this.sqlValue = sqlValue;
			this.descriptions = descriptions;
		}
	}
	
	/**
	 * Keeps a button's settings so an identical new Button can be made whenever a menu needs one.
	 */
	private static class ButtonBuilder {
		private final String text;
		private final String img;
		private final String action;
		private final String tooltip;

		public ButtonBuilder(String text, String img, String action, String tooltip) {
			this.text = text;
			this.img = img;
			this.action = action;
			this.tooltip = tooltip;
		}
		
		public Button createButton() {
			Button button = createDefaultMenuButton(text, img);
			button.setAction(action);
			button.setToolTipText(tooltip);
			// Names the button after the part following the first colon, e.g. "menu:abc" gives the
			// name "abc".
			if (action.contains(":")) button.setName(action.split(":")[1]);
			return button;
		}
	}
	
	public static class MenuLeaf {
		private final ButtonBuilder buttonBuilder;
		public final String id;
		public final String caption;
		public final String menuName;
		public final List<Difficulty> difficulties;
		private MenuLeaf(ButtonBuilder buttonBuilder,
				String id,
				String caption,
				String menuName,
				List<Difficulty> difficulties) {			
			this.buttonBuilder = buttonBuilder;
			this.id = id;
			this.caption = caption;
			this.menuName = menuName;
			this.difficulties = difficulties;
		}
		/**
		 * Returns a fresh Button on each call, so a leaf used in several menus gets a separate
		 * component for each, because a Swing component can have only one parent.
		 */
		public Button newButton() {
			return buttonBuilder.createButton();
		}
	}
	
	/**
	 * Parse result: the default root menu name and, for each root menu name, its map of menus by
	 * id.
	 */
	public static class MenuDefinition {
		public final String defaultMenuName;
		private final Map<String, Map<String, BaseMenu>> rootMenus;
		
		public MenuDefinition(String defaultRootMenuName, Map<String, Map<String, BaseMenu>> rootMenus) {
			this.defaultMenuName = defaultRootMenuName;
			this.rootMenus = rootMenus;			
		}
		
		/**
		 * Returns null when no root-menu with that name attribute was parsed.
		 */
		public Map<String, BaseMenu> getRootMenu(String name) {
			return rootMenus.get(name);
		}
	}
	
	/**
	 * Filled while leaves are generated and read later by parseMenu, so leaves must be built
	 * before root menus.
	 */
	private Map<String, MenuLeaf> menuLeafsByID = new HashMap<String, MenuLeaf>();

	/**
	 * Stays empty unless some root-menu has default="yes"; if several do, the last one parsed
	 * wins.
	 */
	private String defaultMenuName = "";
	
	/**
	 * Instances carry parse state, so parseDefinition makes a new builder for each parse.
	 */
	private MenuBuilder() {		
	}

	public static MenuDefinition parseDefinition(URL url, DataFileManager manager) {
		return new MenuBuilder().parseMenu(url, manager);
	}
		
	public MenuDefinition parseMenu(URL url, DataFileManager manager) {
		SAXBuilder builder = new SAXBuilder();
		Document document = null;
		try {
			// A malformed or unreadable definition is logged and yields null instead of a
			// MenuDefinition.
			document = builder.build(url);
		} catch (JDOMException ex) {
			Logger.getLogger(MenuBuilder.class.getName()).log(Level.SEVERE, null, ex);
			return null;
		} catch (IOException ex) {
			Logger.getLogger(MenuBuilder.class.getName()).log(Level.SEVERE, null, ex);
			return null;
		}
		
		// drop all menus with empty pools of exercises 
		Map<String, Map<String, Integer>> exerciseCounts = manager.countExercises();
		// exerciseCounts maps a leaf id to a map from difficulty sql-value to exercise count; a
		// JDOMException in this block is logged and the document stays partly pruned.
		try {
			Queue<KeyValue<Element, Element>> removedChildren = new LinkedList<>();
			
			for (Element menuLeaf : (List<Element>)XPath.selectNodes(document, "/menu-definition/menu-leaves/button")) {
				String id = menuLeaf.getAttributeValue("id");
				// A leaf id without any counts is removed together with every menu-leaf that
				// references it through src-id.
				if (!exerciseCounts.containsKey(id)) {
					menuLeaf.getParentElement().removeContent(menuLeaf);
					for (Element rootMenuLeafs : (List<Element>)XPath.selectNodes(document, "/menu-definition/root-menu//menu-leaf[@src-id='"+id+"']")) {
						rootMenuLeafs.getParentElement().removeContent(rootMenuLeafs);
					}
					continue;
				}
				Map<String, Integer> counts = exerciseCounts.get(id);
				List<Element> difficulties = menuLeaf.getChild("difficulties").getChildren("difficulty");
				boolean hasExercises = false;
				for (Element difficulty : difficulties) {
					String sqlValue = difficulty.getAttributeValue("sql-value");
					// Example: counts {"1"=4, "2"=0} and difficulties "1", "2", "3" queue "2" and
					// "3" for removal, while "1" keeps the leaf.
					if (!counts.containsKey(sqlValue) || counts.get(sqlValue) == 0) {
						// Removal is deferred because JDOM's getChildren returns a live list that
						// this loop is still iterating.
						removedChildren.add(new KeyValue<>(difficulty.getParentElement(), difficulty));
					} else {
						hasExercises = true;
					}
				}
				if (!hasExercises) {
					menuLeaf.getParentElement().removeContent(menuLeaf);
					for (Element rootMenuLeafs : (List<Element>)XPath.selectNodes(document, "/menu-definition/root-menu//menu-leaf[@src-id='"+id+"']")) {
						rootMenuLeafs.getParentElement().removeContent(rootMenuLeafs);
					}
				}
			}
			// Only menus that are direct children of a root-menu are checked, after their leaf
			// references were removed above.
			for (Element menu : (List<Element>)XPath.selectNodes(document, "/menu-definition/root-menu/menu[count(./menu-leaf)=0]")) {
				menu.getParentElement().removeContent(menu);
			}
			while (!removedChildren.isEmpty()) {
				// peek() is evaluated before poll(), so both refer to the same queued parent/child
				// pair.
				removedChildren.peek().key.removeContent(removedChildren.poll().value);
			}
		} catch (JDOMException ex) {
			Logger.getLogger(MenuBuilder.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		// generate menu leaves
		try {
			for (Element menuLeaf : (List<Element>)XPath.selectNodes(document, "/menu-definition/menu-leaves/button")) {
				final String id = menuLeaf.getAttributeValue("id");
				final String caption = menuLeaf.getChildTextTrim("title");
				final String menuName = menuLeaf.getChildTextTrim("menu-title");
				final String img = menuLeaf.getChildTextTrim("img");
				final String tooltip =  menuLeaf.getChildTextTrim("tooltip");						
				// The sql-key attribute is shared by all difficulties of this leaf.
				final String sqlDifficultyKey = menuLeaf.getChild("difficulties").getAttributeValue("sql-key");
				final List<Difficulty> difficulties = new ArrayList<Difficulty>();
				for (Element difficulty : (List<Element>)menuLeaf.getChild("difficulties").getChildren("difficulty")) {
					difficulties.add(parseDifficulty(sqlDifficultyKey, difficulty));
				}
				// The action "menu:" + id opens the difficulty menu that parseMenu registers under
				// the same leaf id.
				final ButtonBuilder buttonBuilder = new ButtonBuilder(caption, img, "menu:" + id, tooltip);
				menuLeafsByID.put(id, new MenuLeaf(buttonBuilder, id, caption, menuName, difficulties));
			}
		} catch (JDOMException ex) {
			Logger.getLogger(MenuBuilder.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		// generate root menus		
		final Map<String, Map<String, BaseMenu>> rootMenus = new HashMap<String, Map<String, BaseMenu>>();
		try {
			for (Element rootMenu : (List<Element>)XPath.selectNodes(document, "/menu-definition/root-menu")) {
				// Root menus are keyed by their name attribute, so a later one with an equal name
				// replaces the earlier.
				rootMenus.put(rootMenu.getAttributeValue("name"), parseRootMenu(rootMenu));
			}
		} catch (JDOMException ex) {
			Logger.getLogger(MenuBuilder.class.getName()).log(Level.SEVERE, null, ex);
		}
		
		return new MenuDefinition(defaultMenuName, rootMenus);
	}

	/**
	 * creates menu with subtype determined through {@code layout}
	 * holding given buttons
	 * 
	 * @param layout
	 * string value indicating type of created menu
	 * @param title
	 * if possible set as title to the menu
	 * @param buttonList
	 * buttons that are placed in the created menu
	 * @param difficultiesByButton
	 * difficulties offered by each button
	 * @param isRootMenu
	 * indicates that this is a main menu that should enable the option
	 * panel instead of back button
	 * @return the menu with buttons
	 */
	private static BaseMenu createMenuPanel(String layout, String title, List<Button> buttonList, Map<Button, List<Difficulty>> difficultiesByButton, boolean isRootMenu) {
		// Root menus label the back button as exit, matching Menu.closeMenu, which exits when only
		// the root is on the stack.
		String backButtonText = isRootMenu ? "Beenden" : "Zur\u00fcck";
		BaseMenu menu = null;
		Button[] buttons = buttonList.toArray(new Button[buttonList.size()]);
		if ("horizontal".equalsIgnoreCase(layout)) {
			// Only buttons that are keys of difficultiesByButton are retyped; with an empty map,
			// as passed for root and difficulty menus, nothing changes.
			for (Button b : difficultiesByButton.keySet()) {
				b.setType(isRootMenu ? 3 : 1);
			}
			menu = new HorizontalMenu(title, backButtonText, buttons); 
		} else if ("vertical".equalsIgnoreCase(layout)) {
			menu = new VerticalMenu(title, backButtonText, buttons);
		} else if ("map".equalsIgnoreCase(layout)) {
			menu = new MapMenu(buttons);
		} else if ("therapist".equalsIgnoreCase(layout)) {
			for (Button b : difficultiesByButton.keySet()) {
				b.setType(2);
			}
			// This layout receives the button-to-difficulties map instead of the button array.
			menu = new TherapistMenuWrapper(title, backButtonText, difficultiesByButton);
		} else if ("options".equalsIgnoreCase(layout)) {
			menu = new OptionsMenu();
		} else if ("statistics".equalsIgnoreCase(layout)) {
			menu = new StatisticsMenu();
		}
		return menu;
	}

	public static Button createSelectableMenuButton(final String caption, final String imagePath, final List<Button> buttonGroup, boolean disableInitialActiveState) {
		final Button retVal = createDefaultMenuButton(caption, imagePath);
		buttonGroup.add(retVal);
		// Unless disabled, the first button added to a group starts highlighted.
		if (!disableInitialActiveState) if (buttonGroup.size() == 1) retVal.setBackgroundImage(Resources.imgBackgroundActive);
		retVal.addElementListener(new ElementAdapter() {

			@Override
			public void elementClicked(de.mimeren.fleppo.player.panel.elements.lowlevel.Element button) {
				// Clicking resets every button in the group and then highlights the clicked one,
				// so at most one stays active.
				for (Button b : buttonGroup) {
					b.setBackgroundImage(Resources.imgBackgroundButtons);
				}
				retVal.setBackgroundImage(Resources.imgBackgroundActive);
			}
		});
		return retVal;
	}

	/**
	 * creates default button type used for menus
	 * 
	 * @param text
	 * button caption, may be null
	 * @param imagePath
	 * path of the button image, may be null
	 * @return the new button
	 */
	public static Button createDefaultMenuButton(final String text, final String imagePath) {
		Button button = new Button();
		if (text != null) button.setText(text);
		if (imagePath != null) {
			BufferedImage img = Resources.readImage(imagePath);
			button.setPictureDrawer(new ImageScaler(img, 2577));
		}
		// draw flags: 2 = text, 1 = image
		int type = 0;
		// Example: both text and image give type 3, text alone gives 2.
		if (text != null) type |= 2;
		if (imagePath != null) type |= 1;
		button.setType(type);		
		
		button.setNormalBorder(BorderFactory.createLineBorder(Color.black, 2));
		button.setHoverBorder(BorderFactory.createLineBorder(Color.red, 3));		
		button.setBackgroundImage(Resources.imgBackgroundButtons);
		
		return button;
	}

	/**
	 * parse menu leaves - sub buttons with single actions for selected menu item
	 * 
	 * @param srcType
	 * type of exercise the button performs
	 * @param difficulties
	 * list of all difficulties this type of selected menu item supports
	 * @return
	 * returns list of sub menu leaf buttons
	 */
	private List<Button> createDifficultyButtons(final String srcType, List<Difficulty> difficulties) {
		// result doubles as the selection group; createSelectableMenuButton adds each button to
		// it.
		List<Button> result = new ArrayList<Button>(difficulties.size());
		final String type = srcType;
		for (final Difficulty difficulty : difficulties) {
			final String sqlValue = difficulty.sqlValue;
			Button button = createSelectableMenuButton(difficulty.caption, null, result, true);
			// Example: srcType "abc" with sqlValue "2" gives the action
			// "exercise:type=abc:difficulty=2".
			button.setAction(String.format("exercise:type=%s:difficulty=%s", type, sqlValue));
		}
		return result;
	}
	
	/**
	 * creates menu object
	 * 
	 * @param rootMenu
	 * single root menu of menu definition
	 * @return
	 * return all submenus of specified root menu
	 */
	private Map<String, BaseMenu> parseRootMenu(Element rootMenu) {
		final String name = rootMenu.getAttributeValue("name"); 
		final String layout = rootMenu.getAttributeValue("layout");
		// The default attribute counts only as "yes", ignoring case; a missing attribute means
		// false.
		final boolean isDefaultRootMenu = rootMenu.getAttributeValue("default") != null ? rootMenu.getAttributeValue("default").equalsIgnoreCase("yes") : false;
		if (isDefaultRootMenu) defaultMenuName = name;
	
		final Map<String, BaseMenu> result = new HashMap<String, BaseMenu>();
		// Every root menu map gets its own statistics menu under the fixed key "statistics".
		result.put("statistics", new StatisticsMenu());
		final List<Element> menus = rootMenu.getChildren("menu");
		final List<Button> menuButtons = new LinkedList<Button>();
		for (Element menu : menus) {
			menuButtons.add(parseMenu(menu, result));
		}
		// Only the root menu named "patient" gets an options button; Menu.loadMenu registers its
		// OptionsMenu under "options".
		if ("patient".equalsIgnoreCase(name)) {
			Button optionsButton = createDefaultMenuButton("Optionen", null);
			optionsButton.setAction("menu:options");
			optionsButton.setName("options");
			menuButtons.add(optionsButton);
		}
		// The entry menu is always stored under "root", which Menu opens first.
		result.put("root", createMenuPanel(layout, "Hauptmen\u00fc", menuButtons, Collections.EMPTY_MAP, true));
		return result;
	}

	private Difficulty parseDifficulty(String sqlDifficultyKey, Element difficulty) {
		final String sqlValue = difficulty.getAttributeValue("sql-value");
		final String caption = difficulty.getAttributeValue("caption");
		final List<String> descriptions = new ArrayList<String>();
		// Descriptions keep the order of the li elements, with surrounding whitespace trimmed.
		for (Element li : (List<Element>)difficulty.getChildren("li")) {
			// Angle brackets become entities, e.g. "a<b" turns into "a&lt;b".
			descriptions.add(li.getTextTrim().replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
		}
		return new Difficulty(caption, sqlDifficultyKey, sqlValue, descriptions);
	}

	/**
	 * creates menu objects recursively
	 * 
	 * @param element
	 * element that contains menu definition (sub menus, buttons etc)
	 * @param result
	 * the menus of the current root menu by name (used as
	 * reference when a menu is opened).
	 * @return button or object containing button that if action is launched
	 * opens the new menu
	 */
	private Button parseMenu(Element element, Map<String, BaseMenu> result) {
		// Recursively registers this menu, its leaves' difficulty menus and all nested menus in
		// one flat map; equal keys overwrite, so a leaf used in several menus ends up with the
		// difficulty menu built last.
		final String id = element.getAttributeValue("id");
		final String caption = element.getAttributeValue("title");
		final String img = element.getAttributeValue("img");
		final String layout = element.getAttributeValue("layout");
		
		final Button menuButton = createDefaultMenuButton(caption, img);
		menuButton.setAction("menu:" + id);

		final List<MenuLeaf> menuLeafs = new LinkedList<MenuLeaf>();
		final Map<Button, List<Difficulty>> difficultiesPerButton = new LinkedHashMap<Button, List<Difficulty>>();
		
		List<Element> leafNodes = element.getChildren("menu-leaf");
		List<Button> buttons = new LinkedList<Button>();
		for (Element leafNode : leafNodes) {
			String leaf_id = leafNode.getAttributeValue("src-id");
			// When assertions are disabled, a missing id yields a null leaf and newButton throws a
			// NullPointerException.
			assert menuLeafsByID.containsKey(leaf_id) : String.format("Menu ID '%s' not defined as leaf!", leaf_id);
			MenuLeaf leaf = menuLeafsByID.get(leaf_id);
			menuLeafs.add(leaf);
			Button button = leaf.newButton();
			buttons.add(button);
			
			// The map keeps insertion order, so menus built from it list the buttons in document
			// order.
			difficultiesPerButton.put(button, leaf.difficulties);
		}
				
		for (MenuLeaf leaf : menuLeafs) {
			List<Button> difficultyButtons = createDifficultyButtons(leaf.id, leaf.difficulties);
			// Each leaf's difficulty menu is stored under the leaf id, the target of that leaf
			// button's "menu:" action.
			result.put(leaf.id, createMenuPanel("vertical", leaf.menuName, difficultyButtons, Collections.EMPTY_MAP, false));
		}
		result.put(id, createMenuPanel(layout, caption, buttons, difficultiesPerButton, false));			
		
		if (element.getChildren("menu").size() > 0) {
			for (Element subMenu : (List<Element>)element.getChildren("menu")) {
				// Nested menus are registered in result so they can be opened by id; the button
				// returned for them is not placed in this menu.
				parseMenu(subMenu, result);
			}
		}
		return menuButton;
	}

	//////////////////////////////////////////////////////////////////
	//
	// test cases
	//
	//////////////////////////////////////////////////////////////////
	public static void main(String[] args) {
		// Parses the bundled definition without a DataFileManager.
		parseDefinition(MenuBuilder.class.getResource("resources/menu-definition.xml"), null);
	}
}
