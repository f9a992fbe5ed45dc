package de.mimeren.fleppo.player.menus;

import de.mimeren.fleppo.player.FleppoPlayerApp;
import de.mimeren.fleppo.player.datafile.DataFileManager;
import de.mimeren.fleppo.player.menus.dialogs.UserSelector;
import de.mimeren.fleppo.player.panel.elements.lowlevel.FontSizeScaler;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Panel;
import de.mimeren.fleppo.player.panel.elements.lowlevel.text.FleppoLabel;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;

/**
 * Manages the menu
 * 
 */
public final class Menu {
	
	/**
	 * callback interface for exercise invocations
	 */
	public interface MenuEventListener {
		/**
		 * this method is called if a list of exercises shall be launched.
		 * 
		 * @param exList
		 * the exercises to show
		 */
		void showExercises(List<String> exList);
	}
	
	/**
	 * Must be set through setMenuEventListener before any exercise is picked; showExercises throws
	 * IllegalStateException while it is null.
	 */
	private MenuEventListener menuEventListener;
	private DataFileManager manager;
	private MenuBuilder.MenuDefinition rootMenus;
	/**
	 * map of all available menus, identified by names
	 */
	private Map<String, BaseMenu> rootMenu;
	/**
	 * name of the root menu to load; the default root menu is used if it is
	 * empty or "main"
	 */
	private String rootMenuName;
	/**
	 * current state in menu flow; {@code menuStack.getFirst()} is the
	 * current menu.
	 */
	private Deque<BaseMenu> menuStack;
	/**
	 * contains the current menu (and perhaps additional panels)
	 */
	private JPanel panel;
	/**
	 * menu instance with additional options and features
	 */
	private OptionsMenu infoMenu;
	/* office mode user info */
	private JPanel infoBar = null;
	private JComponent userLabel = null;
	private JComponent userButton = null;

	/**
	 * processes input for panel; mapps input events to actions (such as
	 * openNextMenu, returnFromMenu, showExercises,...)
	 */
	private MenuListener menuListener = new MenuAdapter() {

		@Override
		public void openNextMenu(String menuName) {
			openMenu(menuName);
		}

		@Override
		public void returnFromMenu() {
			closeMenu();
		}

		@Override
		public void showExercises(Map<String, String> params) {
			// Fails loudly rather than dropping the selection when no listener is set yet.
			if (menuEventListener == null) throw new IllegalStateException("MenuEventListener must be set prior to menu interaction!");
			String type = params.get("type");
			String difficulty = params.get("difficulty");
			// Keys "type" and "difficulty" match the action format built in
			// MenuBuilder.createDifficultyButtons, e.g. "exercise:type=abc:difficulty=2".
			manager.waitForValidation();
			List<String> exerciseList = manager.getExerciseList(type, difficulty);
			menuEventListener.showExercises(exerciseList);
		}
	};

	/**
	 * creates new menu object from the xml menu definition
	 * 
	 * @param rootMenuName
	 * name of the root menu to show
	 * @param manager
	 */
	public Menu(String rootMenuName, DataFileManager manager) {
		this.manager = manager;
		this.rootMenuName = rootMenuName;
		this.infoMenu = new OptionsMenu();
		
		Panel panel = new Panel();
		panel.setBackgroundImage(Resources.imgBackgroundArea);
		panel.setLayout(new BorderLayout());
		this.panel = panel;
		if (FleppoPlayerApp.getApplication().isOfficeEdition()) {
			infoBar = new JPanel();
			// Height stays between 15 and 45 pixels; the width is unbounded so the bar can span
			// the panel.
			infoBar.setMaximumSize(new Dimension(Integer.MAX_VALUE, 45));
			infoBar.setMinimumSize(new Dimension(Integer.MAX_VALUE, 15));
			infoBar.setPreferredSize(infoBar.getMaximumSize());
			infoBar.setLayout(new FlowLayout(FlowLayout.LEFT));
			infoBar.setOpaque(false);
			// user info		
			{
				FontSizeScaler fontScaler = new FontSizeScaler();
				fontScaler.setType(4);
				FleppoLabel userCaption = FleppoLabel.newDownscaleLabel(fontScaler, FleppoLabel.HorizontalAlignment.Left, FleppoLabel.VerticalAlignment.Bottom);
				userCaption.setOpaque(false);
				userCaption.setText("Ausgew\u00e4hlter Benutzer: ");
				infoBar.add(userCaption);
				infoBar = null;
				userLabel = userCaption;
			}			
			{
				UserSelector userSelector = new UserSelector();
				userButton = userSelector;
				((FleppoLabel) userLabel).addCopyFontSizeToComponent(userButton);
				// Unbounded width, but the height is pinned to the selector's minimum height.
				userSelector.setMaximumSize(new Dimension(Integer.MAX_VALUE, userSelector.getMinimumSize().height));
			}
		}
		
		// Loading must happen before openMenu, which reads menuStack and rootMenu.
		loadMenu();
		openMenu("root");
	}

