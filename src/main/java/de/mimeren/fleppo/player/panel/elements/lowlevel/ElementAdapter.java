/*
 * Gives every ElementListener callback an empty body, so a subclass overrides only the events it
 * handles. Because the class is abstract, it is used only through subclasses.
 */
package de.mimeren.fleppo.player.panel.elements.lowlevel;

/**
 * Diese Klasse implememtiert das Interface
 * {@link de.mimeren.fleppo.player.panel.elements.lowlevel.ElementListener}
 *
 */
public abstract class ElementAdapter implements ElementListener {

    public ElementAdapter() {
    }

    public void elementClicked(Element item) {
    }

    @Override
    public void elementFocusChanged(Element item) {
    }

    public void elementHoverChanged(Element item) {
    }

    @Override
    public void elementSelectedChanged(Element item) {
    }

    public void elementLockChanged(Element e) {
    }
}
