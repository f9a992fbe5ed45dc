package de.mimeren.fleppo.player.panel.elements.lowlevel;

import java.util.EventListener;

/**
 * Lowlevel-Klasse implementieren um allgemeine Events rund um Elemente zu
 * bekommen.
 *
 */
public interface ElementListener extends EventListener {

    /**
     * Wird aufgerufen bei einem Klick auf ein Item oder eine Zelle.
     *
     * @param item das Item, das geklickt wurde.
     */
    public void elementClicked(Element item);

    /**
     * Wird aufgerufen wenn der Fokus auf ein Item oder eine Zelle gelegt wird.
     *
     * @param item das Item, das den Fokus erhaelt.
     */
    public void elementFocusChanged(Element item);

    /**
     * Wird aufgerufen wenn ein Item oder eine Zelle den Hover-Status aendert.
     *
     * @param item
     */
    public void elementHoverChanged(Element item);

    /**
     * Wird aufgerufen wenn ein Item oder eine Zelle den Select-Status aendert.
     *
     * @param item
     */
    public void elementSelectedChanged(Element item);

    /**
     * Wird aufgerufen wenn ein Item oder eine Zelle den Lock-Status aendert.
     *
     * @param item
     */
    public void elementLockChanged(Element item);
}