	private void loadMenu() {
		menuStack = new ArrayDeque<BaseMenu>();
		rootMenus = MenuBuilder.parseDefinition(Menu.class.getResource("resources/menu-definition.xml"), manager);
		if (rootMenuName == null || rootMenuName.isEmpty() || rootMenuName.equalsIgnoreCase("main")) {
			// Once resolved here, rootMenuName keeps the default's name, so later reloads pick the
			// same root menu.
			rootMenuName = rootMenus.defaultMenuName;
		}
		rootMenu = rootMenus.getRootMenu(rootMenuName);
		// The same infoMenu instance goes into every loaded map; closeMenu recognises it by
		// identity.
		rootMenu.put("options", infoMenu);
	}

	/**
	 * sets menu event listener that performs actions like exercise invocations
	 */
	public void setMenuEventListener(MenuEventListener menuEventListener) {
		this.menuEventListener = menuEventListener;
	}

	/**
	 * @return the current panel that represents the menu and additional
	 * settings
	 */
	public JPanel getPanel() {
		return panel;
	}

	/**
	 * opens a new sub-menu
	 * 
	 * @param name
	 * name of the menu to open
	 * (identifier equals name-tag of xml-tag)
	 */
	private void openMenu(String name) {
		// Only the top menu keeps menuListener, so hidden menus never drive navigation.
		if (!menuStack.isEmpty()) {
			menuStack.getFirst().removeMenuListener(menuListener);
		}
		// name must be a key of rootMenu, e.g. "root", "options", "statistics" or a menu or leaf
		// id.
		menuStack.addFirst(rootMenu.get(name));
		updateScreen();
	}

	/**
	 * removes current menu from stack or exits whole app if root menu reached
	 */
	private void closeMenu() {
		// With only the root left, going back quits the application instead of emptying the stack.
		if (menuStack.size() == 1) {
			Application.getInstance().exit();
			return;
		} else {
			BaseMenu menu = menuStack.pop();
			menu.removeMenuListener(menuListener);
			// Leaving options reloads the whole definition and recounts exercises; the old stack
			// is discarded and the user lands on root again.
			if (menu == infoMenu) {
				panel.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// reload the menu after leaving the options menu, with the packages switched on
				FleppoPlayerApp.getApplication().datafiles = manager = DataFileManager.newInstance(manager);
				loadMenu();
				openMenu("root");
				panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			} else {
				updateScreen();
			}
		}
	}
	
	private void updateScreen() {
		// The panel holds only the top menu, so it is cleared on each change; revalidate and
		// repaint make Swing show the new contents.
		panel.removeAll();
		BaseMenu first = menuStack.getFirst();		
		first.addMenuListener(menuListener);
		panel.add(first);
		// The info bar and user controls only appear on the root menu (stack size 1).
		if (menuStack.size() == 1 && infoBar != null) panel.add(infoBar, BorderLayout.SOUTH);
		// Removing before adding keeps the label and button from being added twice when root is
		// shown again.
		if (menuStack.size() == 1 && userButton != null && userLabel != null && first instanceof CenteredMenu) {
			((CenteredMenu)first).remove(userLabel);
			((CenteredMenu)first).remove(userButton);
			((CenteredMenu)first).addAdditionalInfoLeft(userLabel, userButton);
		}
		panel.revalidate();
		panel.repaint();
	}

	/**
	 * test method
	 */
	public static void main(String[] args) {
		final JFrame frm = new JFrame();
		frm.getContentPane().setLayout(new BorderLayout());
		frm.getContentPane().add(new Menu("patient", null).getPanel());
		frm.setMinimumSize(new Dimension(800, 600));
		frm.setSize(800, 400);
		frm.pack();
		frm.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Showing the frame is handed to the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				frm.setVisible(true);
			}
		});
	}
}
