/*
 * Gives the listener registry its own project type; it adds nothing to Swing's EventListenerList.
 */
package de.mimeren.tools.listeners;

import javax.swing.event.EventListenerList;

public class FleppoListeners extends EventListenerList {
}
