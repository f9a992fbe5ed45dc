/*
 * Base panel for menus that turns the action strings of clicked buttons into MenuListener events.
 * registerButton attaches one shared click listener, and clicks on Button elements pass their
 * action to onActionPerformed, which parses it and calls the matching fire method. MenuListeners
 * are kept in the listenerList that JPanel inherits from JComponent.
 */
package de.mimeren.fleppo.player.menus;

import de.mimeren.fleppo.player.panel.elements.Button;
import de.mimeren.fleppo.player.panel.elements.lowlevel.Element;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementAdapter;
import de.mimeren.fleppo.player.panel.elements.lowlevel.ElementListener;
import de.mimeren.tools.NotImplementedException;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

public class BaseMenu extends JPanel {

    public BaseMenu() {
        setOpaque(false);
    }

    /**
     * Example: "exercise:grade=3:topic=add" gives type "exercise" and the map {grade=3,
     * topic=add}. An action without ":", or an exercise entry without "=", throws
     * ArrayIndexOutOfBoundsException. Any other type throws NotImplementedException.
     */
    protected void onActionPerformed(String action) {
        //Action string aufsplitten
        //Action String besteht aus Typ und Wert1:Wert2:...
        //Typ und Werte sind durch ":" abgetrennt (ACHTUNG! der Typ duch das erste ":")
        String type = action.split(":", 2)[0];
        String value = action.split(":", 2)[1];

        //blank -> Wird für buttons ohne Aktion verwendet
        if ("blank".equals(type)) {
            System.out.println("Missing action: " + value);
            return;
        }

        //Menü -> Typ "menu", Wert "return" oder Name des nächsten Menüs
        if ("menu".equals(type)) {
            if ("return".equals(value)) {
                this.fireMenuListener_ReturnToMenu();
            } else {
                this.fireMenuListener_OpenNextMenu(value);
            }
            return;
        }

        //zu den Aufgaben -> Typ "exercise", Werte sind dann Attribute und Werte der zu zeigenden Aufgaben
        if ("exercise".equals(type)) {
            String[] entries = value.split(":");
            Map<String, String> attributeMap = new HashMap<>();
            for (String entry : entries) {
                String[] atrVal = entry.split("=", 2);
                attributeMap.put(atrVal[0], atrVal[1]);
            }
            this.fireMenuListener_ShowExercises(attributeMap);
            return;
        } 

        throw new NotImplementedException();
    }
    /**
     * One listener instance serves every registered button; clicks on elements that are not
     * Buttons are ignored.
     */
    private ElementListener buttonListener = new ElementAdapter() {

        @Override
        public void elementClicked(Element element) {
            if (element instanceof Button) {
                String action = ((Button) element).getAction();
                onActionPerformed(action);
            }
        }
    };

    protected final void registerButton(Button button) {
        button.addElementListener(buttonListener);
    }

    /**
     * Stored in the listenerList inherited from JComponent under the MenuListener key.
     */
    public void addMenuListener(MenuListener listener) {
        listenerList.add(MenuListener.class, listener);
    }

    public void removeMenuListener(MenuListener listener) {
        listenerList.remove(MenuListener.class, listener);
    }

    /**
     * Listeners are notified synchronously, in the order getListeners returns them.
     */
    protected final void fireMenuListener_ReturnToMenu() {
        MenuListener[] listeners = listenerList.getListeners(MenuListener.class);
        for (MenuListener listener : listeners) {
            listener.returnFromMenu();
        }
    }

    protected final void fireMenuListener_OpenNextMenu(String submenu) {
        MenuListener[] listeners = listenerList.getListeners(MenuListener.class);
        for (MenuListener listener : listeners) {
            listener.openNextMenu(submenu);
        }
    }

    protected final void fireMenuListener_ShowExercises(Map<String, String> attributeMap) {
        MenuListener[] listeners = listenerList.getListeners(MenuListener.class);
        for (MenuListener listener : listeners) {
            listener.showExercises(attributeMap);
        }
    }
}
