/*
 * Callback interface that receives the name of a clicked element.
 */
package de.mimeren.fleppo.player.panel.elements.helpers;

import java.util.EventListener;

public interface ImageMapListener extends EventListener {

    void elementClicked(String name);
}
